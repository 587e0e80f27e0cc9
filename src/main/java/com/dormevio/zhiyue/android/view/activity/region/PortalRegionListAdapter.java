/*
 * Shows a list of regions, with an optional leading "search more" row and a placeholder row when
 * the list is empty. getCount and getItemViewType together decide which row kind sits at each
 * position. getView then builds the header rows or binds a region through ViewHolder. Tapping a
 * region other than the current one opens a confirm dialog, and confirming calls
 * RegionAsyncTask.portalSetRegion. Its callback then either launches a splash for another app id
 * or returns the region to the activity as a JSON result, and finishes the activity.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活圈列表
 */
public class PortalRegionListAdapter extends BaseAdapter {

	/**
	 * Row kind codes returned by getItemViewType; getViewTypeCount returns 3 so the list keeps a
	 * separate recycle pool for each kind.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEAD_EMPTY = 1;
	public static final int TYPE_HEAD_SEARCH = 2;

	private List<PortalRegion> portalRegionList;

	private LayoutInflater layoutInflater;
	private ZhiyueApplication application;
	private Activity activity;
	private MainMeta mainMeta;
	/**
	 * When true, position 0 is the search row and every region row sits one position later than
	 * its list index.
	 */
	private final boolean needSearchItem;
	/**
	 * Id of the region already chosen; its row is drawn checked and gets no click handler.
	 */
	private String currRegionId;
	/** 是否来自搜索的数据 */
	private boolean fromSearch;

