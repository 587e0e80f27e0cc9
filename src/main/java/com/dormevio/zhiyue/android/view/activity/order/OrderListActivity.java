/*
 * Lists the orders of one order type and opens create or preview screens for them. start passes
 * the type id and name, and onCreate uses them to fill the headers. It also wires the action area
 * to the create screen and builds an OrderListLoader that pushes each page into OrderListAdapter
 * through its callback. Both child screens are started for result, and any RESULT_OK brought back
 * to onActivityResult reloads the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FrameActivity {

	static final String OrderTypeId = "orderTypeId";
	static final String OrderTypeName = "orderTypeName";
	/**
	 * Request codes for the create and preview screens; onActivityResult treats both alike and
	 * checks only resultCode.
	 */
	static final int REQUEST_CREATE = 0;
	static final int REQUEST_LIST = 1;
	public static void start(Context context, String orderTypeId, String orderTypeName) {
		Intent intent = new Intent(context, OrderListActivity.class);
		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(OrderTypeName, orderTypeName);
		context.startActivity(intent);
	}
	LoadMoreListView listView;
	OrderListAdapter adapter;

	OrderListLoader orderListLoader;

	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult ( requestCode, resultCode, data );
		// Any successful child result shows the refresh indicator and reloads the list from the
		// start.
		if ( resultCode == RESULT_OK ) {
			listView.setRefreshing ();
			orderListLoader.reload(true);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_order_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		
		final String orderTypeId = getIntent().getStringExtra(OrderTypeId);
		final String orderTypeName = getIntent().getStringExtra(OrderTypeName);
		listView = (LoadMoreListView) findViewById(R.id.list_order);
		TextView textHeaderTitle = (TextView) findViewById(R.id.text_header_title);
		// Header texts come from formatting string resources with the type name or the shop label.
		textHeaderTitle.setText(String.format(getString(R.string.shop_type_format), orderTypeName));
		TextView textActionName = (TextView) findViewById(R.id.text_action_name);
		textActionName.setText(String.format(getString(R.string.order_create_order), getString(R.string.shop)));
		TextView textListTitle = (TextView) findViewById(R.id.text_list_title);
		textListTitle.setText(String.format(getString(R.string.order_list_title), getString(R.string.shop)));

		( (RelativeLayout) findViewById ( R.id.lay_action_area ) ).setOnClickListener ( new View.OnClickListener () {
			
			@Override
			public void onClick ( View v )
			{
				// Passes no order id, together with this type and REQUEST_CREATE, so a successful
				// return triggers a reload.
				OrderDetailEditActivity.start(getActivity(), null, orderTypeId, orderTypeName, REQUEST_CREATE);
			}
		} );
		// Starts with an empty list so getCount works before the loader delivers data.
		adapter = new OrderListAdapter(new ArrayList<OrderItemMeta>(0), orderTypeId, orderTypeName, getLayoutInflater(), getActivity());
		listView.setAdapter(adapter);
		ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		orderListLoader = new OrderListLoader(model, listView, findViewById(R.id.header_progress), orderTypeId, new OrderListLoader.Callback() {

			@Override
			public void onNewData(OrderItemMetas result, boolean hasMore) {
				List<OrderItemMeta> items = result.getItems();
				if (items == null || items.size() == 0) {
					adapter.setList(new ArrayList<OrderItemMeta>(0));
					return;
				}
				adapter.setList(result.getItems());
			}

			@Override
			public void onFail(String message) {
				// On failure the current list is kept and the loader's message is shown to the
				// user.
				notice("获取订单失败:" + message);
			}
		});
	}
	
	/**
	 * Holds the current orders as a raw List and binds each one to a row; the type id and name are
	 * kept for the preview launch.
	 */
	class OrderListAdapter extends BaseAdapter {
		private List itemList;
		private String orderTypeId;
		private String orderTypeName;
		private LayoutInflater layoutInflater;
		private Activity activity;
		
		/**
		 * Adds to whichever list setList last installed, then redraws.
		 */
		public void append(List results) {
			itemList.addAll(results);
			notifyDataSetChanged();
		}

		public void setList(List itemList) {
			this.itemList = itemList;
			notifyDataSetChanged();
		}
		
		public List getList() {
			return itemList;
		}
		
		public OrderListAdapter(List itemList, String orderTypeId, String orderTypeName, LayoutInflater layoutInflater, Activity activity) {
			this.itemList = itemList;
			this.orderTypeId = orderTypeId;
			this.orderTypeName = orderTypeName;
			this.layoutInflater = layoutInflater;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Rows map to orders by position in itemList.
			final OrderItemMeta orderItemMeta = (OrderItemMeta) itemList.get(i);
			// Releases bitmaps in the reused row before rebinding, so the old row's images are not
			// kept.
			ImageWorker.recycleImageViewChilds(view);
			// Inflates a fresh row when none is reused or the reused row carries no ViewHolder
			// tag.
			if (view == null || view.getTag() == null) {
				view = createView();
			}
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.setData(orderItemMeta);
			return view;
		}

		private View createView() {
			View contentView = layoutInflater.inflate(R.layout.vip_order_list_item, null); 
			ViewHolder viewHolder = new ViewHolder(contentView);
			contentView.setTag(viewHolder);
			return contentView;
		}
		
		class ViewHolder {
			View view;
			TextView textOrderName;
			TextView text_create_time;
			TextView text_modify_time;
			
			public ViewHolder(View view) {
				this.view = view;
				textOrderName = (TextView) view.findViewById(R.id.text_order_name);
				text_create_time = (TextView) view.findViewById(R.id.text_create_time);
				text_modify_time = (TextView) view.findViewById(R.id.text_modify_time);
			}
			
			public void setData(final OrderItemMeta orderItemMeta) {
				textOrderName.setText(orderItemMeta.getTitle());
				text_create_time.setText(String.format(activity.getString(R.string.order_created_time), DateUtils.format(orderItemMeta.getCreateTime())));
				// An update time of 0 means the order was never modified, so a fixed label
				// replaces the formatted date.
				if (0 != orderItemMeta.getUpdateTime()) {
					text_modify_time.setText(String.format(activity.getString(R.string.order_modified_time), DateUtils.format(orderItemMeta.getUpdateTime())));
				} else {
					text_modify_time.setText(activity.getString(R.string.order_do_not_modify_time));
				}
				// The click listener is replaced on each bind, so it always opens the order the
				// row currently shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String orderId = orderItemMeta.getItemId();
						// Opens the preview through the factory with REQUEST_LIST, so a RESULT_OK
						// from it reloads this list.
						OrderPreviewActivityFactory.startForList ( getActivity (), orderTypeId, orderTypeName, orderId, REQUEST_LIST );
					}
				});
			}
		}

	}
}
