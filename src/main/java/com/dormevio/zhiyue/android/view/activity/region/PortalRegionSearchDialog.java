/*
 * Opens a full-screen dialog that searches regions by keyword and lists the matches. The model
 * comes from the parent context when the app is a REGION-type sub app with a parent, and otherwise
 * from the application. The search button and every text edit both call search, which replaces the
 * adapter's list with the results or shows a notice on error. Only the button passes fromSearch as
 * true, so an empty result shows the no-region text only after a button search. Picking a row goes
 * through the adapter's own confirm and set-region flow.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;

import java.util.ArrayList;

public class PortalRegionSearchDialog {

	public static void createSearchDialog(final LayoutInflater inflater,
			final ZhiyueApplication application, final Activity activity,
			final MainMeta mainMeta, final String currRegionId) {
		final Dialog dialog = new Dialog(activity, R.style.region_search_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		View view = inflater.inflate(R.layout.dialog_search, null);
		final ZhiyueModel zhiyueModel;
		if (application.getBaseAppParams().appType()
				.equals(AppParams.AppType.REGION)
				&& application.isSubApp()) {
			AppContext parent = application.getAppContext().getParentContext();
			zhiyueModel = parent == null ? application.getZhiyueModel() : parent
					.getZhiyueModel();
		} else {
			zhiyueModel = application.getZhiyueModel();
		}

		final RegionAsyncTask regionAsynTask = new RegionAsyncTask(zhiyueModel);
		// Passing false leaves out the search row, so list positions map straight to region
		// indexes.
		final PortalRegionListAdapter regionListAdapter = new PortalRegionListAdapter(
				new ArrayList<PortalRegion>(), inflater, application,
				activity, mainMeta, false, currRegionId);
		final ListView listView = (ListView) view
				.findViewById(R.id.region_item_list);
		listView.setAdapter(regionListAdapter);
		final EditText keyWordEdit = (EditText) view
				.findViewById(R.id.edit_key_word);
		view.findViewById(R.id.text_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.text_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String keyWord = keyWordEdit.getText().toString();
						search(listView, regionListAdapter, regionAsynTask,
								keyWord, activity, true);
					}
				});

		keyWordEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Searches on each change with fromSearch false, so an empty result while
						// typing keeps the no-region text hidden.
						String keyWord = s.toString();
						search(listView, regionListAdapter, regionAsynTask,
								keyWord, activity, false);
					}
				});

		Window dialogWindow = dialog.getWindow();
		WindowManager windowManager = activity.getWindowManager();
		// The layout's minimum size and the window attributes both take the display size, so the
		// dialog fills the screen.
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
		((RelativeLayout) view.findViewById(R.id.lay_search))
				.setMinimumHeight(display.getHeight());
		((RelativeLayout) view.findViewById(R.id.lay_search))
				.setMinimumWidth(display.getWidth());
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		params.height = display.getHeight();
		params.width = display.getWidth();
		dialogWindow.setAttributes(params);
		dialog.show();
	}

	private static void search(final ListView listView,
			final PortalRegionListAdapter regionListAdapter,
			final RegionAsyncTask regionAsynTask, final String keyWord,
			final Activity activity, final boolean fromSearch) {
		regionAsynTask.searchPortalRegions(keyWord,
				new RegionAsyncTask.PortalRegionSearchCallback() {
					@Override
					public void handle(Exception ex,
							PortalRegions portalRegions, int count, boolean hasMore) {
						// On error the list keeps its previous results.
						if (ex != null) {
							Notice.notice(activity, R.string.region_search_failed);
						} else {
							regionListAdapter.setList(portalRegions.getItems(), fromSearch);
                            regionListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onBegin() {
					}
				});
	}
}
