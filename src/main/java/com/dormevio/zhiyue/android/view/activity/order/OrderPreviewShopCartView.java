/*
 * Sets up the buy bar of an order preview in shop-cart mode when there are products. It swaps the
 * confirm button for the buy bar, starts the amount and buy-button labels at "0", and registers a
 * callback on the product view. That callback rewrites both labels with the cart's live totals.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;

import java.util.List;

public class OrderPreviewShopCartView {

    Activity activity;
    boolean needShopCart;

    public OrderPreviewShopCartView(Activity activity, boolean needShopCart) {
        this.activity = activity;
        this.needShopCart = needShopCart;
    }

    public void initView(OrderPreviewProductView productView, List<OrderProductMeta> orderProductMetas) {
        // Does nothing unless shop-cart mode is on and the product list is non-empty, so the
        // confirm button stays in every other case.
        if (needShopCart && orderProductMetas != null && orderProductMetas.size() != 0) {
            ((LinearLayout) activity.findViewById(R.id.lay_btn_confirm)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.lay_btn_buy)).setVisibility(View.VISIBLE);

            ((TextView) activity.findViewById(R.id.text_amount)).setText(
                    String.format(activity.getString(R.string.order_shop_amount), "0"));
            ((TextView) activity.findViewById(R.id.btn_buy)).setText(
                    String.format(activity.getString(R.string.order_shop_btn), "0"));
            ((TextView) activity.findViewById(R.id.btn_buy)).setBackgroundResource(R.drawable.shape_radius_orange);

            if (productView != null) {
                // On each count change the amount is shown to two decimals (22.0 becomes "22.00")
                // and the button shows the total unit count.
                productView.setCallback(new OrderPreviewProductView.ShopCartCallback() {
                    @Override
                    public void handle(int count, double amount) {
                        ((TextView) activity.findViewById(R.id.text_amount)).setText(
                                String.format(activity.getString(R.string.order_shop_amount),
                                String.format("%.2f", amount)));
                        ((TextView) activity.findViewById(R.id.btn_buy)).setText(
                                String.format(activity.getString(R.string.order_shop_btn), Integer.toString(count))
                        );
                    }
                });
            }
        }
    }

}
