/*
 * Shows a list of order categories fetched in the background and, when one is tapped, opens the
 * detail editor for that category or passes it to a version check. Callers either start it plainly
 * or start it for a result with a clip id and a tag id. The clip id, read once in onCreate,
 * decides which form of the editor launch is used. The adapter begins empty and is filled by the
 * fetch callback through setList. When the editor returns RESULT_OK for REQUEST_CREATE_ORDER, this
 * screen passes RESULT_OK to its own caller and closes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class OrderPublishActivity extends FrameActivity {

    /**
     * Intent extra keys shared by the start methods, onCreate and the row click handler, so reads
     * and writes must use these same constants.
     */
    static final String OrderClipId = "orderClipId";
    static final String OrderTagId = "orderTagId";
    /**
     * Request code for the editor launch made when a clip id is present; onActivityResult checks
     * it to close this screen after a successful create.
     */
    static final int REQUEST_CREATE_ORDER = 1;

    /**
     * Read from the intent in onCreate; when it is null or blank, a row click launches the editor
     * with request code 0, whose result this screen does not act on.
     */
    String orderClipId;
    String orderTagId;

    /**
     * Launches without extras, so orderClipId is null and the plain editor path is used; because
     * startActivity is used, no result reaches the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OrderPublishActivity.class);
        context.startActivity(intent);
    }

    /**
     * Launches for a result with both extras; a null tag id is stored as an empty string, so this
     * path gives the screen a non-null tag id.
     */
    public static void start(Activity context, String orderClipId, String orderTagId, int requestCode) {
        Intent intent = new Intent(context, OrderPublishActivity.class);
        intent.putExtra(OrderClipId, orderClipId);
        intent.putExtra(OrderTagId, orderTagId == null ? "" : orderTagId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_order);

        super.initSlidingMenu(false);
        orderClipId = getIntent().getStringExtra(OrderClipId);

        ListView listType = (ListView) findViewById(R.id.list_type);

        // Starts with an empty list, so getCount returns 0 until the fetch completes and setList
        // swaps in the data.
        final OrderTypeAdapter adapter = new OrderTypeAdapter(new ArrayList(0), getLayoutInflater(),
                getActivity());
        listType.setAdapter(adapter);

        OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                .getZhiyueModel());
        // onBegin shows the header spinner and handle hides it before checking the outcome, so the
        // spinner is hidden after a failure as well as after success.
        task.getTypes(new OrderAsyncTask.GetTypesCallback() {

            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);

            }

            @Override
            public void handle(Exception exception, OrderTypeMetas types) {
                OrderPublishActivity.this.findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (exception != null) {
                    Notice.noticeException(getActivity(), exception);
                } else if (types == null || types.size() == 0) {
                    notice("获取分类失败");
                } else {
                    adapter.setList(types.getItems());
                }
            }

        });
    }

    /**
     * Adapter over the fetched categories; the item id is simply the position.
     */
    class OrderTypeAdapter extends BaseAdapter {
        private List<OrderTypeMeta> typeList;
        private LayoutInflater layoutInflater;
        private Activity context;

        /**
         * Replaces the backing list with the given one, without copying it, and makes the ListView
         * redraw.
         */
        public void setList(List<OrderTypeMeta> items) {
            this.typeList = items;
            notifyDataSetChanged();
        }

        public OrderTypeAdapter(List<OrderTypeMeta> items, LayoutInflater layoutInflater, Activity context) {
            this.typeList = items;
            this.layoutInflater = layoutInflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderTypeMeta orderTypeMeta = (OrderTypeMeta) getItem(position);

            ImageWorker.recycleImageViewChilds(convertView);

            // A row is reused only if it carries the ViewHolder tag that createView sets;
            // otherwise a fresh row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = createView();
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(orderTypeMeta);
            return convertView;
        }

        private View createView() {
            View convertView = layoutInflater.inflate(R.layout.link_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            return convertView;
        }

        /**
         * 分类列表项的viewholder
         ***/
        class ViewHolder {
            View view;
            TextView text_type_name;

            public ViewHolder(View view) {
                this.view = view;
                text_type_name = (TextView) this.view.findViewById(R.id.text_type_name);

            }

            public void setData(final OrderTypeMeta orderTypeMeta) {
                text_type_name.setText(orderTypeMeta.getName());

                // The listener is replaced on each bind, so a recycled row acts for the category
                // it now shows.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With a clip id, reservation and product categories open the editor with
                        // the clip id, the tag id from this screen's intent and
                        // REQUEST_CREATE_ORDER; any other category id goes to
                        // VersionChecker.checkOrderType instead.
                        if (StringUtils.isNotBlank(orderClipId)) {
                            if (orderTypeMeta.getId().equals(OrderTypeMeta.RESERVATION)) {
                                // 跳转到详情填写页面
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(),
                                        orderTypeMeta.getName(), orderClipId, getIntent()
                                                .getStringExtra(OrderTagId), REQUEST_CREATE_ORDER);
                            } else if (orderTypeMeta.getId().equals(OrderTypeMeta.PRODUCT)) {
                                // 跳转到详情填写页面
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(),
                                        orderTypeMeta.getName(), orderClipId, getIntent()
                                                .getStringExtra(OrderTagId), REQUEST_CREATE_ORDER);
                            } else {
                                VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
                            }
                        } else {
                            // Without a clip id, the same two categories open the shorter editor
                            // form with request code 0; other ids again go to the version check.
                            if (orderTypeMeta.getId().equals(OrderTypeMeta.RESERVATION)) {
                                // 跳转到详情填写页面
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(),
                                        orderTypeMeta.getName(), 0);
                            } else if (orderTypeMeta.getId().equals(OrderTypeMeta.PRODUCT)) {
                                // 跳转到详情填写页面
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(),
                                        orderTypeMeta.getName(), 0);
                            } else {
                                VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
                            }
                        }

                    }
                });

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CREATE_ORDER closes this screen; a cancel or any
        // other request code leaves it open for another pick.
        if (requestCode == REQUEST_CREATE_ORDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
