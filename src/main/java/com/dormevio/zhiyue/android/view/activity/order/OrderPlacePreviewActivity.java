/*
 * Shows one order item (a shop) to a customer and leads into placing an order. The item comes from
 * the intent either as JSON or as separate id, type and title extras; the intent data fills in the
 * header at once, and load() then fetches fresh data from the server. setData() builds the view
 * controller and the coupon/member strip from whichever item it gets. Both confirm buttons call
 * next(), which sends product items with their cart to the product confirm screen and other items,
 * after their form is checked, to the form confirm screen. Results from the comments screen update
 * the count here, and every other result goes to the controller.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 顾客看到的商户页：商户信息、收藏、电话、留言、评论；预约单填写顾客信息，商品单选择商品，下一步确认下单
 */
public class OrderPlacePreviewActivity extends FrameActivity {

    /**
     * Only REQUEST_COMMENTS is handled by this activity; every other request code reaches the
     * controller through onActivityResult.
     */
    static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 1;
    static final int REQUEST_CODE_LOGIN_FOR_FAVORITE = 2;
    static final int REQUEST_CODE_LOGIN_FOR_UNFAVORITE = 3;
    static final int REQUEST_PLACE = 4;
    static final int REQUEST_COMMENTS = 5;
    static final int REQUEST_CODE_MEMBER = 8;

    /**
     * Stays null until setData runs, and next(), onActivityResult(), finish() and onDestroy() all
     * check for that.
     */
    OrderPreviewViewController controller;
    OrderPreviewCouponMemberView couponMemberView;

