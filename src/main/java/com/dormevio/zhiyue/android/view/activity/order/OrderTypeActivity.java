/*
 * Shows the order type categories in a list. The screen starts with an empty adapter, then fetches
 * the types asynchronously through OrderAsyncTask and hands them to OrderTypeAdapter once they
 * arrive. A header progress indicator is visible while the request runs and is hidden when it
 * completes. Errors and empty results are reported as notices and leave the list empty.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;

/**
 * 类目列表页
 */
public class OrderTypeActivity extends FrameActivity {

    /**
     * Launches this screen from any context. No extras are passed, because the types are loaded
     * from the model in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OrderTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_order_type_list);
        super.initSlidingMenu(false);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_type_header_title);
        ListView listView = (ListView) findViewById(R.id.list_type);

        // The adapter starts with an empty list so the ListView shows zero rows until the request
        // finishes. The raw ArrayList is why the unchecked warning is suppressed.
        @SuppressWarnings("unchecked")
        OrderTypeAdapter adapter = new OrderTypeAdapter(new ArrayList(0), (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        listView.setAdapter(adapter);

        OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication())
                .getZhiyueModel());
        task.getTypes(new OrderAsyncTask.GetTypesCallback() {

            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, OrderTypeMetas types) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // There are three outcomes: an exception goes to Notice, a null or empty result
                // shows a generic failure, and only a non-empty result replaces the adapter's
                // list.
                if (ex != null) {
                    Notice.noticeException(getActivity(), ex);
                } else if (types == null || types.size() == 0) {
                    notice(R.string.action_fail);
                } else {
                    adapter.setList(types.getItems());
                }
            }
        });

    }

}
