/*
 * Shows a confirmation page for placing an order and submits it. startForResult does not put the
 * product map and field list into the intent; it registers both with the ZhiyueBundle singleton
 * and passes only their long ids. onCreate looks those ids up, lists each cart product with
 * totals, and builds the buyer form, prefilled from locally saved data for a non-anonymous user.
 * Confirm checks the form, then doPlace sends product id to count through OrderAsyncTask. On
 * success the activity sets RESULT_OK and finishes; onDestroy frees the bundle entries only when
 * the activity is finishing.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderProductPlaceConfirmActivity extends FrameActivity {

	// 传入的Activity信息
	static final String ITEM_ID = "ITEM_ID";
	static final String ITEM_REV = "ITEM_REV";
	static final String ITEM_NAME = "ITEM_NAME";
	static final String OWNER_NAME = "OWNER_NAME";
	static final String PRODUCT_LIST = "PRODUCT_LIST";
	static final String ORDER_FIELD = "ORDER_FIELD";
	static final String USER_INFO = "USER_INFO";

	/**
	 * The caller receives the outcome in onActivityResult under requestCode; RESULT_OK is set only
	 * after the order has been placed successfully.
	 */
	static public void startForResult(Activity activity, String itemId, String rev,
			String itemName, String ownerName,
			List<OrderFieldMeta> fieldMetaList,
			TreeMap<String, OrderPreviewProductView.ShopCartItem> productInfo,
			int requestCode) {
		Intent intent = new Intent(activity, OrderProductPlaceConfirmActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ITEM_REV, rev);
		intent.putExtra(ITEM_NAME, itemName);
		intent.putExtra(OWNER_NAME, ownerName);
		long fieldMetaListId = ZhiyueBundle.getInstance().put(fieldMetaList);
		intent.putExtra(ORDER_FIELD, fieldMetaListId);
		long productInfoId = ZhiyueBundle.getInstance().put(productInfo);
		intent.putExtra(PRODUCT_LIST, productInfoId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_product_place_confirm);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		((TextView) findViewById(R.id.owner_name_value))
				.setText(getIntent().getStringExtra(OWNER_NAME));
		((TextView) findViewById(R.id.text_order_name)).setText(getIntent().getStringExtra(
				ITEM_NAME));
		((TextView) findViewById(R.id.text_create_time)).setText(String.format(
				getString(R.string.order_place_time), DateUtils.format(System.currentTimeMillis())));
		// A missing extra gives id 0. If the bundle holds nothing for the id, the check below
		// finishes the activity before any product rows are filled or listeners attached.
		long productInfoId = getIntent().getLongExtra(PRODUCT_LIST, 0);
		@SuppressWarnings("unchecked")
		Map<String, OrderPreviewProductView.ShopCartItem> productInfo = (Map<String, OrderPreviewProductView.ShopCartItem>) ZhiyueBundle
				.getInstance().peek(productInfoId);
		if (productInfo == null) { // 进程被回收后不再持有
			finish();
			return;
		}
		setProductInfo(productInfo);

		long fieldMetaListId = getIntent().getLongExtra(ORDER_FIELD, 0);
		@SuppressWarnings("unchecked")
		List<OrderFieldMeta> fieldMetaList = (List<OrderFieldMeta>) ZhiyueBundle.getInstance()
				.peek(fieldMetaListId);
		// userInfo stays null for an anonymous or absent user, so the form then starts with no
		// saved values.
		Map<String, String> userInfo = null;
		UserSettings userSettings = ((ZhiyueApplication) getApplication()).getUserSettings();
		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		// 如果非匿名用户尝试获取保存在本地的个人信息
		if (user != null && !user.isAnonymous()) {
			userInfo = userSettings.getOrderUserDataMap(user.getId());
		}

		final OrderPreviewBuyerView buyerView = new OrderPreviewBuyerView(this, true, true,
				fieldMetaList);
		buyerView.initView(fieldMetaList, userInfo);

		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order: required fields first, then the mobile number.
				// doPlace runs only when both pass, using the productInfo captured from onCreate.
				Set<String> unfinishField = buyerView.getUnfinishedFields();
				if (unfinishField.size() > 0) { // 有尚未填写的必填项
					notice(R.string.not_fill_required_field);
				} else if (!buyerView.checkIsMobileNumber()) {
					// 移动电话不合法时提示用户
					notice(R.string.order_mobile_number_invalid);
				} else { // 通过必填项检测
					TreeMap<String, String> userInput = buyerView.getUserInput();
					doPlace(getIntent().getStringExtra(ITEM_ID),
							getIntent().getStringExtra(ITEM_REV), productInfo, userInput);
				}
			}
		});

		// 点击空白隐藏键盘
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			// Returning false leaves the touch unconsumed, so normal handling continues. The
			// keyboard is hidden once per press, on ACTION_DOWN.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// When the activity is destroyed but not finishing, for example on recreation, the entries
		// are kept. The new instance receives the same intent ids and can look them up again.
		if (isFinishing()) {
			ZhiyueBundle.getInstance().remove(getIntent().getLongExtra(PRODUCT_LIST, 0));
			ZhiyueBundle.getInstance().remove(getIntent().getLongExtra(ORDER_FIELD, 0));
		}
		// Releases the images that initImageView loaded into the product rows.
		View view = findViewById(R.id.lay_order_products);
		ImageWorker.recycleImageViewChilds(view);
	}

	private void doPlace(String itemId, String rev,
			Map<String, OrderPreviewProductView.ShopCartItem> productInfo,
			Map<String, String> userInfo) {
		// Keys are product ids and values are counts as decimal strings, e.g. a cart entry for
		// product "p1" with count 3 becomes {"p1": "3"}. If two entries share a product id, the
		// later one overwrites the earlier.
		TreeMap<String, String> productData = new TreeMap<String, String>();
		for (Map.Entry<String, OrderPreviewProductView.ShopCartItem> entry : productInfo.entrySet()) {
			OrderProductMeta orderProductMeta = entry.getValue().getOrderProductMeta();
			productData.put(orderProductMeta.getId(), String.valueOf(entry.getValue().getProductCount()));
		}

		OrderAsyncTask task = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		// onBegin disables confirm to stop a second submit while the request runs. handle
		// re-enables it only on failure, because success finishes the activity.
		task.placeOrder(itemId, rev, userInfo, productData, new OrderAsyncTask.OrderOrderCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_confirm).setEnabled(false);
			}

			@Override
			public void handle(Exception exception, OrderOrderMeta result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (exception == null) { // 成功
					notice(R.string.order_place_success);
					setResult(Activity.RESULT_OK);
					finish();
				} else { // 失败
					Notice.noticeException(getActivity(), exception);
					findViewById(R.id.btn_confirm).setEnabled(true);
				}
			}
		});
	}

	/**
	 * Rows are added in the map's iteration order. Example: 2 items at 12.5 plus 1 item at 3.0
	 * gives count 3 and amount 28.0, shown as "28.00" through "%.2f".
	 */
	private void setProductInfo(Map<String, OrderPreviewProductView.ShopCartItem> productInfo) {

		int allCount = 0;
		double allAmount = 0;
		for (Map.Entry<String, OrderPreviewProductView.ShopCartItem> entry : productInfo.entrySet()) {
			// 加载商品到页面中
			insertProduct(entry.getValue().getOrderProductMeta(), entry.getValue().getProductCount());
			// 累加
			allCount += entry.getValue().getProductCount();
			allAmount += entry.getValue().getProductCount()
					* entry.getValue().getOrderProductMeta().getDoublePrice();
		}
		((TextView) findViewById(R.id.text_product_all_count)).setText(String.valueOf(allCount));
		((TextView) findViewById(R.id.text_product_amount)).setText(String.format(
				getString(R.string.order_shop_amount), String.format("%.2f", allAmount)));
	}

	/**
	 * The row shows the raw getPrice text, while the total in setProductInfo uses getDoublePrice.
	 */
	private void insertProduct(OrderProductMeta orderProductMeta, Integer count) {
		View item = getLayoutInflater().inflate(R.layout.order_product_place_confirm_item, null);
		((TextView) item.findViewById(R.id.text_product_name)).setText(orderProductMeta.getName());
		((TextView) item.findViewById(R.id.text_product_price)).setText("￥ "
				+ orderProductMeta.getPrice());
		((TextView) item.findViewById(R.id.text_product_count)).setText(count.toString());

		if (StringUtils.isBlank(orderProductMeta.getDesc())) {
			item.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		} else {
			item.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
			((TextView) item.findViewById(R.id.text_product_desc)).setText(orderProductMeta
					.getDesc());
		}

		// Requests a 75 dp square image, e.g. density 2.0 gives 150 px for both width and height.
		int needWidth = (int) (75 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density);
		initImageView((ImageView) item.findViewById(R.id.product_small_img),
				orderProductMeta.getImageId(), needWidth, needWidth);

		// The first row keeps default layout parameters. Each later row gets a 15 dp top margin,
		// so space appears only between rows.
		if (((LinearLayout) findViewById(R.id.lay_order_products)).getChildCount() != 0) {
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15), 0, 0);
			item.setLayoutParams(layParams);
		}
		((LinearLayout) findViewById(R.id.lay_order_products)).addView(item);
	}

	/**
	 * The int cast truncates, e.g. 15 dip at density 1.5 gives 22.5 px, returned as 22.
	 */
	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int) px;
	}

	private void initImageView(ImageView imageView, String imageId, int needWidth, int needHeight) {
		// A blank id leaves the ImageView as inflated. The empty callback means nothing extra runs
		// when loading ends.
		if (StringUtils.isBlank(imageId))
			return;
		String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);
		((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImageByUrl(url,
				imageView, new ImageWorker.ImageQuery.Callback() {
					@Override
					public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					}
				});
	}
}
