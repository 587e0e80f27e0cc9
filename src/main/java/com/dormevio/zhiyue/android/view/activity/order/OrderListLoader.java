/*
 * Drives a pull-to-refresh, load-more order list for one order type. The constructor wires the
 * refresh and scroll listeners and starts the first load. Every fetch reports back through a
 * LoaderCallback. That callback forwards data or the error message to the owner's Callback, keeps
 * the result as the paging point and rebuilds the footer. The list view's own loading-more and
 * refreshing flags decide whether a new request may start.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class OrderListLoader {
    final ZhiyueModel zhiyueModel;
    final LoadMoreListView listView;
    final OrderAsyncTask orderAsyncTask;
    final String orderTypeId;
    final Callback callback;
    final View refreshingView;

    /**
     * The last page received, passed to loadMoreDefinedOrders as the point to continue from. It
     * stays null until the first successful load, and the footer is only armed for more after it
     * is set.
     */
    OrderItemMetas lastResult = null;

    public OrderListLoader(final ZhiyueModel zhiyueModel, LoadMoreListView listView, View refreshingView, String orderTypeId, Callback callback) {
        this.zhiyueModel = zhiyueModel;
        this.listView = listView;
        this.refreshingView = refreshingView;
        orderAsyncTask = new OrderAsyncTask(zhiyueModel);
        this.orderTypeId = orderTypeId;
        this.callback = callback;

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a load-more is still running issues no second request; destroy only
                // ends the refresh indicator.
                if (isDataLoading()) {
                    destroy();
                } else {
                    // The footer is reset to no-more before the forced reload, and resetFooter
                    // sets it again from the result's hasMore.
                    OrderListLoader.this.listView.setNoMoreData();
                    reload(true);
                }
            }
        });

        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // nothing
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing
            }
        });
        // The initial load passes forceRemote false, whereas a user pull passes true.
        listView.setNoMoreData();
        reload(false);
    }

    private void resetFooter(boolean hasMore) {
        if (!hasMore) {
            listView.setNoMoreData();
        } else {
            listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public boolean onLoadMore() {
                    // Returns true only when a load-more request is actually issued. It is refused
                    // while another load-more or a refresh is active.
                    if (!isDataLoading() && !isRefreshing()) {
                        orderAsyncTask.loadMoreDefinedOrders(orderTypeId, lastResult, new LoaderCallback());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public void reload(boolean forceRemote) {
        orderAsyncTask.loadNewDefinedOrders(orderTypeId, new LoaderCallback(), forceRemote);
    }

    private boolean isDataLoading() {
        return listView.isLoadingMore();
    }

    private boolean isRefreshing() {
        return listView.isRefreshing();
    }

    private void destoryLoading() {
        if (isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    private void destroy() {
        destoryLoading();
    }

    class LoaderCallback implements OrderAsyncTask.DefinedOrderListCallback {

        @Override
        public void handle(Exception ex, OrderItemMetas result, int inboxItemInserted, boolean hasMore) {
            // Both outcomes end the refresh and hide the refreshing view. Only success updates
            // lastResult and the footer, so after an error the previous paging point and footer
            // stay as they were.
            if (ex != null) {
                callback.onFail(ex.getMessage());
            } else {
                callback.onNewData(result, hasMore);
                lastResult = result;

                resetFooter(hasMore);
            }
            destoryLoading();
            refreshingView.setVisibility(View.GONE);
        }

        @Override
        public void onBegin() {
            refreshingView.setVisibility(View.VISIBLE);
        }

    }

    public static interface Callback {

        void onFail(String message);

        void onNewData(OrderItemMetas result, boolean hasMore);
    }

}
