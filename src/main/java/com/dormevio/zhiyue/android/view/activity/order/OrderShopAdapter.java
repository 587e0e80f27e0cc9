/*
 * Backs a list of shop order items, keeping only non-null items whose type
 * OrderTypeMeta.isSupportedType accepts, and binds each row through OrderShopAdapterViewHolder.
 * The isLikedList flag, set at construction, switches rows to a swipe mode. In that mode a
 * LeftSlipDeleteAnimation receives the row's touches. A tap opens the liked-item preview or the
 * call dialog, and a swipe exposes a delete button that unlikes the item on the server and drops
 * it from the list. The shared clickCall flag tells the controller's click callback whether the
 * gesture started on the call button.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;

import java.util.ArrayList;
import java.util.List;

public class OrderShopAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private Activity activity;

    private ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Starts empty so the constructor's addListData has a list to append to; setList replaces it,
     * while clear and the unlike callback change it in place.
     */
    private List<OrderItemMeta> shopList = new ArrayList<OrderItemMeta>(0);
    private ProgressBar progressBar;

    /**
     * The adapter's own code only stores this and returns it through isHasMore; building rows does
     * not read it.
     */
    private boolean hasMore;

    /**
     * Set in the constructor and not changed later; it chooses between the plain row clicks set in
     * the view holder and the swipe controller.
     */
    private boolean isLikedList;

    private String orderTypeId;

    /**
     * Request code passed to the liked-item preview that a tap opens in swipe mode.
     */
    private int requestCodeForShowShop;

    /**
     * Builds a new list instead of clearing the old one, so a list obtained earlier from getList
     * no longer matches what the adapter shows after this call.
     */
    public void setList(List<OrderItemMeta> items, boolean hasMore) {
        this.shopList = new ArrayList<OrderItemMeta>(0);
        addListData(items);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Filters while appending: for items [A, null, B] where B's type is unsupported, only A is
     * added. The argument itself must not be null, since iterating a null list throws a
     * NullPointerException.
     */
    private void addListData(List<OrderItemMeta> items) {
        for (OrderItemMeta orderItemMeta : items) {
            if (orderItemMeta != null && OrderTypeMeta.isSupportedType(orderItemMeta.getType())) {
                this.shopList.add(orderItemMeta);
            }
        }
    }

    public void clear() {
        shopList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it affect what the
     * adapter shows until the next setList.
     */
    public List<OrderItemMeta> getList() {
        return this.shopList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public OrderShopAdapter(List<OrderItemMeta> items, boolean isLikedList, boolean hasMore,
            LayoutInflater layoutInflater, Activity activity, ZhiyueScopedImageFetcher imageFetcher,
            ProgressBar progressBar, int requestCodeForShowShop) {
        addListData(items);
        this.hasMore = hasMore;
        this.layoutInflater = layoutInflater;
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.isLikedList = isLikedList;
        this.progressBar = progressBar;
        this.requestCodeForShowShop = requestCodeForShowShop;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OrderItemMeta orderItemMeta = shopList.get(position);

        // A row is reused only if it carries the holder tag that createView sets.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView();
        }

        final OrderShopAdapterViewHolder viewHolder = (OrderShopAdapterViewHolder) convertView.getTag();
        // setData must run before the swipe setup. It makes btn_call clickable and gives it a
        // click listener, so the later setClickable(false) has to come after it to take effect.
        viewHolder.setData(orderItemMeta, activity, isLikedList, imageFetcher);

        if (isLikedList) {
            // 收藏列表
            initTouchController(orderItemMeta, convertView);
            viewHolder.btn_call.setClickable(false);// 不允许被点击，通过处理 convertView 来分情况处理
            // Returns false so the touch is not consumed here; because the button is not
            // clickable, the gesture can reach the row's touch listener, and the flag makes the
            // controller's click dial instead of opening the preview.
            viewHolder.btn_call.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    clickCall = true;
                    return false;
                }
            });
        }
        return convertView;
    }

    /**
     * A new controller is built on each bind, so its callbacks capture the item this row currently
     * shows.
     */
    private void initTouchController(final OrderItemMeta orderItemMeta, final View convertView) {
        ZhiyueApplication myApplication = (ZhiyueApplication) activity.getApplication();
        // The swipe width is 75 dp converted to pixels; at density 2.0 that is 150 px.
        final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation(
                (int) (75 * myApplication.getDisplayMetrics().density), convertView.findViewById(R.id.btn_delete),
                convertView.findViewById(R.id.move_area), new LeftSlipDeleteAnimation.ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        // The flag is cleared after every click and on every animation, so a
                        // call-button press affects only the click that follows it, and a swipe
                        // cancels it.
                        if (clickCall) {
                            // The holder is read from the row tag at click time to reach this
                            // row's call-count view.
                            OrderShopAdapterViewHolder viewHolder = (OrderShopAdapterViewHolder) convertView.getTag();
                            onCall(orderItemMeta, viewHolder.text_call_count);
                        } else {
                            OrderPreviewActivityFactory.startForLiked(activity, orderItemMeta, requestCodeForShowShop);
                        }
                        clickCall = false;

                    }

                    @Override
                    public void onAnimation(View view) {
                        clickCall = false;

                    }

                    @Override
                    public void onDelete(final View view) {

                        // Nothing is sent to the server until the delete dialog is confirmed.
                        CuttDialog.createDeleteDialog(activity, layoutInflater,
                                activity.getString(R.string.shop_liked_delete),
                                activity.getString(R.string.shop_liked_delete_confirm), new CuttDialog.ConfirmCallback() {

                                    @Override
                                    public void onClick(View v) {
                                        OrderAsyncTask task = new OrderAsyncTask(
                                                ((ZhiyueApplication) activity.getApplicationContext())
                                                        .getZhiyueModel());
                                        task.unlikeOrder(orderItemMeta.getItemId(), new ActionTask.ActionCallback() {

                                            @Override
                                            public void handle(Exception exception, ActionMessage actionMessage) {
                                                if (progressBar != null)
                                                    progressBar.setVisibility(View.GONE);

                                                // Success needs no exception, a message and CODE_OK.
                                                // Otherwise the delete button is made clickable
                                                // again and either the exception or a fixed failure
                                                // string is shown.
                                                if (exception == null && actionMessage != null
                                                        && actionMessage.getCode() == ActionMessage.CODE_OK) {
                                                    // Removes the item from the list itself by equality
                                                    // and redraws, so no reload is needed after a
                                                    // successful unlike.
                                                    shopList.remove(orderItemMeta);
                                                    notifyDataSetChanged();
                                                } else {
                                                    view.setClickable(true);
                                                    if (exception != null) {
                                                        Notice.noticeException(activity, exception);
                                                    } else {
                                                        Notice.notice(activity, R.string.shop_undo_like_failed);
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onBegin() {
                                                // Disabling the button while the request runs stops
                                                // a second unlike for the same row.
                                                view.setClickable(false);
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.VISIBLE);
                                                }

                                            }

                                        });
                                    }

                                });

                    }
                });
        // Every touch on the row goes to the slip controller, which tells a tap from a swipe and a
        // delete.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return slipController.onTouch(v, event);
            }
        });
    }

    /* 创建一个新的view */
    private View createView() {
        View convertView = layoutInflater.inflate(R.layout.shop_list_item, null);

        OrderShopAdapterViewHolder viewHolder = new OrderShopAdapterViewHolder(convertView);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * One flag shared by all rows, not one per row; only the swipe mode reads it.
     */
    boolean clickCall = false;

    /**
     * Used only by the swipe mode's click callback; plain rows use the view holder's own call
     * handler.
     */
    private void onCall(final OrderItemMeta orderItemMeta, final TextView text_call_count) {
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                activity.getString(R.string.called_action_title),
                String.format(activity.getString(R.string.called_action_content), orderItemMeta.getOwnerTel()),
                activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        if (orderItemMeta != null) {
                            // Dialling happens before the click report and does not wait for it.
                            ViewUtils.callTelephone(activity, "tel:" + orderItemMeta.getOwnerTel());
                            // 提交点击
                            if (!StringUtils.isBlank(orderItemMeta.getItemId())) {
                                // The click report is skipped for items with a blank item id.
                                UserClickCommiter commiter = new UserClickCommiter(
                                        (ZhiyueApplication) activity.getApplication());
                                commiter.commitShopTel(orderItemMeta.getOwnerTel(), orderItemMeta.getItemId(),
                                        new UserClickCommiter.UserClickCommiterCallback() {

                                            @Override
                                            public void handle(Exception exception, ActionMessage actionMessage) {
                                                // Success here needs only no exception and a
                                                // non-null message; the message code is not checked.
                                                // For example, times 3 becomes 4, and the count text
                                                // is formatted and made visible even if it was
                                                // hidden.
                                                if (exception == null && actionMessage != null) {
                                                    // 计数+1
                                                    orderItemMeta.setTimes(orderItemMeta.getTimes() + 1);
                                                    text_call_count.setText(String.format(
                                                            activity.getString(R.string.called_count),
                                                            orderItemMeta.getTimes()));
                                                    text_call_count.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                            }
                        }

                    }
                });
    }

}
