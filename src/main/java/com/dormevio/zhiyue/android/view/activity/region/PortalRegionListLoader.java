/*
 * Loads pages of regions into a LoadMoreListView and hands each result to the caller's Callback.
 * The constructor wires pull-to-refresh and at once starts a first, non-forced load. Every request
 * gets a new LoaderCallback, which shows the refreshing view when it begins and restores the
 * refresh button when it ends. On success it keeps the result in lastResult, which the next
 * load-more request continues from. A load-more footer is installed only while the last result
 * reported more data.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PortalRegionListLoader {

	View refreshButton;
	final View refreshingView;

	final LoadMoreListView listView;
	final ZhiyueModel zhiyueModel;
	final RegionAsyncTask asyncTask;
	final Callback callback;
	final String appId;

	PortalRegions lastResult = null;

	public PortalRegionListLoader(ZhiyueModel zhiyueModel,
			LoadMoreListView listView, View refreshBtnView,View refreshingView,String appId,
			Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.listView = listView;
		this.refreshButton  = refreshBtnView;
		this.refreshingView = refreshingView;
		this.asyncTask = new RegionAsyncTask(zhiyueModel);
		this.callback = callback;
		this.appId = appId;

		// Pull-to-refresh forces a reload, unless a load-more is running; in that case the refresh
		// indicator is simply completed and no request is started.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isDataLoading()) {
					PortalRegionListLoader.this.listView.setNoMoreData();
					reload(true);
				}else {
					destroy();
				}
			}
		});

		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The footer starts as "no more" until a result reports hasMore.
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
					boolean isLoading = false;

					if (!isDataLoading() && !isRefreshing()) {
						asyncTask.loadMorePortalRegions(appId,lastResult,new LoaderCallback());
						isLoading = true;
					}
					return isLoading;
				}
			});
		}
	}

	public void reload(boolean force) {
		asyncTask.loadNewPortalRegions(appId, new LoaderCallback(), force);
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

	private void destroy(){
		destoryLoading();
	}

	class LoaderCallback implements RegionAsyncTask.PortalRegionListCallback {
		@Override
		public void handle(Exception e, PortalRegions newRegions, int count,
				boolean hasMore) {
			// On error only the message is forwarded, leaving lastResult and the footer as they
			// were; either way the refresh indicator ends and the button returns.
			if (e != null) {
				callback.onFail(e.getMessage());
			} else {
				callback.onNewData(newRegions, hasMore);
				lastResult = newRegions;
				resetFooter(hasMore);
			}

			destoryLoading();
			refreshingView.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBegin() {
			listView.setRefreshing();
			refreshButton.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
		}
	}

	public static interface Callback {
		void onFail(String msg);

		void onNewData(PortalRegions newRegions, boolean hasMore);
	}
}
