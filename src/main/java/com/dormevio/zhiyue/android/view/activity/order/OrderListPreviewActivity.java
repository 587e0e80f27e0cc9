/*
 * Shows one order item with controls to modify it, delete it, manage its coupons and manage its
 * members. onCreate picks the controller's flags by order type. It then uses the item already held
 * by the defined-order list manager, or fetches it when it is absent. Either path ends in setData,
 * which fills the views and binds every click handler to that item. A successful edit or delete
 * returns RESULT_OK to the caller and finishes this screen.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberManagePortalActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 显示自定预约单内容
 */
public class OrderListPreviewActivity extends FrameActivity {

    public final static String ITEM_ID = "ITEM_ID";

    String orderTypeId;
    String orderTypeName;

    OrderPreviewViewController controller;
    OrderPreviewCouponMemberView couponMemberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_preview);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);
        orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(getIntent());
        // The intent must carry an order type id, since it is dereferenced here. Product orders
        // differ from other types only in the second boolean flag passed to the controller; all
        // other arguments are identical.
        if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
            controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication())
                    .createScopedImageFetcher(), false, true, true, false, false, false, false, 0);
        } else {
            controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication())
                    .createScopedImageFetcher(), false, false, true, false, false, false, false, 0);
        }

        orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(getIntent());

        couponMemberView = new OrderPreviewCouponMemberView(getActivity(), findViewById(R.id.lay_order_coupon));
        // The lookup uses the type id and item id against the locally held defined-order list. On
        // a miss the controller shows its empty view while the item is fetched.
        OrderItemMeta meta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers()
                .getOrderDefinedListManager()
                .findOrderItem(OrderPreviewActivityFactory.getOrderTypeId(getIntent()),
                        OrderPreviewActivityFactory.getOrderItemId(getIntent()));
        if (meta == null) {
            controller.initEmptyView();
            loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
        } else {
            setData(controller, meta);
        }
    }

    /**
     * onActivityResult does not check this code: any child that returns RESULT_OK makes this
     * screen pass RESULT_OK up and finish.
     */
    final static int REQUEST_UPDATE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // controller is assigned in onCreate before any other call that could return early, so it
        // is set by the time the screen is destroyed.
        controller.recycleView();
    }

    private void loadMeta(final OrderPreviewViewController controller, String itemId) {
        // The progress indicator is hidden before either outcome. The item is shown only when
        // there is no exception and the result is non-null; otherwise the error notice is shown.
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getOrderInfo(itemId, true,
                new OrderAsyncTask.OrderItemCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception ex, OrderItemMeta result) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (ex == null && result != null) {
                            setData(controller, result);
                        } else {
                            Notice.noticeException(getActivity(), ex);
                        }
                    }
                });
    }

    private void deleteItem(final OrderItemMeta meta) {
        // On success this shows a notice, returns RESULT_OK and closes the screen. On failure the
        // screen stays open with the error shown.
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeOrderInfo(meta.getType(),
                meta.getItemId(), new ActionTask.ActionCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception ex, ActionMessage message) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (ex != null) {
                            Notice.noticeException(getActivity(), ex);
                        } else {
                            notice(R.string.action_success);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    /**
     * Passed to the coupon/member view as the request code for its member screen.
     */
    protected final static int REQUEST_CODE_MEMBER = 8;

    private void setData(OrderPreviewViewController controller, final OrderItemMeta meta) {
        OrderShopInfo orderShopInfo = new OrderShopInfo(meta);
        // Only reservation and product types are rendered, and only product passes a product list.
        // For any other type setData returns before the buttons and handlers below are set.
        if (orderTypeId.equals(OrderTypeMeta.RESERVATION)) {
            controller.initView(orderShopInfo, meta.getFields(), meta.getDataMap(), null);
        } else if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
            controller.initView(orderShopInfo, meta.getFields(), meta.getDataMap(), meta.getProducts());
        } else {
            return;
        }
        // meta.getParams() is dereferenced here without a check, so it must be non-null by this
        // point. The null check in the member click handler comes later.
        couponMemberView.setData(meta.getItemId(), meta.getParams().get(OrderItemMeta.PARAM_COUPON), meta.getParams().get(OrderItemMeta.PARAM_MEMBERINTRO), false, meta.getOwnerUserId(), meta.getParams().get(OrderItemMeta.PARAM_MEMBER_ENABLED), REQUEST_CODE_MEMBER);

        // Hides the confirm bar and shows the shop-management bar and the delete button instead.
        findViewById(R.id.lay_btn_confirm).setVisibility(View.GONE);
        findViewById(R.id.lay_manage_shop).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_delete)).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_modify_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailEditActivity
                        .start(getActivity(), meta.getItemId(), meta.getType(), orderTypeName, REQUEST_UPDATE);
            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is deleted only from the dialog's confirm callback.
                CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_order_delete),
                        meta.getTitle(), new CuttDialog.ConfirmCallback() {
                            @Override
                            public void onClick(View view) {
                                deleteItem(meta);
                            }
                        });
            }
        });

        // Coupon management is switched off only when this param equals "1". In that case the row
        // stops taking clicks and shows the disabled label.
        if (StringUtils.equals(meta.getParams().get(OrderItemMeta.PARAM_COUPON_DISABLED), "1")) {
            findViewById(R.id.lay_coupon_manage).setClickable(false);
            findViewById(R.id.text_coupon_manage).setVisibility(View.GONE);
            findViewById(R.id.text_coupon_manage_disabled).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_coupon_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.text_coupon_manage_disabled).setVisibility(View.GONE);
            findViewById(R.id.lay_coupon_manage).setClickable(true);
            findViewById(R.id.lay_coupon_manage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShopCouponListActivity.start(getActivity(), meta.getItemId(), ShopCouponListActivity.TYPE_SHOP, true);
                }
            });
        }
        // The member row is shown only when the member-enabled param equals "1". On click, the
        // portal receives whether membership is on (PARAM_MEMBER equal to "1"). It gets the intro
        // text only in that case; otherwise it gets an empty string.
        if (StringUtils.equals(meta.getParams().get(OrderItemMeta.PARAM_MEMBER_ENABLED), "1")) {
            findViewById(R.id.lay_member_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_member_manage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean memberEnabled = false;
                    String memberIntro = "";
                    if (meta.getParams() != null) {
                        memberEnabled = StringUtils.equals(meta.getParams().get(OrderItemMeta.PARAM_MEMBER), "1");
                        if (memberEnabled) {
                            memberIntro = meta.getParams().get(OrderItemMeta.PARAM_MEMBERINTRO);
                        }
                    }

                    MemberManagePortalActivity.start(getActivity(), orderTypeId, meta.getItemId(), memberEnabled,
                            memberIntro);
                }
            });
        } else {
            findViewById(R.id.lay_member_manage).setVisibility(View.GONE);
        }
    }

}
