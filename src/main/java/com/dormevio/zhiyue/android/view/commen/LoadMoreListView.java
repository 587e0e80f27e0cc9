/*
 * Adds a load-more footer to the pull-to-refresh list: tapping it or reaching the last item calls
 * the listener given to setMore, and the footer shows its loading look only when that listener
 * says a load began. setMore, setNoMoreData and setLoadingData switch between the footer's three
 * states, and the owner must call setMore or setNoMoreData when a load ends to clear the loading
 * state.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新的列表, 底部有"加载更多": 滚到底或点它时调用 OnLoadMoreListener
 */
public class LoadMoreListView extends PullToRefreshListView {

    public interface ScrollListener extends AbsListView.OnScrollListener {
    }

    public interface OnLoadMoreListener {
        /** 开始加载时返回 true */
        boolean onLoadMore();
    }

    View footer;
    View progress;
    TextView text;
    OnLoadMoreListener loadMoreListener;
    boolean loadingMore;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View wrapper = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, getRefreshableView(), false);
        footer = wrapper.findViewById(R.id.load_more_footer);
        progress = wrapper.findViewById(R.id.load_more_progress);
        text = (TextView) wrapper.findViewById(R.id.load_more_text);
        // Added as a non-selectable footer with no data item; later only the inner footer view is
        // hidden, the wrapper stays in the list.
        getRefreshableView().addFooterView(wrapper, null, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        // Starts hidden until the owner reports that more data exists.
        setNoMoreData();
    }

    /** 还有更多数据: 显示"加载更多" */
    public void setMore(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // Clears the loading flag, so a finished page re-arms the footer.
        loadingMore = false;
        progress.setVisibility(View.GONE);
        text.setText(R.string.utils_load_more);
        footer.setVisibility(View.VISIBLE);
    }

    public void setNoMoreData() {
        loadMoreListener = null;
        loadingMore = false;
        footer.setVisibility(View.GONE);
    }

    public void setLoadingData() {
        loadingMore = true;
        progress.setVisibility(View.VISIBLE);
        text.setText(R.string.utils_loading_more);
        footer.setVisibility(View.VISIBLE);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    void loadMore() {
        // Ignored with no listener or while already loading, so repeated last-item events start
        // one load.
        if (loadMoreListener != null && !loadingMore && loadMoreListener.onLoadMore()) {
            setLoadingData();
        }
    }
}
