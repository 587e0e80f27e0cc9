/*
 * Flat view of a shop for display, built either field by field or from an OrderItemMeta. The
 * second constructor copies the meta's fields across and works out the tag, the message flag and
 * the main image. It then turns the picture list into remote images in extraImages. Every field
 * has only a getter.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺预览界面显示的信息: 来自服务端的商铺, 或尚未提交的编辑内容
 */
public class OrderShopInfo {
    String itemId;
    String title;
    String memo;
    long createTime;
    long updateTime;
    /**
     * Holds the clip name, not an id, when built from an OrderItemMeta.
     */
    String clip;
    /**
     * Name of the first tag, or empty when the meta has no tags.
     */
    String tag;
    /**
     * The owner's user id when built from a meta.
     */
    String userId;
    String ownerName;
    /**
     * Filled from the meta's owner user name, not its owner name.
     */
    String ownerNickName;
    String ownerPhone;
    String ownerAddress;
    String ownerMemo;
    /**
     * True when the meta has no params at all, otherwise taken from canMessage. For example, a
     * meta with null params gives true, and canMessage is not called.
     */
    boolean canMessage;
    /**
     * Main image as a remote reference built from the meta's image id, or null when that id is
     * blank.
     */
    ImageDraftImpl image;
    String lat;
    String lng;
    String openTime;
    String closeTime;
    /**
     * Null unless the meta has a picture list; an empty picture list gives an empty list, not
     * null.
     */
    List<ImageDraftImpl> extraImages;

    /**
     * Stores every argument as given, with no null checks; the extraImages list is kept by
     * reference.
     */
    public OrderShopInfo(String itemId, String title, String memo, long createTime, long updateTime, String clip,
            String tag, String userId, String ownerName, String ownerNickName, String ownerPhone, String ownerAddress,
            String ownerMemo, boolean canMessage, ImageDraftImpl image, String lat, String lng, String openTime,
            String closeTime, List<ImageDraftImpl> extraImages) {
        this.itemId = itemId;
        this.title = title;
        this.memo = memo;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.clip = clip;
        this.tag = tag;
        this.userId = userId;
        this.ownerName = ownerName;
        this.ownerNickName = ownerNickName;
        this.ownerPhone = ownerPhone;
        this.ownerAddress = ownerAddress;
        this.ownerMemo = ownerMemo;
        this.canMessage = canMessage;
        this.image = image;
        this.lat = lat;
        this.lng = lng;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.extraImages = extraImages;
    }

    /**
     * The tag, the message flag and the main image are worked out inside the this(...) call,
     * because that call must come first. extraImages is passed as null and filled in afterwards.
     */
    public OrderShopInfo(OrderItemMeta meta) {
        this(meta.getItemId(), meta.getTitle(), meta.getMemo(), meta.getCreateTime(), meta.getUpdateTime(),
                meta.getClipName(), (meta.getTags() == null || meta.getTags().isEmpty()) ? "" : meta.getTags().get(0)
                        .getName(), meta.getOwnerUserId(), meta.getOwnerName(), meta.getOwnerUserName(),
                meta.getOwnerTel(), meta.getOwnerAddress(), meta.getOwnerMemo(), meta.getParams() == null
                        || meta.canMessage(), StringUtils.isNotBlank(meta.getImageId()) ? new ImageDraftImpl(
                        meta.getImageId(), false) : null, meta.getLat(), meta.getLng(), meta.getOpenTime(),
                meta.getCloseTime(), null);
        if (meta.getPics() != null) {
            // Sized to the number of pictures; each ImageInfo becomes a remote image whose path is
            // its image id.
            extraImages = new ArrayList<>(meta.getPics().size());
            for (ImageInfo info : meta.getPics())
                extraImages.add(new ImageDraftImpl(info));
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getClip() {
        return clip;
    }

    public String getTag() {
        return tag;
    }

    public String getUserId() {
        return userId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getOwnerMemo() {
        return ownerMemo;
    }

    public boolean isCanMessage() {
        return canMessage;
    }

    public ImageDraftImpl getImage() {
        return image;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public List<ImageDraftImpl> getExtraImages() {
        // Returns the stored list itself, so a caller's changes to it show through here.
        return extraImages;
    }
}