	/**
	 * @param needSearchItem
	 *            添加'查找更多'元素
	 */
	public PortalRegionListAdapter(List<PortalRegion> portalRegionList,
			LayoutInflater layoutInflater, ZhiyueApplication application,
			Activity activity, MainMeta mainMeta, boolean needSearchItem,
			String currRegionId) {
		// A null list becomes an empty one so the later size() calls in getCount and
		// getItemViewType never see null.
		this.portalRegionList = portalRegionList;
		if (portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.layoutInflater = layoutInflater;
		this.application = application;
		this.activity = activity;
		this.mainMeta = mainMeta;
		this.needSearchItem = needSearchItem;
		this.currRegionId = currRegionId;
		fromSearch = false;

	}

	/**
	 * The fromSearch flag recorded here decides whether the empty placeholder row shows its
	 * no-region text.
	 */
	public void setList(List<PortalRegion> portalRegionList, boolean fromSearch) {
		this.portalRegionList = portalRegionList;
		if (portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.fromSearch = fromSearch;
		notifyDataSetChanged();
	}

	/**
	 * Only swaps in a fresh empty list and notifies when there is something to remove; the
	 * caller's list object itself is not emptied.
	 */
	public void clear() {
		if (portalRegionList != null && portalRegionList.size() > 0) {
			portalRegionList = new ArrayList<PortalRegion>();
			notifyDataSetChanged();
		}
	}

	public List<PortalRegion> getList() {
		return this.portalRegionList;
	}

	/**
	 * Example: 3 regions with needSearchItem give 4 rows (search row plus 3), and without it 3
	 * rows; an empty list gives 1 placeholder row either way, because no search row is shown then.
	 */
	public int getCount() {
		int count;
		if (portalRegionList.size() == 0) {
			count = 1;
		} else {
			if(needSearchItem){
				count = portalRegionList.size() + 1;
			}else{
				count = portalRegionList.size();
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position){
		// The empty check comes first, so an empty list shows only the placeholder even when
		// needSearchItem is set.
		if (position == 0 && (portalRegionList == null || portalRegionList.size() == 0)){
			// 空时的第一项，即空项
			return TYPE_HEAD_EMPTY;
		} else if (position == 0 && needSearchItem) {
			// 有数据时的第一项，即查找更多操作
			return TYPE_HEAD_SEARCH;
		} else {
			// 其余为普通生活圈项
			return TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		// 类型
		int curType = getItemViewType(i);
		PortalRegion portalRegionItem;
		switch (curType) {
			case TYPE_HEAD_EMPTY:
				// 返回空的项
				view = layoutInflater.inflate(R.layout.region_empty_item, null);
				if (fromSearch) {
					view.findViewById(R.id.no_region_text).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.no_region_text).setVisibility(View.INVISIBLE);
				}
                break;
			case TYPE_HEAD_SEARCH:
				view = layoutInflater.inflate(R.layout.region_search_item, null);
				if(view != null){
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PortalRegionSearchDialog.createSearchDialog(layoutInflater, application,activity,mainMeta,currRegionId);
						}
					});
				}
				break;
			default:
				// Skips the search row: with needSearchItem, position 1 maps to list index 0.
				if(needSearchItem){
					i--;
				}

				portalRegionItem = portalRegionList.get(i);
				// Reuses the recycled view only when it carries a ViewHolder tag, which only
				// createView sets.
				if (view == null || !(view.getTag() instanceof ViewHolder)) {
					// 创建界面
					view = createView();
				}
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				viewHolder.setData(portalRegionItem);
				break;
		}

		return view;
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void onPause() {
	}

	private View createView() {
		View view = layoutInflater.inflate(R.layout.region_list_item, null);
		view.setTag(new ViewHolder(view));
		return view;
	}

	/**
	 * Caches a region row's child views, and binds a region to them along with the row's click
	 * behaviour.
	 */
	class ViewHolder {
		View view;
		TextView name;
		View layItem;
		ImageView imageChecked;

		public ViewHolder(View view) {
			this.view = view;
			this.name = (TextView) view.findViewById(R.id.text_name);
			this.layItem = view.findViewById(R.id.move_area);
			this.imageChecked = (ImageView) view
					.findViewById(R.id.image_checked);
		}

		public void setData(final PortalRegion item) {
			name.setText(item.getName());
			// Runs after the set-region request ends; the same callback serves all three confirm
			// dialogs below.
			final RegionAsyncTask.PortalRegionCallback actionCallBack = new RegionAsyncTask.PortalRegionCallback(){
				@Override
				public void handle(PortalRegion portalRegion) {
					if (portalRegion == null) {
						Notice.notice(activity, R.string.set_region_failed);
					} else {

						// A REGION-type app whose chosen region belongs to another app id stores
						// that id as the sub app id and starts the splash for it. It then sets
						// result code 10, and if the app is currently a sub app, also terminates
						// and finishes its context.
						boolean needSwitchApp = application.getBaseAppParams().appType().equals(AppParams.AppType.REGION);
						if (needSwitchApp
								&& !StringUtils.equals(application.getAppId(), portalRegion.getAppId())) {
							application.getUserSettings().setSubAppid(portalRegion.getAppId());
							AppContext appContext = application.getAppContext();
							boolean isSub = application.isSubApp();

							SquareSplashActivityFactory.start(activity, portalRegion.getAppId());
							activity.setResult(10);
							if (isSub) {
								appContext.onTerminate();
								appContext.finish();
							}
						} else {
							// Same app: the region goes back as JSON under PORTAL_REGION; if
							// serializing fails, the extra is an empty string.
							Intent intent = new Intent();
							String value = "";
							try {
								value = JsonWriter.writeValue(portalRegion);
							} catch (JsonFormaterException e) {
								e.printStackTrace();
							}
							intent.putExtra("PORTAL_REGION", value);

							activity.setResult(Activity.RESULT_OK, intent);
							application.setRegionChanged(true);

							// Reloads clips remote-first. The callback ignores the outcome and any
							// exception is swallowed, so the activity still finishes.
							try {
								new AppClipsLoader(application.getZhiyueModel(),
										ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, application.isNav(),
										application.isFixNav(), true).setCallback(
										new AppClipsLoader.Callback() {
											@Override
											public void handle(Exception e,
																			 ClipMetaList clipMetaList) {
											}
										}).execute();
							} catch (Exception e) {
							}
						}

						// Reached on every non-null result, after either branch above.
						activity.finish();
					}
				}
			};


			// Clearing the listener matters because a recycled row may still hold the handler set
			// for another region.
			if (StringUtils.equals(currRegionId, item.getId())) {
				layItem.setOnClickListener(null);
				name.setTextColor(activity.getResources().getColor(
						R.color.iOS7_d));
				imageChecked.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(activity.getResources().getColor(
						R.color.font_black));
				imageChecked.setVisibility(View.GONE);
				layItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows whose region has a blank app id do nothing when tapped.
						if (!StringUtils.isBlank(item.getAppId())) {
							// A sub app whose base type is not PORTAL, or whose params have
							// regions disabled, sends the request through the parent context's
							// model when a parent exists.
							if (application.isSubApp()
									&&
								 (! application.getBaseAppParams().appType()
											.equals(AppParams.AppType.PORTAL) ||
										 !application.getAppParams().isRegionEnabled())) {

								// Same app id: the prompt names the region; a different app id
								// gets the app-change warning instead.
								if (StringUtils.equals(
										application.getAppId(),
										item.getAppId())) {
									AppContext parent = application
											.getAppContext().getParentContext();
									ZhiyueModel zhiyueModel;
									if (parent == null) {
										zhiyueModel = application.getZhiyueModel();
									} else {
										zhiyueModel = parent.getZhiyueModel();
									}
									final RegionAsyncTask asyncTask = new RegionAsyncTask(
											zhiyueModel);
									CuttDialog
											.createConfirmDialog(
													activity,
													layoutInflater,
													activity.getString(R.string.region_confirm_title),
													String.format(
															activity.getString(R.string.region_confirm),
															item.getName()),
													activity.getString(R.string.region_confirm_btn),
													true,
													new CuttDialog.ConfirmCallback() {
														@Override
														public void onClick(View view) {
															asyncTask.portalSetRegion(item.getId(), actionCallBack);
														}
													});
								} else {

									AppContext parent = application
											.getAppContext().getParentContext();
									ZhiyueModel zhiyueModel = parent == null ? application
											.getZhiyueModel() : parent
											.getZhiyueModel();
									final RegionAsyncTask asyncTask = new RegionAsyncTask(
											zhiyueModel);
									CuttDialog.createConfirmDialog(activity, layoutInflater,
											activity.getString(R.string.region_confirm_title),
											activity.getString(R.string.region_app_change_confirm),
											activity.getString(R.string.region_confirm_btn),
											true, new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View view) {
											asyncTask.portalSetRegion(item.getId(), actionCallBack);
										}
									});
								}
							} else {
								// All other cases use the application's own model and the prompt
								// that names the region.
								final RegionAsyncTask asyncTask = new RegionAsyncTask(
										application.getZhiyueModel());
								CuttDialog
										.createConfirmDialog(
												activity,
												layoutInflater,
												activity.getString(R.string.region_confirm_title),
												String.format(
														activity.getString(R.string.region_confirm),
														item.getName()),
												activity.getString(R.string.region_confirm_btn), true,
												new CuttDialog.ConfirmCallback() {
													@Override
													public void onClick(View view) {
														asyncTask.portalSetRegion(item.getId(),actionCallBack);
													}
												});
							}
						}
					}
				});
			}
		}
	}

}
