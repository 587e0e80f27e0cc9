/*
 * Shows the user's placed or received orders in a pull-to-refresh list that can page in more.
 * onCreate reads the type extra, sets the title, wires the adapter and listeners, then loads the
 * first page. Every load goes through OrderAsyncTask with a LoaderCallback. On success the
 * callback replaces the adapter's rows with the result's items, keeps the result in lastResult as
 * the anchor for the next page, and sets the footer to load-more or no-more-data. Tapping a row
 * opens the order's detail page for a result, and a RESULT_OK return reloads the list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面
 */
public class OrderPlacedListActivity extends FrameActivity {

	/**
	 * Request code used when a row opens the detail page; onActivityResult does not check it, so
	 * any OK result from a launched activity reloads.
	 */
	static final int REQUEST_SHOW_DETAIL = 0;

	/**
	 * Key into an order's data map whose value is shown as the customer name in received-order
	 * lists.
	 */
	static final String FIELDS_NAME = "name";
	/**
	 * Intent extra key carrying the list type; "0" selects received orders, any other string
	 * selects placed orders.
	 */
	static final String Type = "type";

	LoadMoreListView listView;
	LayoutInflater layoutInflater;
	OrderAsyncTask orderAsyncTask;
	OrderPlacedListAdapter adapter;
	String type;

	/**
	 * Last page returned by the loader, passed to loadMorePlacedOrders as the paging anchor; null
	 * until the first successful load.
	 */
	OrderOrderMetas lastResult = null;

	/**
	 * 启动订单列表的界面跳转
	 * 
	 * @param context
	 * @param type
	 *            用于标识订单列表是查看(我的)下单还是收单. 0表示收单.
	 */
	public static void start(Context context, String type) {
		Intent i = new Intent(context, OrderPlacedListActivity.class);
		i.putExtra(Type, type);
		context.startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Shows the refresh indicator first so LoaderCallback's destoryLoading can close it
			// when the reload finishes.
			listView.setRefreshing();
			reloadOrders();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_placed_list);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		type = getIntent().getStringExtra(Type);	// 来自Activity Intent参数: 标明是下订单还是收订单

		// Set window title
		if (isReceivedOrder(type))		// 根据type来设置标题
			((TextView) findViewById(R.id.text_header_title))
					.setText(getString(R.string.order_received));
		else
			((TextView) findViewById(R.id.text_header_title))
					.setText(getString(R.string.order_placed));

