/*
 * Lists shops either for a category and tag or for the user's liked shops, loading pages through
 * OrderAsyncTask. Each load, whether the first one, a pull-to-refresh or a load-more, reports to a
 * new LoaderCallback. That callback updates the header progress, the adapter and the footer, and
 * keeps the last result for the next page request. When the shop screen reports a liked shop as no
 * longer liked, onActivityResult removes it from the list locally.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 商户列表：某分类(clip/tag)下的商户，或我收藏的商户(可左滑删除)
 */
public class OrderShopListActivity extends FrameActivity {

    static final String CLIP_ID = "clipId";
    static final String TAG_ID = "tagId";
    static final String IS_LIKED = "isLiked";

    /**
     * Passed to the adapter; onActivityResult acts only on results carrying this code.
     */
    static final int REQUEST_SHOW_SHOP = 1;

    LoadMoreListView listView;
    OrderShopAdapter adapter;
    OrderAsyncTask orderAsyncTask;
    /**
     * The last successful result, which load-more hands to OrderAsyncTask to ask for the following
     * page; it stays null until a load succeeds.
     */
    OrderItemMetas lastResult;

    boolean isLiked;
    String clipId;
    String tagId;

    /** 某分类(及其标签)下的商户；分类为空时为全部商户 */
    public static Intent buildIntent(Context context, String clipId, String tagId) {
        Intent intent = new Intent(context, OrderShopListActivity.class);
        intent.putExtra(CLIP_ID, clipId);
        intent.putExtra(TAG_ID, tagId);
        return intent;
    }

    /** liked 为 true 时是我收藏的商户，否则为全部商户 */
    public static Intent buildIntent(Context context, boolean liked) {
        // Only IS_LIKED is set, so CLIP_ID and TAG_ID read as null in onCreate.
        Intent intent = new Intent(context, OrderShopListActivity.class);
        intent.putExtra(IS_LIKED, liked);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_shop_list);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        // A missing extra reads as false, so intents from the clip/tag builder show a category
        // list.
        isLiked = getIntent().getBooleanExtra(IS_LIKED, false);
        clipId = getIntent().getStringExtra(CLIP_ID);
        tagId = getIntent().getStringExtra(TAG_ID);
        ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();

        TextView title = (TextView) findViewById(R.id.text_header_title);
        if (isLiked) {
            title.setText(R.string.shop_list_liked_title);
        } else {
            // A blank clip id, or a blank name from the lookup, falls back to the all-shops title.
            String clipName = StringUtils.isBlank(clipId) ? null : model.getAppClips().getClipName(clipId);
            title.setText(StringUtils.isBlank(clipName) ? getString(R.string.shop_list_all_title) : clipName);
        }

        orderAsyncTask = new OrderAsyncTask(model);
        listView = (LoadMoreListView) findViewById(R.id.shop_list);
        // The adapter starts empty, and the first reload fills it through LoaderCallback.
        adapter = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), isLiked, false, getLayoutInflater(),
                getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
                (ProgressBar) findViewById(R.id.header_progress), REQUEST_SHOW_SHOP);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh started while a page is being appended is ended at once, so a refresh
                // and a load-more do not run together.
                if (listView.isLoadingMore()) {
                    listView.onRefreshComplete();
                } else {
                    // The footer is cleared before reloading, and resetFooter adds the load-more
                    // footer back if the new result has more pages.
                    listView.setNoMoreData();
                    reload(true);
                }
            }
        });
        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // No load-more footer is shown until a result says more pages exist.
        listView.setNoMoreData();
        // The first load passes remote as false, while pull-to-refresh passes true; what the flag
        // changes is handled inside OrderAsyncTask.
        reload(false);
    }

    private void reload(boolean remote) {
        if (isLiked) {
            orderAsyncTask.loadNewLiked(new LoaderCallback(), remote);
        } else {
            orderAsyncTask.loadNewShops(clipId, tagId, remote, new LoaderCallback());
        }
    }

    private void resetFooter(boolean hasMore) {
        // With no more data, the footer is set to its end state and no load-more listener is
        // installed.
        if (!hasMore) {
            listView.setNoMoreData();
            return;
        }
        listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public boolean onLoadMore() {
                // Returning false reports that no load started, for example while a refresh is
                // running.
                if (listView.isLoadingMore() || listView.isRefreshing()) {
                    return false;
                }
                if (isLiked) {
                    orderAsyncTask.loadMoreLiked(lastResult, new LoaderCallback());
                } else {
                    orderAsyncTask.loadMoreShops(clipId, tagId, lastResult, new LoaderCallback());
                }
                return true;
            }
        });
    }

    /**
     * A new instance is made per request and holds no state of its own; results go into the
     * activity's fields.
     */
    class LoaderCallback implements OrderAsyncTask.DefinedOrderListCallback {
        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            listView.setLoadingData();
        }

        @Override
        public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            if (e != null) {
                // On error the current items stay, and the footer is set to its end state, so
                // load-more stops until a later load succeeds.
                notice(String.format(getString(R.string.shop_list_load_failed), e.getMessage()));
                listView.setNoMoreData();
            } else {
                lastResult = result;
                // A null result or null items shows an empty list.
                adapter.setList(result == null || result.getItems() == null ? new ArrayList<OrderItemMeta>(0)
                        : result.getItems(), hasMore);
                resetFooter(hasMore);
            }
            // The pull-to-refresh state is ended after both success and failure.
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在商户页取消了收藏: 从收藏列表中去掉
        if (requestCode == REQUEST_SHOW_SHOP && isLiked && data != null
                && !OrderPreviewActivityFactory.getIsLikedForResult(data)) {
            String itemId = OrderPreviewActivityFactory.getOrderItemIdForResult(data);
            // Every entry with the returned item id is removed from the list the adapter returns,
            // in place, and the view is then refreshed without a reload.
            for (Iterator<OrderItemMeta> it = adapter.getList().iterator(); it.hasNext(); ) {
                if (StringUtils.equals(it.next().getItemId(), itemId)) {
                    it.remove();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes the list view to
        // ImageWorker.recycleImageViewChilds.
        ImageWorker.recycleImageViewChilds(listView);
    }
}
