/*
 * Mutable holder for what the main screen is showing: the feed's show type, clip id, title,
 * DataType and tags. It also carries one-shot jump data (notice type, notice JSON and draft)
 * alongside flags such as main, privated, remote, LBS and the hide-open-menu switch. Callers can
 * copy it with clone, reuse it for a new feed with reset, or drop only the jump data with
 * clearJumpData. getCurLastUpdateName turns the current feed into a key string.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class MainMeta {
    public CardLink.ShowType showType;
    public String clipId;
    public String title;
    public IReLoadableMainActivity.DataType dataType;
    public String tag;

    public boolean main;
    /**
     * Of the jump-data fields, reset clears noticeJson and noticeType but leaves draft;
     * clearJumpData clears all three.
     */
    public String noticeJson;
    public String noticeType;
    public String draft;
    public List<ClipMeta.Tag> tags;
    public boolean privated;
    public String userId;
    public boolean isRemote;
    public boolean hideOpenMenu;
    public int sub;
    public boolean lbs;

    public MainMeta() {
    }

    /**
     * Builds the copy through the seven-argument constructor and then the setters, so every field
     * is carried over. The tags list is shared by reference, so changing its contents affects both
     * instances.
     */
    public MainMeta clone() {
        MainMeta mainMeta = new MainMeta(clipId, title, dataType, showType, main, privated, tags);
        mainMeta.setTag(tag);
        mainMeta.setDraft(draft);
        mainMeta.setNoticeJson(noticeJson);
        mainMeta.setNoticeType(noticeType);
        mainMeta.setUserId(userId);
        mainMeta.setRemote(isRemote);
        mainMeta.setHideOpenMenu(hideOpenMenu);
        mainMeta.setSub(sub);
        mainMeta.setLbs(lbs);

        return mainMeta;
    }

    /**
     * hideOpenMenu and lbs are set to false explicitly; tag, draft, notice data, userId, sub and
     * isRemote keep their Java defaults (null, 0, false).
     */
    public MainMeta(String clipId, String title, IReLoadableMainActivity.DataType dataType, CardLink.ShowType showType, boolean main, boolean privated, List<ClipMeta.Tag> tags) {
        this.clipId = clipId;
        this.title = title;
        this.dataType = dataType;
        this.showType = showType;
        this.main = main;
        this.privated = privated;
        this.tags = tags;
        this.hideOpenMenu = false;
        this.lbs = false;
    }

    /**
     * Reuses this instance for a new feed and returns it, which allows chaining. main, draft,
     * userId and isRemote are left unchanged, while notice data and hideOpenMenu are cleared.
     */
    public MainMeta reset(String clipId, String tag, String title, IReLoadableMainActivity.DataType dataType, CardLink.ShowType showType, boolean privated, List<ClipMeta.Tag> tags, int sub, boolean isLbs) {
        this.clipId = clipId;
        this.title = title;
        this.dataType = dataType;
        this.showType = showType;
        this.privated = privated;
        this.tags = tags;
        this.tag = tag;
        this.noticeJson = null;
        this.noticeType = null;
        hideOpenMenu = false;
        this.sub = sub;
        this.lbs = isLbs;

        return this;
    }

    public boolean isLbs() {
        return lbs;
    }

    public void setLbs(boolean lbs) {
        this.lbs = lbs;
    }

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public boolean isHideOpenMenu() {
        return hideOpenMenu;
    }

    /**
     * Unlike the other setters, this returns this so it can follow reset or clone in a chain.
     */
    public MainMeta setHideOpenMenu(boolean hideOpenMenu) {
        this.hideOpenMenu = hideOpenMenu;

        return this;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<ClipMeta.Tag> getTags() {
        return tags;
    }

    public void setTags(List<ClipMeta.Tag> tags) {
        this.tags = tags;
    }

    public boolean isPrivated() {
        return privated;
    }

    public void setPrivated(boolean privated) {
        this.privated = privated;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getNoticeJson() {
        return noticeJson;
    }

    public void setNoticeJson(String noticeJson) {
        this.noticeJson = noticeJson;
    }

    /**
     * Unlike reset, this also clears draft but leaves hideOpenMenu and the feed fields alone.
     */
    public void clearJumpData() {
        this.noticeType = null;
        this.noticeJson = null;
        this.draft = null;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IReLoadableMainActivity.DataType getDataType() {
        return dataType;
    }

    public void setDataType(IReLoadableMainActivity.DataType dataType) {
        this.dataType = dataType;
    }

    public CardLink.ShowType getShowType() {
        return showType;
    }

    public void setShowType(CardLink.ShowType showType) {
        this.showType = showType;
    }

    /**
     * The switch is on getDataType(), so dataType must be non-null or the switch throws
     * NullPointerException. For example, USER_FEED gives "user-feed", MYLIKE_FEED gives
     * "my-liked", and CLIP_FEED with clipId "c1" gives "c1". The three CUTT_USER_DATA types match
     * no case and return null.
     */
    public String getCurLastUpdateName() {
        String topic = null;
        switch (getDataType()) {
            case USER_FEED:
                topic = "user-feed";
                break;
            case MYLIKE_FEED:
                topic = "my-liked";
                break;
            case CLIP_FEED:
                topic = clipId;
                break;
        }

        return topic;
    }
}