		listView = (LoadMoreListView) findViewById(R.id.list_order);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel());

		// Starts empty; rows arrive only through setList from LoaderCallback.
		adapter = new OrderPlacedListAdapter(new ArrayList<OrderOrderMeta>(0), true, layoutInflater);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull while a load-more is in flight is cancelled by completing the refresh
				// instead of starting a second request.
				if (!isDataLoading()) {		// 如果listView没有正在装载订单信息
					// The footer is set to no-more-data so load-more cannot fire during the
					// reload; resetFooter restores it from the result.
					listView.setNoMoreData();
					reloadOrders();
				} else {
					destoryLoading();
				}
			}
		});
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

		});
		// Same guard as a pull refresh: the footer stays inert until the first result says whether
		// more pages exist.
		listView.setNoMoreData();
		reloadOrders();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases images held by the list's row views.
		ImageWorker.recycleImageViewChilds(listView);
	}

	/**
	 * 根据是否还有更多的订单信息来设置footer view  若还有则设置加载更多进入时自动加载。否则设置为没有更多数据了
	 * @param haveMoreData 是否还有更多的订单信息
	 */
	private void resetFooter(boolean haveMoreData) {
		// With haveMoreData false the footer only shows no-more-data; with true it gets a listener
		// that fetches the page after lastResult.
		if (!haveMoreData)
			listView.setNoMoreData();
		else
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// Returns true only when a request is actually started; it refuses while a
					// load-more or pull refresh is running, so two loads never overlap.
					if (!isDataLoading() && !isRefreshing()) {
						orderAsyncTask.loadMorePlacedOrders(type, lastResult, new LoaderCallback());
						return true;
					}
					return false;
				}
			});
	}

	/**
	 * 重新加载订单信息
	 */
	private void reloadOrders() {
		orderAsyncTask.loadNewPlacedOrders(type, new LoaderCallback());
	}

	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	private void destoryLoading() {
		if (isRefreshing())
			listView.onRefreshComplete();
	}


	/**
	 * Only the exact string "0" counts as received orders; "1" or any other string means placed
	 * orders.
	 */
	public static boolean isReceivedOrder(String type) {
		return StringUtils.equals(type, "0");
	}

	class LoaderCallback implements OrderAsyncTask.PlacedOrderListCallback {
		@Override
		public void onBegin() {		// 初始化显示的视图
			// Header spinner and footer loading state stay visible until handle hides them.
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			listView.setLoadingData();
		}

		@Override
		public void handle(Exception e, OrderOrderMetas result, int newCount, boolean haveMoreData) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// On error the rows and lastResult are left as they were, so a later load-more still
			// uses the previous anchor.
			if (e != null)
				Notice.noticeException(getActivity(), e);
			else {
				// Replaces the adapter's entire contents with this result's items; earlier rows
				// are not kept.
				adapter.setList(result.getItems(), haveMoreData);

				lastResult = result;

				resetFooter(haveMoreData);
			}
			// Runs on both success and error, so a pull-refresh indicator is always closed.
			destoryLoading();
		}
	}

	class OrderPlacedListAdapter extends BaseAdapter {

		private Activity activity;

		/**
		 * Colour for confirmed orders; red below marks orders still waiting.
		 */
		final int green = Color.parseColor("#ff2ECC71");
		final int red = Color.parseColor("#ffE74C3C");

		private List<OrderOrderMeta> orderList = new ArrayList<OrderOrderMeta>();

		private LayoutInflater layoutInflater;
		private boolean haveMoreData;

		public OrderPlacedListAdapter(List<OrderOrderMeta> orderList, boolean haveMoreData,
				LayoutInflater layoutInflater) {
			addListData(orderList);
			this.haveMoreData = haveMoreData;
			this.layoutInflater = layoutInflater;
		}

		public void setList(List<OrderOrderMeta> orderList, boolean haveMoreData) {
			// A fresh list is built, so rows that addListData filters out disappear instead of
			// lingering from the previous page.
			this.orderList = new ArrayList<OrderOrderMeta>();
			addListData(orderList);
			this.haveMoreData = haveMoreData;
			notifyDataSetChanged();
		}

		/**
		 * 只添加当前支持的订单项
		 * @param orderList 要添加的订单信息
		 */
		private void addListData(List<OrderOrderMeta> orderList) {
			// Null entries and orders whose item type is unsupported are dropped; for example
			// three orders, one null and one unsupported, give a count of 1. Each non-null order
			// must have a non-null item.
			for (OrderOrderMeta itemMeta : orderList)	// 只有当前版本支持的订单项才能被添加到列表中
				if (itemMeta != null && OrderTypeMeta.isSupportedType(itemMeta.getItem().getType()))
					this.orderList.add(itemMeta);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; getView reads orderList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderOrderMeta orderOrderMeta = orderList.get(position);
			// Frees images in a recycled row before it is bound to another order.
			ImageWorker.recycleImageViewChilds(convertView);
			// A reused view without a ViewHolder tag is replaced by a freshly inflated row.
			if (convertView == null || (convertView.getTag() == null))
				convertView = createView();
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.setData(orderOrderMeta);
			return convertView;
		}

		class ViewHolder {
			View view;
			TextView name_title;		// 名称标题栏目
			TextView text_name;			// 名字
			TextView text_order_name;	// 订单标题
			TextView text_create_time;	// 创建时间
			TextView text_order_state;	// 订单状态

			public ViewHolder(View view) {
				this.view = view;
				name_title = (TextView) view.findViewById(R.id.name_title);
				text_name = (TextView) view.findViewById(R.id.text_name);
				text_order_name = (TextView) view.findViewById(R.id.text_order_name);
				text_create_time = (TextView) view.findViewById(R.id.text_create_time);
				text_order_state = (TextView) view.findViewById(R.id.text_order_state);
			}

			/**
			 * @param orderOrderMeta 订单实体信息
			 */
			public void setData(final OrderOrderMeta orderOrderMeta) {
				//是否是收单列表
				if (isReceivedOrder(type)) {
					// 显示联系人姓名
					name_title.setText(getString(R.string.order_customer_title));
					// The customer name comes from the order's data map under FIELDS_NAME.
					text_name.setText(orderOrderMeta.getData().get(FIELDS_NAME));
					text_create_time.setText(String.format(
							getString(R.string.order_placed_time),
							DateUtils.format(orderOrderMeta.getCreateTime())));
				} else {
					// 显示店主名称和订单创建时间
					if (orderOrderMeta.getItem() != null && orderOrderMeta.getItem().getOwner() != null) {
						name_title.setText(getString(R.string.order_owner_name_title));
						text_name.setText(orderOrderMeta.getItem().getOwnerName());
					} else {
						// Cleared explicitly because rows are reused and would otherwise show the
						// previous order's owner.
						name_title.setText("");
						text_name.setText("");
					}
					text_create_time.setText(String.format(
							getString(R.string.order_created_time),
							DateUtils.format(orderOrderMeta.getCreateTime())));
				}
				text_order_name.setText(orderOrderMeta.getTitle());	// 设置订单的标题(名称)

				// 使用颜色区分订单已获确认和未获确认
				if (orderOrderMeta.getStatus() == 0) { // 订单待处理
					// Status 0 shows as unconfirmed in red; every other status value shows as
					// confirmed in green.
					text_order_state.setText(getString(R.string.order_state_unconfirm));
					text_order_state.setTextColor(red);
				} else { // 订单已确认
					text_order_state.setText(getString(R.string.order_state_confirmed));
					text_order_state.setTextColor(green);
				}

				// The listener is replaced on every bind so a recycled row opens its current
				// order, not an old one.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String orderId = orderOrderMeta.getOrderId();		// 获取订单Id号
						// Started for a result so a RESULT_OK return reaches onActivityResult and
						// reloads the list.
						OrderPlacedDetailActivity.startForResult(		// 开启订单详情页
								getActivity(), orderId, type, REQUEST_SHOW_DETAIL);
					}
				});
			}
		}

		private View createView() {
			// Inflated without a parent; the ViewHolder is stored as the tag that getView checks
			// before reuse.
			View view = layoutInflater.inflate(R.layout.order_placed_list_item, null);
			ViewHolder vh = new ViewHolder(view);
			view.setTag(vh);
			return view;
		}
	}

}
