/*
 * Caches the views of one shop row and fills them from an OrderItemMeta: badges from its params,
 * title, memo and hours, the call count, click handlers and a cropped icon loaded through the
 * image fetcher. The holder is created once per inflated row and kept as its tag, so setData runs
 * again on the same views whenever a row is recycled. For that reason the badges, count label,
 * call button and icon have their visibility set in both branches. Preview clicks are set only
 * outside the liked list. The call button opens a confirm dialog, dials and reports the call.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class OrderShopAdapterViewHolder {
    View view;

    ImageView image_shop_icon;
    View btn_call;
    TextView text_call_count;
    TextView text_shop_name;
    TextView text_shop_desc;
    TextView text_shop_hours_begin;
    TextView text_shop_hours_end;
    LinearLayout lay_shop_info;
    FrameLayout lay_shop_icon;
    ImageView image_shop_coupon;
    ImageView image_shop_member;
    ProgressBar shop_icon_progress_bar;

    /**
     * Looks up each child once; a missing id would leave a null field that fails on first use in
     * setData.
     */
    public OrderShopAdapterViewHolder(View view) {
        this.view = view;
        image_shop_icon = (ImageView) this.view
                .findViewById(R.id.image_shop_icon);
        shop_icon_progress_bar = (ProgressBar) this.view.findViewById(R.id.shop_icon_progress_bar);
        btn_call = this.view.findViewById(R.id.btn_call);
        text_call_count = (TextView) this.view
                .findViewById(R.id.text_callcount);
        text_shop_name = (TextView) this.view.findViewById(R.id.text_shop_name);
        text_shop_desc = (TextView) this.view.findViewById(R.id.text_shop_desc);
        text_shop_hours_begin = (TextView) this.view
                .findViewById(R.id.text_shop_hours_begin);
        text_shop_hours_end = (TextView) this.view
                .findViewById(R.id.text_shop_hours_end);
        lay_shop_info = (LinearLayout) this.view
                .findViewById(R.id.lay_shop_info);
        lay_shop_icon = (FrameLayout) this.view
                .findViewById(R.id.lay_shop_icon);
        image_shop_coupon = (ImageView) this.view
                .findViewById(R.id.image_shop_coupon);

        image_shop_member = (ImageView) this.view
                .findViewById(R.id.image_shop_member);
    }

    public void setData(final OrderItemMeta orderItemMeta,
            final Activity activity, boolean isLikedList,
            ZhiyueScopedImageFetcher imageFetcher) {
        // A null item leaves the row's views as they were after the previous bind.
        if (orderItemMeta != null) {
            if (orderItemMeta.getParams() != null) {
                // Any failure parsing the coupon param, including a missing key or non-numeric
                // text, leaves coupon at 0 and hides the badge. For example, "2" or "-1" shows it,
                // while "0", "abc" or an absent key hides it.
                int coupon = 0;
                try {
                    coupon = Integer.valueOf(orderItemMeta.getParams().get(
                            OrderItemMeta.PARAM_COUPON));
                } catch (Exception e) {
                }
                // 显示优惠券或者vip标志
                if (coupon != 0) {
                    image_shop_coupon.setVisibility(View.VISIBLE);
                } else {
                    image_shop_coupon.setVisibility(View.GONE);
                }

                // The member badge needs both params to equal exactly "1"; for example, member "1"
                // with enabled "0" hides it.
                boolean isMember = StringUtils.equals(
                        orderItemMeta.getParams().get(OrderItemMeta.PARAM_MEMBER), "1");
                boolean isMemberEnabled = StringUtils.equals(orderItemMeta
                        .getParams().get(OrderItemMeta.PARAM_MEMBER_ENABLED), "1");

                if (isMember && isMemberEnabled) {
                    image_shop_member.setVisibility(View.VISIBLE);
                } else {
                    image_shop_member.setVisibility(View.GONE);
                }
            } else {
                // Without params both badges are hidden, so a recycled row does not keep the
                // previous item's badges.
                image_shop_coupon.setVisibility(View.GONE);
                image_shop_member.setVisibility(View.GONE);
            }
            text_shop_name.setText(orderItemMeta.getTitle());
            text_shop_desc.setText(orderItemMeta.getMemo());
            text_shop_hours_begin.setText(orderItemMeta.getOpenTime());
            text_shop_hours_end.setText(orderItemMeta.getCloseTime());
            // A count of 0 or less hides the label; positive counts are shown through the
            // called_count format string.
            if (orderItemMeta.getTimes() > 0) {
                text_call_count.setVisibility(View.VISIBLE);
                text_call_count.setText(String.format(
                        activity.getString(R.string.called_count),
                        orderItemMeta.getTimes()));
            } else {
                text_call_count.setVisibility(View.GONE);
            }

            // In the liked list the adapter's slip controller handles taps, so no preview
            // listeners are set here; otherwise the icon area and the info area both open the same
            // preview.
            if (!isLikedList) {
                lay_shop_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(activity,
                                orderItemMeta);
                    }
                });
                lay_shop_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(activity,
                                orderItemMeta);
                    }
                });
            }

            // A blank phone number makes the button INVISIBLE rather than GONE, so it keeps its
            // space in the row.
            if (StringUtils.isNotBlank(orderItemMeta.getOwnerTel())) {
                btn_call.setVisibility(View.VISIBLE);
                // Re-enabling is needed because the liked-list adapter turns clickable off after
                // this bind.
                btn_call.setClickable(true);
                btn_call.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onCall(orderItemMeta, text_call_count, activity);
                    }
                });
            } else {
                btn_call.setVisibility(View.INVISIBLE);
            }

            // The progress bar stays visible until the fetch callback gets a bitmap; a null bitmap
            // leaves it showing.
            if (StringUtils.isNotBlank(orderItemMeta.getImageId())) {
                image_shop_icon.setVisibility(View.VISIBLE);
                shop_icon_progress_bar.setVisibility(View.VISIBLE);

                ZhiyueApplication myApplication = (ZhiyueApplication) activity
                        .getApplication();
                // The same pixel size is requested for both width and height.
                int imgSize = myApplication.getSystemManager()
                        .getDimensionPixelSize(R.dimen.article_user_avatar_size);
                imageFetcher.loadImage(orderItemMeta.getImageId(),
                        imgSize, imgSize,
                        image_shop_icon,
                        new ImageWorker.ImageQuery.Callback() {

                    @Override
                    public void handle(ImageWorker.ImageQuery query,
                            Bitmap bitmap) {
                        if (bitmap != null) {
                            // If cropping returns a bitmap, the cropped one is shown and the
                            // source is recycled; if it returns null, the source is shown
                            // unchanged.
                            Bitmap framedPhoto = ImageResizer
                                    .getCroppedBitmap(bitmap);
                            if (framedPhoto != null) {
                                image_shop_icon
                                .setImageBitmap(framedPhoto);
                                bitmap.recycle();
                            } else {
                                image_shop_icon.setImageBitmap(
                                        bitmap);
                            }
                            shop_icon_progress_bar
                            .setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                shop_icon_progress_bar.setVisibility(View.GONE);
                image_shop_icon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the phone number in a confirm dialog, then dials; the click is reported only when the
     * item has a non-blank id.
     */
    private void onCall(final OrderItemMeta orderItemMeta,
            final TextView text_call_count, final Activity activity) {
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                activity.getString(R.string.called_action_title),
                String.format(
                        activity.getString(R.string.called_action_content),
                        orderItemMeta.getOwnerTel()), activity
                        .getString(R.string.called_action), true,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        if (orderItemMeta != null) {
                            ViewUtils.callTelephone(activity,
                                    "tel:" + orderItemMeta.getOwnerTel());
                            // 提交点击
                            if (!StringUtils
                                    .isBlank(orderItemMeta.getItemId())) {
                                UserClickCommiter commiter = new UserClickCommiter(
                                        (ZhiyueApplication) activity
                                                .getApplication());
                                commiter.commitShopTel(
                                        orderItemMeta.getOwnerTel(),
                                        orderItemMeta.getItemId(),
                                        new UserClickCommiter.UserClickCommiterCallback() {

                                            @Override
                                            public void handle(
                                                    Exception exception,
                                                    ActionMessage actionMessage) {
                                                // The count is raised by one locally after any
                                                // report that returned a message without an
                                                // exception, without reading a count back from the
                                                // server. For example, 0 becomes 1 and the hidden
                                                // label is shown.
                                                if (exception == null
                                                        && actionMessage != null) {
                                                    // 计数+1
                                                    orderItemMeta
                                                    .setTimes(orderItemMeta
                                                            .getTimes() + 1);
                                                    text_call_count
                                                    .setText(String
                                                            .format(activity
                                                                    .getString(R.string.called_count),
                                                                    orderItemMeta
                                                                    .getTimes()));
                                                    text_call_count
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                            }
                        }

                    }
                });
    }
}