    /**
     * Starts as the item parsed from the intent and is replaced by the server result in setData;
     * load() falls back to it when the fetch fails.
     */
    OrderItemMeta meta;
    String itemId;
    String typeId;
    boolean isFromLikeList;
    int commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_place_preview);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        Intent intent = getIntent();
        // A JSON string that fails to parse is treated like a missing one: meta stays null, and
        // the separate id, type and title extras are read instead.
        String json = OrderPreviewActivityFactory.getOrderItemMeta(intent);
        if (StringUtils.isNotBlank(json)) {
            try {
                meta = JsonParser.getValueEx(json, OrderItemMeta.class);
            } catch (Exception e) {
                meta = null;
            }
        }
        String title;
        if (meta != null) {
            itemId = meta.getItemId();
            typeId = meta.getType();
            title = meta.getTitle();
        } else {
            itemId = OrderPreviewActivityFactory.getOrderItemId(intent);
            typeId = OrderPreviewActivityFactory.getOrderTypeId(intent);
            title = OrderPreviewActivityFactory.getOrderTitle(intent);
        }
        isFromLikeList = OrderPreviewActivityFactory.getIsFromLikeList(intent);
        ((TextView) findViewById(R.id.text_header_title)).setText(title);

        // Created before any data arrives; its constructor hides the strip until setData fills it.
        couponMemberView = new OrderPreviewCouponMemberView(getActivity(), findViewById(R.id.lay_order_coupon));

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.place_preview_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments screen is keyed by item id, so the click does nothing without one.
                if (StringUtils.isNotBlank(itemId)) {
                    OrderCommentsActivity.start(getActivity(), itemId, commentCount, REQUEST_COMMENTS);
                }
            }
        });

        // Without an item id nothing is fetched and controller stays null, so the confirm and buy
        // buttons do nothing.
        if (StringUtils.isBlank(itemId)) {
            notice(R.string.place_preview_load_failed);
            return;
        }
        load();
    }

    /**
     * Fetches the item by id. On success the server copy is shown. On failure a notice appears and
     * the intent-supplied meta, if any, is shown instead, so the page can still render from what
     * it was opened with.
     */
    private void load() {
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getOrderInfo(itemId, true,
                new OrderAsyncTask.OrderItemCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, OrderItemMeta result) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (e == null && result != null) {
                            setData(result);
                            return;
                        }
                        if (e != null) {
                            Notice.noticeException(getActivity(), e);
                        } else {
                            notice(R.string.place_preview_load_failed);
                        }
                        if (meta != null) {
                            setData(meta);
                        }
                    }
                });
    }

    /**
     * May run more than once, and each call builds a new controller. The type is overwritten only
     * when the new item has a non-blank one, so a type from the intent survives a server item
     * without one. isProduct then chooses the controller flags and whether the product list is
     * passed; non-product items pass null.
     */
    private void setData(OrderItemMeta meta) {
        this.meta = meta;
        if (StringUtils.isNotBlank(meta.getType())) {
            typeId = meta.getType();
        }
        boolean isProduct = StringUtils.equals(typeId, OrderTypeMeta.PRODUCT);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        ((TextView) findViewById(R.id.text_header_title)).setText(meta.getTitle());

        controller = new OrderPreviewViewController(getActivity(), application.createScopedImageFetcher(),
                !isProduct, isProduct, false, true, true, true, isProduct, REQUEST_CODE_LOGIN_FOR_CHATTING);
        controller.initView(new OrderShopInfo(meta), meta.getFields(), savedUserInfo(),
                isProduct ? meta.getProducts() : null);
        controller.initLike(isFromLikeList, (ProgressBar) findViewById(R.id.header_progress),
                REQUEST_CODE_LOGIN_FOR_FAVORITE, REQUEST_CODE_LOGIN_FOR_UNFAVORITE);

        // Missing params become an empty map, so the three lookups return null instead of
        // throwing.
        Map<String, String> params = meta.getParams() == null ? new HashMap<String, String>() : meta.getParams();
        couponMemberView.setData(meta.getItemId(), params.get(OrderItemMeta.PARAM_COUPON),
                params.get(OrderItemMeta.PARAM_MEMBERINTRO), true, meta.getOwnerUserId(),
                params.get(OrderItemMeta.PARAM_MEMBER_ENABLED), REQUEST_CODE_MEMBER);

        // An item with no stat block counts as zero comments.
        commentCount = meta.getStat() == null ? 0 : meta.getStat().getCommentNum();
        showCommentCount();
    }

    /** 上次下单时填写的顾客信息 */
    private Map<String, String> savedUserInfo() {
        // Reads the customer info saved under the current user's id, which the controller uses to
        // prefill the form.
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        return application.getUserSettings().getOrderUserDataMap(application.getZhiyueModel().getUser().getId());
    }

    /**
     * For example, 3 comments show the formatted count string with 3, while 0 shows the plain
     * comments label.
     */
    private void showCommentCount() {
        TextView text = (TextView) findViewById(R.id.place_preview_comments_text);
        if (commentCount > 0) {
            text.setText(String.format(getString(R.string.place_preview_comments_count), commentCount));
        } else {
            text.setText(R.string.place_preview_comments);
        }
    }

    /**
     * Does nothing until setData has run. A product order needs at least one cart entry. A form
     * order checks required fields first, then the mobile number, and shows only the first
     * failure.
     */
    private void next() {
        if (controller == null || meta == null) {
            return;
        }
        if (StringUtils.equals(typeId, OrderTypeMeta.PRODUCT)) {
            TreeMap<String, OrderPreviewProductView.ShopCartItem> productInfo = controller.getShopCartProductInfo();
            if (productInfo.size() == 0) {
                notice(R.string.place_preview_no_product);
                return;
            }
            OrderProductPlaceConfirmActivity.startForResult(getActivity(), meta.getItemId(), meta.getRev(),
                    meta.getTitle(), meta.getOwnerName(), meta.getFields(), productInfo, REQUEST_PLACE);
        } else {
            if (controller.getUnfinishedFields().size() > 0) {
                notice(R.string.not_fill_required_field);
            } else if (!controller.checkIsMobileNumber()) {
                notice(R.string.order_mobile_number_invalid);
            } else {
                OrderPlaceConfirmActivity.startForResult(getActivity(), meta.getItemId(), meta.getRev(),
                        meta.getTitle(), meta.getOwnerName(), meta.getFields(), controller.getUserInput(),
                        REQUEST_PLACE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count changes only when the comments screen reports COMMENTED and returns data; if
        // the count extra is missing, the current count is kept as the default.
        if (requestCode == REQUEST_COMMENTS) {
            if (resultCode == OrderCommentsActivity.COMMENTED && data != null) {
                commentCount = data.getIntExtra(OrderCommentsActivity.COMMENT_COUNT, commentCount);
                showCommentCount();
            }
        } else if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so the caller receives the item id and the
        // current liked state; if the page never loaded, no result is set.
        if (controller != null) {
            setResult(RESULT_OK, OrderPreviewActivityFactory.buildIntentForResult(itemId, controller.getIsLiked()));
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller's images once the activity is gone.
        if (controller != null) {
            controller.recycleView();
        }
    }
}
