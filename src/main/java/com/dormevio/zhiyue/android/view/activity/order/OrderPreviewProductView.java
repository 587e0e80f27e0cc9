/*
 * Renders the product list of an order preview into lay_order_products, with a row per product
 * showing name, price, an optional description, a thumbnail and a count control. Tapping a row
 * opens a detail dialog whose chosen count is written back to that row's control. In edit mode
 * each row's count control is paired with its product in productShopCart. Any count change reports
 * the cart's total count and amount through the registered ShopCartCallback.
 * getShopCartProductInfo later collects the products with a non-zero count.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrderPreviewProductView {

    Activity activity;
    boolean needProduct;
    boolean needEdit;

    /**
     * One ShopCartItem per rendered product in edit mode, in display order; the list is created
     * lazily when the first item is added.
     */
    List<ShopCartItem> productShopCart;

    /**
     * Set through setCallback. While it is null, count changes are not reported anywhere.
     */
    ShopCartCallback callback;

    public OrderPreviewProductView(Activity activity, boolean needProduct, boolean needEdit) {
        this.activity = activity;
        this.needProduct = needProduct;
        this.needEdit = needEdit;

        LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_order_products);
        TextView productsTilte = (TextView) activity.findViewById(R.id.text_order_products_title);
        productsTilte.setVisibility(needProduct ? View.VISIBLE : View.GONE);
        root.setVisibility(needProduct ? View.VISIBLE : View.GONE);
    }

    public void recycleView() {
        if (needProduct) {
            View view = activity.findViewById(R.id.lay_order_products);
            // Releases the images loaded into the product rows' ImageView children.
            ImageWorker.recycleImageViewChilds(view);
        }
    }

    public void initView(List<OrderProductMeta> items) {
        if (needProduct) {
            LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_order_products);
            TextView productsTilte = (TextView) activity.findViewById(R.id.text_order_products_title);
            // An empty or null list hides both the title and the container instead of showing an
            // empty section.
            if (items != null && items.size() != 0) {
                productsTilte.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
                // Drops rows from an earlier call so the container holds only this call's
                // products.
                root.removeAllViews();
                if (items != null) {
                    for (final OrderProductMeta item : items) {
                        View view = activity.getLayoutInflater().inflate(R.layout.order_product_preview_small_image_item, null);

                        ((TextView) view.findViewById(R.id.text_product_name)).setText(item.getName());
                        ((TextView) view.findViewById(R.id.text_product_price)).setText("￥ " + item.getPrice());
                        // The description block is hidden for a blank description so the row does
                        // not show an empty area.
                        if (StringUtils.isBlank(item.getDesc())) {
                            view.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.text_product_desc)).setText(item.getDesc());
                        }

                        // Thumbnail edge of 75 dp in pixels, used for both width and height of the
                        // requested image. For example, density 2.0 gives 150.
                        final int needWidth = (int) (75 * ((ZhiyueApplication) activity.getApplication())
                                .getDisplayMetrics().density);
                        String imageId = item.getImageId();
                        // Falls back to the first entry of getImages() when the product has no
                        // direct image id.
                        if (StringUtils.isBlank(imageId) && item.getImages() != null && item.getImages().size() > 0) {
                            imageId = item.getImages().get(0).getImageId();
                        }
                        // With no image id at all, the row shows the no-image text and hides the
                        // progress bar instead of loading anything.
                        if (StringUtils.isBlank(imageId)) {
                            view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        } else {
                            initImageView((ImageView) view.findViewById(R.id.product_small_img), imageId,
                                    needWidth, needWidth);
                        }

                        final IncreaseDecreaseCountView increaseDecreaseCountView = (IncreaseDecreaseCountView) view.findViewById(R.id.count_manager);
                        // The count control is editable only in edit mode, but it is still read
                        // when opening the detail dialog.
                        increaseDecreaseCountView.setEnabled(needEdit);

                        view.findViewById(R.id.lay_product_item).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDetailInfoInDialog(item, increaseDecreaseCountView);
                            }
                        });

                        if (needEdit) {
                            // Ignores the single-row count it receives and recomputes totals
                            // across all cart rows, so the callback always gets cart-wide figures.
                            increaseDecreaseCountView.setCallBack(new IncreaseDecreaseCountView.CountViewCallback() {
                                @Override
                                public void handle(int count) {
                                    if (callback != null) {
                                        callback.handle(getShopCartCount(), getShopCartAmount());
                                    }
                                }
                            });
                            if (productShopCart == null) {
                                productShopCart = new ArrayList<>();
                            }
                            productShopCart.add(new ShopCartItem(increaseDecreaseCountView, item));
                        }

                        // Every row after the first gets a 15 dp top margin. The first keeps its
                        // inflated layout so the list starts flush.
                        if (root.getChildCount() != 0) {
                            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layParams.setMargins(0, dipToPixels(15), 0, 0);
                            view.setLayoutParams(layParams);
                        }

                        root.addView(view);
                    }
                }
            } else {
                productsTilte.setVisibility(View.GONE);
                root.setVisibility(View.GONE);
            }

        }
    }

    private void showDetailInfoInDialog(OrderProductMeta item, final IncreaseDecreaseCountView increaseDecreaseCountView) {
        // The dialog opens at the row's current count, and the count picked there is written back
        // into the row's control.
        OrderGoodDetailDialog.createDialog(activity, activity.getLayoutInflater(), item, increaseDecreaseCountView.getCount(), new IncreaseDecreaseCountView.CountViewCallback() {
            @Override
            public void handle(int count) {
                increaseDecreaseCountView.setCount(count);
            }
        });
    }

    private int dipToPixels(int dip) {
        Resources r = activity.getResources();
        // Converts dp to pixels with the resources' display metrics; the cast truncates, so 15 dp
        // at density 1.5 gives 22.5 and then 22.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }

    private void initImageView(ImageView imageView, String imgId, int needWidth, int needHeight) {
        if (!StringUtils.isBlank(imgId)) {
            // The URL asks the image service for the given width and height. The load callback
            // does nothing, so the fetcher alone fills the ImageView.
            String url = ZhiyueUrl.genImageUrl(imgId, needWidth, needHeight);

            ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) activity.getApplication())
                    .createScopedImageFetcher();
            imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery query, Bitmap result) {
                    // Nothing to do here now
                }
            });
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public OrderPreviewProductView setCallback(ShopCartCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sums count × unit price over the cart, for example 2 × 9.5 + 1 × 3.0 = 22.0. A price that
     * throws NumberFormatException shows a notice and leaves that product out while the others are
     * still summed.
     */
    public Double getShopCartAmount() {
        double productsAmount = 0;
        for (ShopCartItem productShopCartItem : productShopCart) {
            try {
                productsAmount = productsAmount + productShopCartItem.getIncreaseDecreaseCountView().getCount() *
                        productShopCartItem.getOrderProductMeta().getDoublePrice();
            } catch (NumberFormatException e) {
                Notice.notice(activity, activity.getString(R.string.order_price_failed));
            }
        }
        return productsAmount;
    }

    /**
     * Total number of units across all cart rows, read live from each count control.
     */
    public int getShopCartCount() {
        int count = 0;
        for (ShopCartItem shopCartItem : productShopCart) {
            count += shopCartItem.increaseDecreaseCountView.getCount();
        }
        return count;
    }

    /**
     * Returns products with a non-zero count, keyed and sorted by product id. In read-only mode or
     * with no cart the map is empty. Two products sharing an id keep only the later one.
     */
    public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
        TreeMap<String, ShopCartItem> productInfo = new TreeMap<>();
        if (productShopCart != null && needEdit) {
            for (ShopCartItem shopCartItem : productShopCart) {
                int count = shopCartItem.getIncreaseDecreaseCountView().getCount();
                OrderProductMeta orderProductMeta = shopCartItem.getOrderProductMeta();
                if (count != 0) {
                    productInfo.put(orderProductMeta.getId(), shopCartItem);
                }
            }
        }

        return productInfo;
    }

    /**
     * Pairs a product with the count control showing how many are in the cart; the count is always
     * read live from the control.
     */
    public class ShopCartItem {
        IncreaseDecreaseCountView increaseDecreaseCountView;
        OrderProductMeta orderProductMeta;

        public ShopCartItem(IncreaseDecreaseCountView increaseDecreaseCountView, OrderProductMeta orderProductMeta) {
            this.increaseDecreaseCountView = increaseDecreaseCountView;
            this.orderProductMeta = orderProductMeta;
        }

        public IncreaseDecreaseCountView getIncreaseDecreaseCountView() {
            return increaseDecreaseCountView;
        }

        public OrderProductMeta getOrderProductMeta() {
            return orderProductMeta;
        }

        public int getProductCount() {
            return increaseDecreaseCountView.getCount();
        }
    }

    /**
     * Receives the cart's total unit count and total amount after a count change.
     */
    public interface ShopCartCallback {
        void handle(int count, double amount);
    }
}
