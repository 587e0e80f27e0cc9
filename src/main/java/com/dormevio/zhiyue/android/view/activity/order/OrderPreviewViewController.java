/*
 * Assembles the order preview screen from five section helpers: time and clip, shop, buyer fields,
 * products and the shop-cart bar. All five are created in the constructor, and each constructor
 * looks up its views in the activity, so the activity's layout must already be set. initView
 * passes the shop info, field metas, user info and products to the sections in a fixed order. The
 * shop-cart view receives the product view so it can hook into its count changes. The remaining
 * methods delegate to the shop, buyer and product sections.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderPreviewViewController {

    Activity activity;
    ZhiyueScopedImageFetcher imageFetcher;

    boolean needTime;
    boolean canMessage;
    boolean canCall;
    boolean canEdit;
    boolean needShopCart;
    int requestCodeLoginForChatting;

    List<OrderFieldMeta> orderFieldMetas;

    OrderPreviewTimeClipView timeClipView;
    OrderPreviewShopView shopView;
    OrderPreviewBuyerView buyerView;
    OrderPreviewProductView productView;
    OrderPreviewShopCartView shopCartView;

    public OrderPreviewViewController(Activity activity, ZhiyueScopedImageFetcher imageFetcher,
                                      boolean needBuyer, boolean needProduct, boolean needTime, boolean canMessage, boolean canCall,
                                      boolean canEdit, boolean needShopCart, int requestCodeLoginForChatting) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.needTime = needTime;
        this.canMessage = canMessage;
        this.canCall = canCall;
        this.canEdit = canEdit;
        this.needShopCart = needShopCart;
        this.requestCodeLoginForChatting = requestCodeLoginForChatting;

        timeClipView = new OrderPreviewTimeClipView(activity, needTime);
        shopView = new OrderPreviewShopView(activity, imageFetcher, canMessage, canCall, requestCodeLoginForChatting);
        // Receives the field's value at construction time. The field list actually rendered is the
        // one later passed to buyerView.initView.
        buyerView = new OrderPreviewBuyerView(activity, needBuyer, canEdit, orderFieldMetas);
        // canEdit doubles as the product view's needEdit, so counts are editable and the cart is
        // tracked only in edit mode.
        productView = new OrderPreviewProductView(activity, needProduct, canEdit);
        shopCartView = new OrderPreviewShopCartView(activity, needShopCart);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shopView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the screen with placeholder shop data and no fields, user info or products. The buyer
     * section adds no rows, the product section is hidden and the buy bar is left as it is.
     */
    public void initEmptyView() {
        OrderShopInfo shopInfo = new OrderShopInfo("", "", "", -1L, -1L, "", "", "", "",
                "", "", "", "", false, null, "",
                "", "", "", null);

        initView(shopInfo, null, null, null);
    }

    public void initView(OrderShopInfo shopInfo, List<OrderFieldMeta> orderFieldMetas, Map<String, String> userInfo,
                         List<OrderProductMeta> orderProductMetas) {
        this.orderFieldMetas = orderFieldMetas;

        if (canEdit) {
            // A finger-down anywhere in the body hides the soft keyboard. Returning false lets the
            // touch continue to other handlers.
            activity.findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(view, activity, true);
                    }
                    return false;
                }
            });
        }

        // The preview notice is shown only in read-only mode.
        if (canEdit) {
            ((TextView) activity.findViewById(R.id.text_order_preview_notice)).setVisibility(View.GONE);
        } else {
            ((TextView) activity.findViewById(R.id.text_order_preview_notice)).setVisibility(View.VISIBLE);
        }

        timeClipView.initView(shopInfo.getCreateTime(), shopInfo.getUpdateTime(),
                shopInfo.getClip(), shopInfo.getTag());
        shopView.initView(shopInfo);
        buyerView.initView(orderFieldMetas, userInfo);
        productView.initView(orderProductMetas);
        // Runs after the product section is built and gets productView so it can register the cart
        // callback on it.
        shopCartView.initView(productView, orderProductMetas);
    }

    /**
     * Releases images held by the shop and product sections.
     */
    public void recycleView() {
        shopView.recycleView();
        productView.recycleView();
    }

    public void initLike(Boolean isFromLikedList, ProgressBar progressBar, int requestCodeLoginForFavorite, int requestCodeLoginForUnFavorite) {
        shopView.initLike(isFromLikedList, progressBar, requestCodeLoginForFavorite, requestCodeLoginForUnFavorite);
    }

    public boolean getIsLiked() {
        return shopView.getIsLiked();
    }

    /**
     * Required buyer fields still blank; null when the screen is not editable.
     */
    public Set<String> getUnfinishedFields() {
        return buyerView.getUnfinishedFields();
    }

    public boolean checkIsMobileNumber() {
        return buyerView.checkIsMobileNumber();
    }

    public TreeMap<String, String> getUserInput() {
        return buyerView.getUserInput();
    }

    /**
     * Products with a non-zero count in the cart, keyed by product id.
     */
    public TreeMap<String, OrderPreviewProductView.ShopCartItem> getShopCartProductInfo() {
        return productView.getShopCartProductInfo();
    }

}
