/*
 * Shows the detail screen of one order, taking an order id and a type string from the launching
 * intent. The order is first looked up in the model's placed-order list manager and is fetched
 * from the server only when that lookup returns null. Once the order is known, the defaults for
 * its item type are fetched, and initActivityView builds the screen only after both the order and
 * the defaults are set. Building fills the order header, the product rows with totals, the
 * customer fields, and either the owner section or nothing, depending on the type. When shown, the
 * confirm button posts a confirmation, and on success the order id is returned to the caller as
 * the activity result.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class OrderPlacedDetailActivity extends FrameActivity {
	/**
	 * The OrderId key is used for the launch extra and also for the result intent built after a
	 * confirmation.
	 */
	static final String OrderId = "orderId";
	static final String Type = "type";
	/**
	 * These names are matched against the order's data keys in initCusterInfo; any other field
	 * name falls through to the generic customer-field rows.
	 */
	static final String FIELDS_NAME = "name";
	static final String FIELDS_TEL = "tel";
	static final String FIELDS_ADDR = "addr";

	String orderId;
	OrderOrderMeta meta;
	OrderDefaultsMeta defaultsMeta;
	/**
	 * The starters pass either the caller's own value, "0" or "1"; "1" always hides the confirm
	 * button in initActivityView.
	 */
	String type;
	private AlertDialog confirmDialog;

	/**
	 * The caller's type is passed through unchanged, and a result arrives only if the order gets
	 * confirmed on this screen.
	 */
	public static void startForResult(Activity context, String orderId,
			String type, int request) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, type);
		context.startActivityForResult(intent, request);
	}

	public static void startForPlacedOrderForResult(Activity context,
			String orderId, int request) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, "0");
		context.startActivityForResult(intent, request);
	}

	/**
	 * This is started without a result; since type "1" hides the confirm button, this screen never
	 * produces one on this path.
	 */
	public static void startForConfirmedOrder(Activity context, String orderId) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, "1");
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_placed_detail);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		Intent intent = getIntent();
		orderId = intent.getStringExtra(OrderId);
		type = intent.getStringExtra(Type);
		// The cached list is searched by both type and id; a miss leaves meta null and falls back
		// to the network load.
		meta = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getOrderManagers().getOrderPlacedListManager()
				.findOrder(type, orderId);
		// Both branches end in getDefaults, whose callback calls initActivityView once meta and
		// defaultsMeta are both set.
		if (meta == null) {
			loadMeta();
		} else {
			getDefaults(meta.getItem().getType());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the image views that insertProduct added under the product list.
		View view = findViewById(R.id.lay_order_products);
		ImageWorker.recycleImageViewChilds(view);
	}

	/**
	 * While loading, the body is hidden; on an exception or a null result a notice is shown and
	 * the body stays hidden, so the screen remains empty.
	 */
	private void loadMeta() {
		new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel()).getOrderOrderInfo(orderId,
				new OrderAsyncTask.OrderOrderCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.body).setVisibility(View.GONE);
					}

					@Override
					public void handle(Exception e, OrderOrderMeta result) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (e != null || result == null) {
							Notice.noticeException(getActivity(), e);
							return;
						}

						meta = result;
						// getDefaults only starts an async task, so the initActivityView call just
						// below returns early here because defaultsMeta is still null; the real
						// build happens in the defaults callback.
						getDefaults(meta.getItem().getType());
						initActivityView();
					}
				});
	}

	/**
	 * The parameter is the order item's type and shadows the activity's type field, which is the
	 * screen type from the intent.
	 */
	private void getDefaults(String type) {
		new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel()).getDefaults(type,
				new OrderAsyncTask.GetDefaultsCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.body).setVisibility(View.GONE);
					}

					@Override
					public void handle(Exception e, OrderDefaultsMeta result) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (e != null || result == null) {
							Notice.noticeException(getActivity(), e);
							return;
						}
						defaultsMeta = result;
						initActivityView();
					}
				});
	}

	/**
	 * Both async callbacks call this, and the guard makes the build run only once the second of
	 * the two results has arrived.
	 */
	private void initActivityView() {
		if (meta == null || defaultsMeta == null)
			return;
		initOrderInfo();
		initProductInfo();
		initCusterInfo();
		// Non-received orders show the owner section; received orders hide it entirely.
		if (!OrderPlacedListActivity.isReceivedOrder(type)) {
			initOwnerInfo();
		} else {
			findViewById(R.id.lay_owner_info).setVisibility(View.GONE);
		}
		// The confirm button is wired only when the screen type is not "1" and the order status is
		// not 1; otherwise its container is hidden.
		if (!StringUtils.equals(type, "1") && meta.getStatus() != 1) {
			initBtn();
		} else {
			findViewById(R.id.lay_btn_confirm).setVisibility(View.GONE);
		}
		findViewById(R.id.body).setVisibility(View.VISIBLE);
	}

	private void initOrderInfo() {
		int green = Color.parseColor("#ff2ECC71");
		int red = Color.parseColor("#ffE74C3C");
		((TextView) findViewById(R.id.text_order_id)).setText(meta.getOrderId());
		((TextView) findViewById(R.id.text_order_name)).setText(meta.getItem()
				.getTitle());
		((TextView) findViewById(R.id.text_create_time)).setText(String.format(
				getString(R.string.order_place_time),
				DateUtils.format(meta.getCreateTime())));
		TextView textOrderState = (TextView) findViewById(R.id.text_order_state);
		// Status 0 is shown in red as unconfirmed, and any other status is shown in green as
		// confirmed.
		if (meta.getStatus() == 0) {
			textOrderState.setText(getString(R.string.order_state_unconfirm));
			textOrderState.setTextColor(red);
		} else {
			textOrderState.setText(getString(R.string.order_state_confirmed));
			textOrderState.setTextColor(green);
		}
	}

	/**
	 * Each product defined on the item is paired with every ordered count that has the same id, so
	 * a product with no count entry adds nothing. For example, product A priced 12.5 with count 2
	 * and product B priced 3 with count 1 give a total count of 3 and an amount of 28.00.
	 */
	private void initProductInfo() {
		List<OrderProductMeta> orderProductMetaList = meta.getItem()
				.getProducts();
		List<OrderProductCountMeta> orderProductCountMetaList = meta
				.getProducts();
		// If either list is null, the method returns before the totals are written, so the count
		// and amount views keep their layout text.
		if (orderProductMetaList == null || orderProductCountMetaList == null)
			return;
		int count = 0;
		double amount = 0;
		for (int i = 0; i < orderProductMetaList.size(); ++i) {
			OrderProductMeta item = orderProductMetaList.get(i);
			for (int j = 0; j < orderProductCountMetaList.size(); ++j) {
				OrderProductCountMeta countItem = orderProductCountMetaList
						.get(j);
				if (StringUtils.equals(item.getId(), countItem.getId())) {
					insertProduct(item, countItem.getNum());
					count += countItem.getNum();
					// The total uses the numeric getDoublePrice, while each row shows the getPrice
					// text, so the two are formatted separately.
					amount = amount + countItem.getNum() * item.getDoublePrice();
				}
			}
		}
		((TextView) findViewById(R.id.text_product_all_count)).setText(Integer
				.toString(count));
		((TextView) findViewById(R.id.text_product_amount)).setText(String
				.format(getString(R.string.order_shop_amount),
						String.format("%.2f", amount)));
		// The product section is made visible only when at least one unit matched; with a count of
		// 0 it keeps its layout visibility.
		if (count != 0)
			((LinearLayout) findViewById(R.id.lay_products_info))
					.setVisibility(View.VISIBLE);
	}

	private void insertProduct(OrderProductMeta orderProductMeta, Integer count) {
		View view = getLayoutInflater().inflate(
				R.layout.order_product_place_confirm_item, null);
		((TextView) view.findViewById(R.id.text_product_name))
				.setText(orderProductMeta.getName());
		((TextView) view.findViewById(R.id.text_product_price))
				.setText("￥ " + orderProductMeta.getPrice());
		((TextView) view.findViewById(R.id.text_product_count)).setText(count
				.toString());
		if (StringUtils.isBlank(orderProductMeta.getDesc())) {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.lay_product_desc).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.text_product_desc))
					.setText(orderProductMeta.getDesc());
		}
		// The image is requested as a square of 75dp in pixels; for example, at density 2.0 this
		// gives 150 px on each side.
		int needWidth = (int) (75 * ((ZhiyueApplication) getApplication())
				.getDisplayMetrics().density);
		// With no image id, the placeholder text is shown and the progress bar is hidden, and no
		// fetch is started.
		if (StringUtils.isBlank(orderProductMeta.getImageId())) {
			view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
			view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			initImageView((ImageView) view.findViewById(R.id.product_small_img),
					orderProductMeta.getImageId(), needWidth, needWidth);
		}
		// Only rows after the first get a 15dp top margin, so the gap appears between rows and not
		// above the first one.
		if (((LinearLayout) findViewById(R.id.lay_order_products))
				.getChildCount() != 0) {
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15), 0, 0);
			view.setLayoutParams(layParams);
		}
		((LinearLayout) findViewById(R.id.lay_order_products)).addView(view);
	}

	/**
	 * The float result is truncated; for example, 15dp at density 1.5 gives 22.5 px, which becomes
	 * 22.
	 */
	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Builds a URL sized to the requested width and height and hands it, along with the view, to a
	 * scoped image fetcher; the callback adds no handling of its own.
	 */
	private void initImageView(final ImageView imageView, String imageId,
			int needWidth, int needHeight) {
		if (StringUtils.isBlank(imageId))
			return;
		String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);
		((ZhiyueApplication) getApplication()).createScopedImageFetcher()
				.loadImageByUrl(url, imageView,
				new ImageWorker.ImageQuery.Callback() {
					@Override
					public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
					}
				});
	}

	/**
	 * Walks the item's field definitions and reads each value from the order data by field name,
	 * skipping blank values. The name field fills the name text, and tel becomes a call button
	 * only for received orders. Every other field, including tel on non-received orders, is shown
	 * as a row only if the defaults contain a field with the same name, using that field's title.
	 */
	private void initCusterInfo() {
		boolean haveTel = false;
		List<OrderFieldMeta> fieldMetaList = meta.getItem().getFields();
		for (OrderFieldMeta orderFiledMeta : fieldMetaList) {
			String name = orderFiledMeta.getName();
			final String value = meta.getData().get(name);
			if (StringUtils.isBlank(value))
				continue;
			if (StringUtils.equals(name, FIELDS_NAME)) {
				((TextView) findViewById(R.id.text_customer_name))
						.setText(value);
			} else if (StringUtils.equals(name, FIELDS_TEL)
					&& OrderPlacedListActivity.isReceivedOrder(type)) {
				((Button) findViewById(R.id.btn_call_to_customer)).setText(String.format(getString(R.string.order_phone), value));
				((Button) findViewById(R.id.btn_call_to_customer))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ViewUtils.startTelephone(getActivity(),
										"tel:" + value);
							}
						});
				// This flag decides whether the customer call button is hidden after the loop.
				haveTel = true;
			} else {
				List<OrderFieldMeta> defaultFields = defaultsMeta.getFields();
				// Every defaults field with a matching name adds a row, so duplicate names in the
				// defaults would show the value more than once.
				for (int i = 0; i < defaultFields.size(); ++i) {
					OrderFieldMeta item = defaultFields.get(i);
					if (StringUtils.equals(item.getName(), name)) {
						View view = getLayoutInflater()
								.inflate(
										R.layout.order_placed_detail_customer_item,
										null);
						((TextView) view.findViewById(R.id.text_field_title))
								.setText(item.getTitle() + "：");
						((TextView) view.findViewById(R.id.text_field_value))
								.setText(value);
						// Address values get at least two lines of height.
						if (StringUtils.equals(name, FIELDS_ADDR))
							((TextView) view.findViewById(R.id.text_field_value))
									.setMinLines(2);
						((LinearLayout) findViewById(R.id.list_customer_fields))
								.addView(view);
					}
				}
			}
		}
		((Button) findViewById(R.id.btn_send_to_customer_message))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current user is compared with the buyer, and messaging yourself
						// shows a notice instead of opening a chat.
						String userId = ((ZhiyueApplication) getApplication())
								.getZhiyueModel().getUser().getId();
						if (StringUtils.equals(userId, meta.getBuyer()
								.getUserId()))
							Notice.notice(getApplicationContext(),
									R.string.error_dont_send_to_self);
						else
							ChattingActivityFactory.startChatting(
									getActivity(), meta.getBuyer().getName(),
									meta.getBuyer().getUserId());
					}
				});
		if (!haveTel) {
			((Button) findViewById(R.id.btn_call_to_customer))
					.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.text_customer_nick_name)).setText(String
				.format(getString(R.string.order_nick_name), meta.getBuyer()
						.getName()));
		// For non-received orders, the buyer buttons and the nickname are hidden and the section
		// title keeps its layout text.
		if (OrderPlacedListActivity.isReceivedOrder(type)) {
			((TextView) findViewById(R.id.customer_info_title))
					.setText(getString(R.string.order_customer_info));
		} else {
			((RelativeLayout) findViewById(R.id.lay_btn_customer))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_customer_nick_name))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the seller-side contact section from the order item; when the item is null, nothing
	 * here is filled or hidden.
	 */
	private void initOwnerInfo() {
		final OrderItemMeta orderItemMeta = meta.getItem();
		if (orderItemMeta != null) {
			((TextView) findViewById(R.id.text_owner_name))
					.setText(orderItemMeta.getOwnerName());
			((TextView) findViewById(R.id.text_owner_nick_name))
					.setText(String.format(
							getString(R.string.order_nick_name),
							orderItemMeta.getOwnerUserName()));
			((Button) findViewById(R.id.btn_call_to_owner)).setText(String
					.format(getString(R.string.order_phone),
							orderItemMeta.getOwnerTel()));
			((TextView) findViewById(R.id.text_owner_address))
					.setText(orderItemMeta.getOwnerAddress());
			// The address and memo rows are hidden when their text is blank.
			if (StringUtils.isBlank(orderItemMeta.getOwnerAddress())) {
				((LinearLayout) findViewById(R.id.lay_owner_address))
						.setVisibility(View.GONE);
			} else {
				((LinearLayout) findViewById(R.id.lay_owner_address))
						.setVisibility(View.VISIBLE);
			}
			((TextView) findViewById(R.id.text_owner_memo))
					.setText(orderItemMeta.getOwnerMemo());
			if (StringUtils.isBlank(orderItemMeta.getOwnerMemo())) {
				((LinearLayout) findViewById(R.id.lay_owner_memo))
						.setVisibility(View.GONE);
			} else {
				((LinearLayout) findViewById(R.id.lay_owner_memo))
						.setVisibility(View.VISIBLE);
			}
			// The message listener is attached only when an owner user id exists, and the same
			// check against the current user as for the buyer applies.
			if (StringUtils.isNotBlank(orderItemMeta.getOwnerUserId())) {
				((Button) findViewById(R.id.btn_send_to_owner_message))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String userId = ((ZhiyueApplication) getApplication())
										.getZhiyueModel().getUser().getId();
								if (StringUtils.equals(
										userId,
										orderItemMeta.getOwnerUserId())) {
									Notice.notice(getApplicationContext(),
											R.string.error_dont_send_to_self);
								} else {
									ChattingActivityFactory.startChatting(
											getActivity(),
											orderItemMeta.getOwnerUserName(),
											orderItemMeta.getOwnerUserId());

								}
							}
						});
			}
			// Without an owner phone, the call button is hidden; with one, tapping it asks for
			// confirmation before dialing.
			if (StringUtils.isNotBlank(orderItemMeta.getOwnerTel())) {
				((Button) findViewById(R.id.btn_call_to_owner))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CuttDialog.createConfirmDialog(
										getActivity(),
										getLayoutInflater(),
										getString(R.string.called_action_title),
										String.format(
												getString(R.string.called_action_content),
												orderItemMeta.getOwnerTel()),
										getString(R.string.called_action),
										true, new CuttDialog.ConfirmCallback() {

											@Override
											public void onClick(View v) {
												ViewUtils
														.callTelephone(
																getActivity(),
																"tel:"
																		+ orderItemMeta
																				.getOwnerTel());
												// After dialing, the call is reported to the server
												// only when the item has an id.
												if (orderItemMeta != null
														&& !StringUtils
																.isBlank(orderItemMeta
																		.getItemId())) {
													new UserClickCommiter(
															(ZhiyueApplication) getActivity()
																	.getApplication())
															.commitShopTel(
																	orderItemMeta
																			.getOwnerTel(),
																	orderItemMeta
																			.getItemId(),
																	new UserClickCommiter.UserClickCommiterCallback() {

																		@Override
																		public void handle(
																				Exception e,
																				ActionMessage message) {
																			if (e == null
																					&& message != null) {
																				// The item's local call counter is incremented only
																				// when the report returns no exception and a
																				// non-null message.
																				orderItemMeta
																						.setTimes(orderItemMeta
																								.getTimes() + 1);
																			}
																		}
																	});
												}
											}
										});

							}
						});
			} else {
				((Button) findViewById(R.id.btn_call_to_owner))
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tapping confirm only opens the dialog; the request itself is sent from the dialog's confirm
	 * action.
	 */
	private void initBtn() {
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmDialog();
			}
		});
	}

	private void showConfirmDialog() {
		// The dialog uses order_confirm as both its title and its button text, with the item title
		// as the message.
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.order_confirm), meta.getItem().getTitle(),
				getString(R.string.order_confirm), true, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						new OrderAsyncTask(
								((ZhiyueApplication) getApplication())
										.getZhiyueModel())
								.confirmOrder(orderId,
										new ConfirmOrderCallback());
					}
				});
	}

	/**
	 * The confirm button is disabled while the request runs, so another tap can't send a second
	 * confirmation. On failure it is re-enabled, and on success the activity finishes with
	 * RESULT_OK.
	 */
	class ConfirmOrderCallback implements OrderAsyncTask.OrderOrderCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_confirm)).setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderOrderMeta result) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// Only the exception is checked, so a null result with no exception counts as a
			// success.
			if (e != null) {
				notice(getString(R.string.order_confirm_failed) + ":"
						+ e.getMessage());
				((Button) findViewById(R.id.btn_confirm)).setEnabled(true);
			} else {
				notice(getString(R.string.order_confirm_success));
				Intent resultIntent = buildResultIntent();
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		}
	}

	/**
	 * The result carries only the order id, under the same key used for the launch extra.
	 */
	public Intent buildResultIntent() {
		Intent intent = new Intent();
		intent.putExtra(OrderId, orderId);
		return intent;
	}

	/**
	 * Lets the caller's onActivityResult check whether the returned intent carries an order id
	 * before reading it with getOrderIdForResult.
	 */
	public static boolean hasOrderIdForResult(Intent intent) {
		return intent.hasExtra(OrderId);
	}

	public static String getOrderIdForResult(Intent intent) {
		return intent.getStringExtra(OrderId);
	}
}
