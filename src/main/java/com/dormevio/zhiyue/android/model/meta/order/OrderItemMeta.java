/*
 * Data model for an orderable item: its form fields, products, owner, clip, tags, coordinates as
 * strings, open and close times, pictures, stats and a string map of extra params. Owner and clip
 * getters reach into nested objects and return "" when the nested object is null, so callers need
 * not null-check. canMessage reads the msg entry of params, and getDataMap parses the data string
 * as JSON each time it is called. assgin overwrites this item's state from another instance by
 * sharing references to that instance's lists and maps, not copies of them.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unused", "RedundantIfStatement" })
public class OrderItemMeta {

    // Keys looked up in the params map; of these, only PARAM_MSG is read by this class.
    public final static String PARAM_MEMBERINTRO = "memberIntro";
    public final static String PARAM_MEMBER = "member";
    public final static String PARAM_MEMBER_ENABLED = "member_enabled";
    public final static String PARAM_COUPON = "coupon";
    public final static String PARAM_COUPON_DISABLED = "coupon_disabled";
    public final static String PARAM_MSG = "msg"; // 是否允许留言。 0: 否， 1: 是, 不存在则表示是。

    // Null after the no-arg constructor, and size() and get() then throw NullPointerException; the
    // list constructor always sets it to a non-null list.
    List<OrderFieldMeta> fields;
    String itemId;
    int status;
    String type;
    long createTime;
    long updateTime;
    String rev;
    OrderOwnerMeta owner;
    String title;
    String memo; // 说明
    String data; // 额外信息
    int times;
    String imageId;// 封面image id
    List<OrderProductMeta> products;

    ClipBasic clip;
    List<ClipMeta.Tag> tags;
    String lng; // 经度
    String lat; // 纬度
    String openTime;
    String closeTime;
    Map<String, String> params; // 其他参数

    List<ImageInfo> pics;
    String cuttURL;

    ArticleStatBvo stat;

    public OrderItemMeta() {

    }

    // A null argument becomes an empty list, so size() returns 0 instead of throwing.
    public OrderItemMeta(List<OrderFieldMeta> fields) {
        if (fields == null)
            fields = new ArrayList<>(0);

        this.fields = fields;
    }

    // Copies every field except itemId, which keeps its current value. Lists, maps and nested
    // objects are shared with other rather than copied, so later changes through either instance
    // show in both.
    public void assgin(OrderItemMeta other) {
        owner = other.owner;
        title = other.title;
        memo = other.memo;
        createTime = other.createTime;
        updateTime = other.updateTime;
        status = other.status;
        type = other.type;
        data = other.data;
        times = other.times;
        fields = other.fields;
        imageId = other.imageId;
        products = other.products;
        clip = other.clip;
        tags = other.tags;
        rev = other.rev;
        lng = other.lng;
        lat = other.lat;
        openTime = other.openTime;
        closeTime = other.closeTime;
        params = other.params;
        pics = other.pics;
        cuttURL = other.cuttURL;
        stat = other.stat;
    }

    public int size() {
        return fields.size();
    }

    public OrderFieldMeta get(final int idx) {
        return fields.get(idx);
    }

    public List<ClipMeta.Tag> getTags() {
        return tags;
    }

    public void setTimes(int cnt) {
        times = cnt;
    }

    public int getTimes() {
        return times;
    }

    public String getRev() {
        return rev;
    }

    public ClipBasic getClip() {
        return clip;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    // Returns "" rather than null when the item has no clip.
    public String getClipId() {
        return clip == null ? "" : clip.getId();
    }

    public String getClipName() {
        return clip == null ? "" : clip.getName();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public List<ImageInfo> getPics() {
        return pics;
    }

    // A missing params map or msg entry counts as allowed. Otherwise only the exact string "1"
    // allows messages, so "0", "true" or " 1" all give false.
    public boolean canMessage() {
        if (params == null || params.get(PARAM_MSG) == null)
            return true;
        return params.get(PARAM_MSG).equals("1"); // 1: 是, 0: 否
    }

    public List<OrderProductMeta> getProducts() {
        return products;
    }

    public OrderOwnerMeta getOwner() {
        return owner;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getData() {
        return data;
    }

    // Starts from an empty HashMap and returns it unchanged when data is blank or JSON parsing
    // throws. The parsed Map is used unchecked, so its values may not actually be strings.
    public Map<String, String> getDataMap() {
        Map<String, String> ret = new HashMap<>();
        try {
            if (StringUtils.isNotBlank(data)) {
                ret = JsonParser.getValueEx(data, Map.class);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public List<OrderFieldMeta> getFields() {
        return fields;
    }

    // These owner getters return "" when owner is null; the getters for the owner's user also
    // return "" when that user is null.
    public String getOwnerName() {
        return owner == null ? "" : owner.getName();
    }

    public String getOwnerMemo() {
        return owner == null ? "" : owner.getMemo();
    }

    public String getOwnerTel() {
        return owner == null ? "" : owner.getTel();
    }

    public String getOwnerQq() {
        return owner == null ? "" : owner.getQq();
    }

    public String getOwnerAddress() {
        return owner == null ? "" : owner.getAddress();
    }

    public String getOwnerEmail() {
        return owner == null ? "" : owner.getEmail();
    }

    public String getOwnerUserName() {
        return (owner == null || owner.getUser() == null) ? "" : owner.getUser().getName();
    }

    public String getOwnerUserId() {
        return (owner == null || owner.getUser() == null) ? "" : owner.getUser().getUserId();
    }

    // Unlike the string getters above, this returns null when there is no owner.
    public VoUserMe getOwnerUser() {
        return (owner == null) ? null : owner.getUser();
    }

    public String getCuttURL() {
        return cuttURL;
    }

    public void setCuttURL(String cuttURL) {
        this.cuttURL = cuttURL;
    }

    public ArticleStatBvo getStat() {
        return stat;
    }

    public void setStat(ArticleStatBvo stat) {
        this.stat = stat;
    }
}
