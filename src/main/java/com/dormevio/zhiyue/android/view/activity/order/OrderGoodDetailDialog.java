/*
 * Shows a full-screen dialog previewing one order product: its name, price, description, a
 * read-only quantity and its images. createDialog inflates the layout and lets initBigImageItem
 * fill it, which hands the images to initImageView. It then sizes the window to the screen width
 * and shows it. Both the cancel button and the preview area dismiss it, and dismissal recycles the
 * bitmaps under the root. The context must be an Activity, since it is cast to reach the window
 * manager and the application.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.dormevio.zhiyue.android.view.widget.PagerImages;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodDetailDialog {

    /**
     * count is shown but locked, and callback is attached to the disabled count view.
     */
    public static void createDialog(final Context context, LayoutInflater inflater,
                                    final OrderProductMeta orderProductMeta, Integer count,
                                    final IncreaseDecreaseCountView.CountViewCallback callback) {
        // 全屏dialog
        final Dialog dialog = new Dialog(context, R.style.order_good_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final View root = inflater.inflate(R.layout.order_product_place_detail_preview, null);
        initBigImageItem(context, root, orderProductMeta, count, callback);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Tapping anywhere in the preview area also closes the dialog, even though taps outside
        // the dialog are disabled.
        root.findViewById(R.id.lay_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        // Recycling happens on dismissal, so it runs after either click handler closes the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ImageWorker.recycleImageViewChilds(root);
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用

        ((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumHeight(display.getHeight()); 
        ((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumWidth(display.getWidth());
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false); // 点击Dialog外部不消失
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Window width follows the display width; the height was set to match parent above.
        params.width = display.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(params);
        dialog.show();
    }

    private static void initBigImageItem(Context context, View view, OrderProductMeta orderProductMeta,
                                         Integer count, IncreaseDecreaseCountView.CountViewCallback callback) {
        ((TextView) view.findViewById(R.id.text_product_name)).setText(orderProductMeta.getName());
        try {
            // Formats to two decimals, so 12.5 becomes "￥ 12.50"; if getDoublePrice throws, the
            // raw price string is shown instead.
            double price = orderProductMeta.getDoublePrice();
            ((TextView) view.findViewById(R.id.text_product_price)).setText("￥ " + String.format("%.2f", price));
        } catch (Exception e) {
            ((TextView) view.findViewById(R.id.text_product_price)).setText("￥ " + orderProductMeta.getPrice());
        }
        ((TextView) view.findViewById(R.id.text_product_desc)).setText(orderProductMeta.getDesc());
        // A blank description hides its whole row rather than leaving an empty label.
        if (StringUtils.isBlank(orderProductMeta.getDesc())) {
            ((LinearLayout) view.findViewById(R.id.lay_product_desc)).setVisibility(View.GONE);
        }
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager)).setEnabled(false);
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager)).setCount(count);
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager)).setCallBack(callback);

        // Images are requested as squares whose side equals the screen width in pixels.
        int needWidth = ((ZhiyueApplication) ( ( Activity ) context ).getApplication()).getDisplayMetrics ().widthPixels;
        initImageView(context, view, ((LinearLayout) view.findViewById(R.id.images_root)), orderProductMeta.getImages(), needWidth, needWidth);
    }

    private static void initImageView(Context context, View view, LinearLayout imagesRoot, List<ImageInfo> images, int needWidth, int needHeight) {
        // With no images the placeholder text and frame are shown, the spinner is hidden, and the
        // frame's height is set to the display width.
        if (images == null || images.size() == 0) {
            view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.small_img_frame);
            layout.setVisibility(View.VISIBLE);
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.height = display.getWidth();
        } else {
            // The page listener callbacks do nothing, so the pager only displays the images.
            PagerImages pager = new PagerImages(context, needWidth, needHeight,
                    ((ZhiyueApplication) ((Activity) context).getApplication()).createScopedImageFetcher(),
                    null, new PagerImages.Listerner() {
                public void onPageScrollStateChanged(int state, int position) {
                }

                public void onPageClick() {
                }

                public void onContactClick() {
                }
            });

            pager.setData(toImageDraft(images));
            imagesRoot.addView(pager.getView());
        }
    }

    /**
     * Wraps each non-null ImageInfo as an ImageDraftImpl for the pager. Null entries are skipped,
     * and a null source yields null.
     */
    private static List<ImageDraftImpl> toImageDraft(List<ImageInfo> source) {
        List<ImageDraftImpl> target = null;
        if (source != null) {
            target = new ArrayList<ImageDraftImpl>(source.size());
            for (ImageInfo imageInfo : source) {
                if (imageInfo != null) {
                    target.add(new ImageDraftImpl(imageInfo));
                }
            }
        }
        return target;
    }

    public interface ConfirmCallback {
        void onClick(View view);
    }
}
