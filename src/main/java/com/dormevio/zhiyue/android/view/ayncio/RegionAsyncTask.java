/*
 * Starts background region work against ZhiyueModel: setting the current region, searching, and
 * loading a first or further page of REGION_SIZE regions. All list work goes through ListTask,
 * which records a count while querying and on completion gives the callback the error, the
 * regions, that count and whether the regions carry a next cursor above zero.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 生活圈: 列表(分页), 搜索, 设置当前生活圈
 */
public class RegionAsyncTask {
	static final String REGION_SIZE = "20";

	final ZhiyueModel zhiyueModel;

	public interface PortalRegionCallback {
		void handle(PortalRegion portalRegion);
	}

	public interface PortalRegionListCallback {
		void handle(Exception e, PortalRegions regions, int count, boolean hasMore);

		void onBegin();
	}

	public interface PortalRegionSearchCallback extends PortalRegionListCallback {
	}

	public RegionAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void portalSetRegion(final String regionId, final PortalRegionCallback callback) {
		new AsyncTask<Void, Void, PortalRegion>() {
			@Override
			protected PortalRegion doInBackground(Void... params) {
				try {
					return zhiyueModel.portalSetRegion(regionId);
				} catch (Exception e) {
					// Any failure is swallowed, so the callback gets null both when the call fails
					// and when it returns null.
					return null;
				}
			}

			@Override
			protected void onPostExecute(PortalRegion region) {
				super.onPostExecute(region);
				if (callback != null)
					callback.handle(region);
			}
		}.execute();
	}

	public void searchPortalRegions(final String keyword, final PortalRegionSearchCallback callback) {
		new ListTask(callback) {
			@Override
			protected PortalRegions query() throws Exception {
				return counted(zhiyueModel.searchPortalRegions(keyword));
			}
		}.execute();
	}

	public void loadNewPortalRegions(final String appId, final PortalRegionListCallback callback, final boolean force) {
		new ListTask(callback) {
			@Override
			protected PortalRegions query() throws Exception {
				// Unless force is set, a non-empty cache is returned without a request; a null or
				// empty cache falls back to the first page from the server.
				PortalRegions r = force ? null : zhiyueModel.getCachedPortalRegions();
				if (r == null || r.size() == 0)
					r = zhiyueModel.loadNewPortalRegions(appId, REGION_SIZE);
				return counted(r);
			}
		}.execute();
	}

	public void loadMorePortalRegions(final String appId, final PortalRegions old,
			final PortalRegionListCallback callback) {
		new ListTask(callback) {
			@Override
			protected PortalRegions query() throws Exception {
				// With no earlier list there is nothing to extend, so this loads the first page
				// instead.
				if (old == null)
					return counted(zhiyueModel.loadNewPortalRegions(appId, REGION_SIZE));
				// count takes whatever loadMorePortalRegions returns, and the same old object is
				// handed to the callback, not a new list.
				count = zhiyueModel.loadMorePortalRegions(appId, old, REGION_SIZE);
				return old;
			}
		}.execute();
	}

	abstract class ListTask extends ResultTask<PortalRegions> {
		final PortalRegionListCallback callback;
		/**
		 * Written in query() and read in end(); it stays 0 if query() throws before setting it.
		 */
		int count;

		ListTask(PortalRegionListCallback callback) {
			this.callback = callback;
		}

		PortalRegions counted(PortalRegions r) {
			count = r == null ? 0 : r.size();
			return r;
		}

		@Override
		void begin() {
			if (callback != null)
				callback.onBegin();
		}

		@Override
		void end(Exception e, PortalRegions regions) {
			if (callback != null)
				callback.handle(e, regions, count, regions != null && regions.getLongNext() > 0);
		}
	}
}
