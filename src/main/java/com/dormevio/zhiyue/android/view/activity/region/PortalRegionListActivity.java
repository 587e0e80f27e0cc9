/*
 * Shows a paged list of regions for this app, or for its parent app when running inside a sub-app,
 * with the user's current region marked. PortalRegionListLoader fetches the pages and reports each
 * one through its callback, which replaces the adapter's list. The header button is reused as a
 * refresh that forces a reload. A load failure shows a notice with the loader's message appended.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

/**
 * 生活圈列表: 分页、下拉刷新、当前生活圈打勾，选择后确认设置；首行为查找
 */
public class PortalRegionListActivity extends FrameActivity {
    /**
     * Both fields are set in onCreate. The refresh listener reads loader, which is assigned after
     * the listener is attached, so a click only works once onCreate has returned.
     */
    PortalRegionListAdapter adapter;
    PortalRegionListLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portal_region_list);
        initSlidingMenu();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.region_list_title);

        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        // 子应用里列的是父应用的生活圈
        AppContext parent = application.getAppContext().getParentContext();
        // The model and app id must come from the same context, so the user, region and loader all
        // refer to one app.
        ZhiyueModel zhiyueModel = parent == null ? application.getZhiyueModel() : parent.getZhiyueModel();
        String appId = parent == null ? application.getAppId() : parent.getAppParams().getAppId();
        User user = zhiyueModel.getUser();
        // Null when the user has no region. This id is handed to the adapter to mark the current
        // row.
        String currRegionId = user.getRegion() == null ? null : user.getRegion().getId();

        LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.region_list);
        adapter = new PortalRegionListAdapter(null, getLayoutInflater(), application, this, null, true, currRegionId);
        listView.setAdapter(adapter);

        Button refresh = (Button) findViewById(R.id.header_more);
        refresh.setText(R.string.region_list_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.reload(true);
            }
        });
        loader = new PortalRegionListLoader(zhiyueModel, listView, refresh, findViewById(R.id.header_progress), appId,
                new PortalRegionListLoader.Callback() {
                    @Override
                    public void onFail(String msg) {
                        notice(getString(R.string.region_list_load_failed) + msg);
                    }

                    @Override
                    public void onNewData(PortalRegions newRegions, boolean hasMore) {
                        // The adapter list is set from the page's items, or to null when the
                        // loader delivers no regions object.
                        adapter.setList(newRegions == null ? null : newRegions.getItems(), false);
                    }
                });
    }
}
