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

	public interface PortalRegionSearchCallback {
		void handle(Exception e, PortalRegions regions, int count, boolean hasMore);

		void onBegin();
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
		new ListTask() {
			@Override
			PortalRegions query() throws Exception {
				PortalRegions r = zhiyueModel.searchPortalRegions(keyword);
				count = r == null ? 0 : r.size();
				return r;
			}

			@Override
			void begin() {
				if (callback != null)
					callback.onBegin();
			}

			@Override
			void end(Exception e, PortalRegions regions, int count, boolean hasMore) {
				if (callback != null)
					callback.handle(e, regions, count, hasMore);
			}
		}.execute();
	}

	public void loadNewPortalRegions(final String appId, final PortalRegionListCallback callback, final boolean force) {
		new ListTask() {
			@Override
			PortalRegions query() throws Exception {
				PortalRegions r = force ? null : zhiyueModel.getCachedPortalRegions();
				if (r == null || r.size() == 0)
					r = zhiyueModel.loadNewPortalRegions(appId, REGION_SIZE);
				count = r == null ? 0 : r.size();
				return r;
			}

			@Override
			void begin() {
				if (callback != null)
					callback.onBegin();
			}

			@Override
			void end(Exception e, PortalRegions regions, int count, boolean hasMore) {
				if (callback != null)
					callback.handle(e, regions, count, hasMore);
			}
		}.execute();
	}

	public void loadMorePortalRegions(final String appId, final PortalRegions old,
			final PortalRegionListCallback callback) {
		new ListTask() {
			@Override
			PortalRegions query() throws Exception {
				if (old == null) {
					PortalRegions r = zhiyueModel.loadNewPortalRegions(appId, REGION_SIZE);
					count = r == null ? 0 : r.size();
					return r;
				}
				count = zhiyueModel.loadMorePortalRegions(appId, old, REGION_SIZE);
				return old;
			}

			@Override
			void begin() {
				if (callback != null)
					callback.onBegin();
			}

			@Override
			void end(Exception e, PortalRegions regions, int count, boolean hasMore) {
				if (callback != null)
					callback.handle(e, regions, count, hasMore);
			}
		}.execute();
	}

	abstract class ListTask extends AsyncTask<Void, Void, PortalRegions> {
		Exception e;
		int count;

		abstract PortalRegions query() throws Exception;

		abstract void begin();

		abstract void end(Exception e, PortalRegions regions, int count, boolean hasMore);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			begin();
		}

		@Override
		protected PortalRegions doInBackground(Void... params) {
			try {
				return query();
			} catch (Exception ex) {
				e = ex;
				return null;
			}
		}

		@Override
		protected void onPostExecute(PortalRegions result) {
			super.onPostExecute(result);
			end(e, result, count, result != null && result.getLongNext() > 0);
		}
	}
}
