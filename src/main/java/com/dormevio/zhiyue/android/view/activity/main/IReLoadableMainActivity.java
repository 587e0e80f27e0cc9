/*
 * Contract for a main screen that can rebuild its feed from a full set of display parameters, with
 * DataType naming which feed is shown.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public interface IReLoadableMainActivity {
    public static enum DataType {
        USER_FEED, CLIP_FEED, MYLIKE_FEED,
        CUTT_USER_DATA_LIKE, CUTT_USER_DATA_COMMENT, CUTT_USER_DATA_POST
    }

    /**
     * The parameters match MainMeta's fields.
     */
    void reload(CardLink.ShowType showType, String clipId, DataType dataType, String noticeType, String noticeJson, int sub, boolean isLbs, boolean main, boolean privated, List<ClipMeta.Tag> tags, boolean isRemote);
}
