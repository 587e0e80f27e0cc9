/*
 * Keeps one paged result T and shows its items E in a LoadMoreListView: a pull-to-refresh or
 * refresh() fetches page "0", and the footer's load-more fetches from the cursor next(data) and
 * merges that page onto the current data. After each load, show() reads the cursor again to decide
 * whether the footer offers more.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * 分页列表 T(条目 E)的适配器: 下拉刷新取第一页, "加载更多"取 next 之后的一页接在后面
 */
public abstract class LoadMoreAdapter<T, E> extends BaseAdapter {

    protected final Activity activity;
    protected final LoadMoreListView listView;
    final View progress;
    public T data;
    protected boolean loading;
    /**
     * Bumped by each first-page load; a callback whose captured generation differs is stale and is
     * dropped, so a slow load-more cannot land on top of a newer refresh.
     */
    int generation;

    /**
     * @param progress
     *            加载时显示, 可为 null
     */
    public LoadMoreAdapter(Activity activity, LoadMoreListView listView, View progress) {
        this.activity = activity;
        this.listView = listView;
        this.progress = progress;
        listView.setAdapter(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
    }

    /** 后台取一页; 第一页时 next 为 "0" */
    protected abstract T fetch(boolean isNew, String next) throws Exception;

    protected abstract String next(T data);

    protected abstract List<E> items(T data);

    /** 列表刷新后更新其余的显示(空列表提示等) */
    protected abstract void showStatus(boolean more);

    /** 把下一页 page 接在 data 后面 */
    protected T merge(T data, T page) {
        // Copies the old items to the front of the page's list and keeps the page, so the page's
        // next cursor becomes current; e.g. old [a, b] and page [c] give [a, b, c]. items() must
        // return a modifiable list.
        items(page).addAll(0, items(data));
        return page;
    }

    public void refresh() {
        load(true);
    }

    public void load(final boolean isNew) {
        if (isNew)
            generation++;
        final int loadGeneration = generation;
        final String next = isNew || data == null ? "0" : next(data);
        loading = true;
        new GenericAsyncTask<T>() {
            @Override
            protected void query(GenericAsyncTask<T>.Result result) throws Exception {
                result.result = fetch(isNew, next);
            }
        }.setCallback(new GenericAsyncTask.Callback<T>() {
            @Override
            public void onBegin() {
                if (progress != null)
                    progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, T result, int count) {
                // Also skips all view work once the activity is finishing.
                if (loadGeneration != generation || activity.isFinishing())
                    return;
                loading = false;
                if (progress != null)
                    progress.setVisibility(View.GONE);
                if (listView.isRefreshing())
                    listView.onRefreshComplete();
                // On failure the old data stays and show() still runs, clearing the loading look.
                if (e != null || result == null)
                    Notice.noticeException(activity, e);
                else
                    data = isNew || data == null ? result : merge(data, result);
                show();
            }
        }).execute();
    }

    public void show() {
        notifyDataSetChanged();
        long more = -1;
        try {
            // Missing data, a null cursor or a non-numeric one all leave -1; e.g. "40" means more,
            // "0" means the end.
            more = data == null ? -1 : Long.parseLong(next(data));
        } catch (NumberFormatException e) {
        }
        showStatus(more > 0);
        if (more > 0) {
            listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public boolean onLoadMore() {
                    // Returning false while a load or refresh runs keeps the footer from switching
                    // to its loading look.
                    if (loading || listView.isRefreshing())
                        return false;
                    load(false);
                    return true;
                }
            });
        } else {
            listView.setNoMoreData();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : items(data).size();
    }

    @Override
    public Object getItem(int position) {
        return items(data).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
