/*
 * Fills a section with creation and modification times and a category line, inflated into a holder
 * through OrderPreviewShopView.attach. The whole section is hidden when neither part has content.
 * initView must be called after construction to set the texts and visibility.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 商户的创建/修改时间与所属分类
 */
public class OrderPreviewTimeClipView {

    Activity activity;
    boolean needTime;
    View root;

    public OrderPreviewTimeClipView(Activity activity, boolean needTime) {
        this.activity = activity;
        this.needTime = needTime;
        root = OrderPreviewShopView.attach(activity, R.id.time_clip_holder, R.layout.order_preview_time_clip_view);
    }

    public void initView(long createTime, long updateTime, String clip, String tag) {
        TextView textCreate = (TextView) root.findViewById(R.id.time_clip_create_time);
        TextView textModify = (TextView) root.findViewById(R.id.time_clip_modify_time);
        // Times show only when the caller asked for them and the creation time is positive;
        // otherwise both time lines are hidden together.
        if (needTime && createTime > 0) {
            textCreate.setVisibility(View.VISIBLE);
            textCreate.setText(String.format(activity.getString(R.string.order_created_time),
                    DateUtils.format(createTime)));
            textModify.setVisibility(View.VISIBLE);
            // An update time of zero or less is shown with a fixed "not modified" string instead
            // of a date.
            if (updateTime > 0) {
                textModify.setText(String.format(activity.getString(R.string.order_modified_time),
                        DateUtils.format(updateTime)));
            } else {
                textModify.setText(R.string.order_do_not_modify_time);
            }
        } else {
            textCreate.setVisibility(View.GONE);
            textModify.setVisibility(View.GONE);
        }

        TextView textClip = (TextView) root.findViewById(R.id.time_clip_clip);
        // Clip and tag both set give "clip - tag", only one set gives that one alone, and neither
        // set hides the line; for example, clip "Food" and tag "Noodles" give "Food - Noodles".
        String clipText = StringUtils.isBlank(clip) ? "" : clip;
        if (StringUtils.isNotBlank(tag)) {
            clipText = StringUtils.isBlank(clipText) ? tag : clipText + " - " + tag;
        }
        if (StringUtils.isBlank(clipText)) {
            textClip.setVisibility(View.GONE);
        } else {
            textClip.setVisibility(View.VISIBLE);
            textClip.setText(activity.getString(R.string.time_clip_clip, clipText));
        }

        // textCreate stands for both time lines because they always share visibility, so the
        // section hides only when both the time lines and the category line are hidden.
        root.setVisibility(textCreate.getVisibility() == View.VISIBLE || textClip.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }
}
