/*
 * Fills a strip inside a given holder with a shop's coupon count and member intro, plus a join or
 * leave button for eligible customers. The constructor inflates the strip's layout into the holder
 * and hides it. setData decides which parts are visible and shows the holder only if at least one
 * is. When the customer may join, the member status is fetched in the background; showJoinButton
 * then labels the button from the shared isMember flag and sends a join or leave request on click.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 商户的优惠券与会员信息条；顾客可在此加入/退出会员
 */
public class OrderPreviewCouponMemberView {

    Activity activity;
    View root;
    /**
     * Stays null when root is null or not a ViewGroup, and setData then returns at once, so such a
     * strip stays empty.
     */
    View content;

    String itemId;
    /**
     * Set from the server status and after each successful join or leave; showJoinButton reads it
     * for the label and for which request to send.
     */
    boolean isMember;

    public OrderPreviewCouponMemberView(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
        if (root instanceof ViewGroup) {
            content = activity.getLayoutInflater().inflate(R.layout.order_preview_coupon_member_view,
                    (ViewGroup) root, false);
            ((ViewGroup) root).addView(content);
        }
        if (root != null) {
            root.setVisibility(View.GONE);
        }
    }

    /** coupon: 优惠券数量; memberIntro 为空表示未开通会员; canJoin: 顾客可加入/退出; memberEnabled "1": 会员功能可用 */
    public void setData(final String itemId, String coupon, String memberIntro, boolean canJoin, String ownerUserId,
                        String memberEnabled, int requestCode) {
        if (content == null) {
            return;
        }
        this.itemId = itemId;

        int couponCount = 0;
        // A null or non-numeric coupon value counts as 0; for example "3" gives 3 and "abc" gives
        // 0.
        try {
            couponCount = Integer.parseInt(coupon);
        } catch (Exception e) {
            couponCount = 0;
        }
        TextView textCoupon = (TextView) content.findViewById(R.id.coupon_member_coupon);
        // The coupon list opens by item id, so a positive count alone is not enough to show the
        // row.
        boolean showCoupon = couponCount > 0 && StringUtils.isNotBlank(itemId);
        if (showCoupon) {
            textCoupon.setVisibility(View.VISIBLE);
            textCoupon.setText(String.format(activity.getString(R.string.coupon_member_coupon), couponCount));
            textCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCouponListActivity.start(activity, itemId, ShopCouponListActivity.TYPE_SHOP, false);
                }
            });
        } else {
            textCoupon.setVisibility(View.GONE);
        }

        View layMember = content.findViewById(R.id.coupon_member_member);
        // The member row needs memberEnabled to be exactly "1" and a non-blank intro.
        boolean showMember = StringUtils.equals(memberEnabled, "1") && StringUtils.isNotBlank(memberIntro);
        if (showMember) {
            layMember.setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.coupon_member_intro)).setText(memberIntro);
            String userId = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUserId();
            // Status is fetched only when joining is allowed, an item id exists and the viewer is
            // not the shop owner; otherwise this class never makes the join button visible.
            if (canJoin && StringUtils.isNotBlank(itemId) && !StringUtils.equals(userId, ownerUserId)) {
                loadMemberStatus();
            }
        } else {
            layMember.setVisibility(View.GONE);
        }

        // content is non-null here only if root was a ViewGroup, so root cannot be null.
        root.setVisibility(showCoupon || showMember ? View.VISIBLE : View.GONE);
    }

    private OrderAsyncTask asyncTask() {
        return new OrderAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel());
    }

    /**
     * Errors and null status are ignored, so the join button stays hidden.
     */
    private void loadMemberStatus() {
        asyncTask().getMemberStatus(itemId, new OrderAsyncTask.MemberStatusCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception e, OrderMemberStatusManager.Status status) {
                if (e == null && status != null) {
                    isMember = status.isMember();
                    showJoinButton();
                }
            }
        });
    }

    /**
     * Called again after each successful toggle to refresh the label; each call replaces the click
     * listener.
     */
    private void showJoinButton() {
        final Button btnJoin = (Button) content.findViewById(R.id.coupon_member_btn_join);
        btnJoin.setVisibility(View.VISIBLE);
        btnJoin.setText(isMember ? R.string.coupon_member_leave : R.string.coupon_member_join);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direction is fixed at click time, and isMember changes only after the server
                // returns OK.
                final boolean join = !isMember;
                ActionTask.ActionCallback callback = new ActionTask.ActionCallback() {
                    @Override
                    public void onBegin() {
                        btnJoin.setEnabled(false);
                    }

                    @Override
                    public void handle(Exception e, ActionMessage message) {
                        // The button is re-enabled before the result is checked. A non-OK answer
                        // with a null message shows no notice.
                        btnJoin.setEnabled(true);
                        if (e != null) {
                            Notice.noticeException(activity, e);
                        } else if (message != null && message.getCode() == ActionMessage.CODE_OK) {
                            isMember = join;
                            Notice.notice(activity, join ? R.string.coupon_member_joined : R.string.coupon_member_left);
                            showJoinButton();
                        } else if (message != null) {
                            Notice.notice(activity, message.getMessage());
                        }
                    }
                };
                if (join) {
                    asyncTask().joinMember(itemId, callback);
                } else {
                    asyncTask().unjoinMember(itemId, callback);
                }
            }
        });
    }
}
