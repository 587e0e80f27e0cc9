/*
 * Previews a simple order item before it is published (new) or saved (edit), then submits it.
 * onCreate copies the order details out of the intent through OrderPreviewActivityFactory, chooses
 * create or edit by whether orderItemId is blank, and works out which image to use.
 * initActivityView requests the defaults for the order type. DefaultsCallback keeps the default
 * fields the user selected, fills the preview controller and coupon view, and only then attaches
 * submit to the confirm button. UpdateOrderCallback reports the result, records a user's first
 * shop, and finishes with RESULT_OK, or offers a retry dialog on failure.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新预览界面
 */
@SuppressWarnings("deprecation")
public class OrderProductPreviewActivity extends FrameActivity {

	/**
	 * These values are read once from the launch intent in onCreate, then reused as they are by
	 * the preview and by submit.
	 */
	String orderItemId;
	String orderTypeId;
	String orderTypeName;
	String orderTitle;
	String orderMemo;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	String openTime;
	String closeTime;
	boolean ownerCanMessage;
	/**
	 * For a new item updateTime is -1; for an edit it is the time the screen opened.
	 */
	long createTime;
	long updateTime;
	String lat, lng;
	String clipId;
	ArrayList<String> selectedFields;

	/**
	 * A non-blank imageId means an existing server image is reused; otherwise imageDraft is sent.
	 */
	String imageId;
	ImageDraftImpl imageDraft;
	List<ImageDraftImpl> extraImageDrafts;
	/**
	 * Filled by DefaultsCallback from the type defaults; submit sends whatever this list holds.
	 */
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;
	OrderAsyncTask orderAsyncTask;
	OrderPreviewViewController controller;

	OrderPreviewCouponMemberView couponMemberView;

	Button btnConfirm;

	List<OrderProductMeta> orderProductMetas;

	/**
	 * Passed to the coupon member view as its request code.
	 */
	protected static final int REQUEST_CODE_MEMBER = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent intent = getIntent();
		extraImageDrafts = null;

		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(intent);
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);
		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		// Taken from the model's current user rather than from the intent.
		ownerNickName = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);
		openTime = OrderPreviewActivityFactory.getOpenTime(intent);
		closeTime = OrderPreviewActivityFactory.getCloseTime(intent);

		ownerCanMessage = OrderPreviewActivityFactory.getCanMessage(intent);

		lat = OrderPreviewActivityFactory.getLat(intent);
		lng = OrderPreviewActivityFactory.getLng(intent);

		selectedFields = OrderPreviewActivityFactory.getSelectedFields(intent);

		if (StringUtils.isBlank(orderItemId)) { // 新建
			createTime = System.currentTimeMillis(); // 用当前时间作为创建时间
			updateTime = -1;
			// 最后一个按钮的标题不一样
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_confirm_publish);
		} else { // 编辑
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_save);
		}

		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		// 文字+图片模式
		if (OrderPreviewActivityFactory.hasImageDraft(intent)) {
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		} else {
			imageDraft = null;
		}
		// 纯图 图片模式
		if (OrderPreviewActivityFactory.hasImageId(intent)) {
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		} else {
			if (imageDraft != null) {
				imageId = imageDraft.isLocal() ? "" : imageDraft.getPath();
			} else
				imageId = "";
		}
		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent)) {
			extraImageDrafts = OrderPreviewActivityFactory.getExtraImageDraft(intent);
		}
		// 选择小分类
		clipId = OrderPreviewActivityFactory.getClipId(intent);
		if (OrderPreviewActivityFactory.hasProducts(intent)) {
			orderProductMetas = OrderPreviewActivityFactory.getProducts(intent);
		}

		controller = new OrderPreviewViewController(getActivity(),
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, true,
				true, false, false, false, false, 0);
		couponMemberView = new OrderPreviewCouponMemberView(getActivity(),
				findViewById(R.id.lay_order_coupon));

		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// The same task instance serves the defaults request and submit. It is rebuilt each time
		// the error listener re-runs this method.
		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		// With a blank orderTypeId no defaults are fetched, so the confirm button never gets the
		// submit listener.
		if (!StringUtils.isBlank(orderTypeId)) {
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
		}
	}

	private void submit() {
		// Create sends imageDraft and the intent's tag id. Update passes "" for the tag id, and
		// sends imageId when non-blank, otherwise imageDraft. Both send the product list in the
		// form productsToString gives.
		if (StringUtils.isBlank(orderItemId)) {
			// 上传创建
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
					ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
					imageDraft, OrderAsyncTask.productsToString(orderProductMetas), clipId,
					OrderPreviewActivityFactory.getTagId(getIntent()), openTime, closeTime,
					ownerCanMessage, extraImageDrafts, lat, lng, new UpdateOrderCallback());

		} else {
			// 更新订单
			if (StringUtils.isNotBlank(imageId)) {// 原来有历史imageId

				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
						ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId,
						imageId, OrderAsyncTask.productsToString(orderProductMetas), clipId, "",
						openTime, closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
						new UpdateOrderCallback());
			} else {
				// 原来没有imageId，使用imageDraft
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
						ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId,
						imageDraft, OrderAsyncTask.productsToString(orderProductMetas), clipId, "",
						openTime, closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
						new UpdateOrderCallback());
			}

		}

	}

	private void initActivityBtn() {
		// This replaces any earlier listener, including the retry listener set after a failed
		// defaults request.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the preview controller release its views.
		controller.recycleView();
	}

	// <--- 下面是内部类

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
		@Override
		public void handle(Exception e, OrderDefaultsMeta orderDefaultsMeta) {

			// Runs when the defaults request ends; onBegin showed the progress bar, which is
			// hidden here in either case.
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				// After an error, confirm re-runs initActivityView to fetch the defaults again
				// instead of submitting.
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						initActivityView();
					}
				});
			} else {
				// Keeps the selected fields in default order, e.g. selected ["name", "phone"] with
				// defaults [name, address, phone] gives [name, phone].
				List<OrderFieldMeta> defaultFields = orderDefaultsMeta.getFields();
				for (int i = 0; i < defaultFields.size(); i++) {
					OrderFieldMeta item = defaultFields.get(i);
					if (selectedFields.contains(item.getName())) {
						selectedOrderFieldMetas.add(item);
					}
				}

				// 填充默认数据
				String userId = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId();
				String clipName = ((ZhiyueApplication) getApplication()).getZhiyueModel()
						.getAppClips().getClipName(clipId);
				String tagName = ((ZhiyueApplication) getApplication()).getZhiyueModel()
						.getAppClips()
						.getTagName(clipId, OrderPreviewActivityFactory.getTagId(getIntent()));

				ImageDraftImpl icon = null;

				// A stored image id becomes a non-local draft for display; otherwise the edited
				// draft is shown; with neither the icon stays null.
				if (StringUtils.isNotBlank(imageId)) // 历史的图片，直接使用图片id
					icon = new ImageDraftImpl(imageId, false);
				else if (imageDraft != null) {// 更新或者新建的编辑后的图片
					icon = imageDraft;
				}

				OrderShopInfo shopInfo = new OrderShopInfo(null, orderTitle, orderMemo,
						createTime, updateTime, clipName, tagName, userId, ownerName,
						ownerNickName, ownerPhone, ownerAddress, ownerMemo, ownerCanMessage, icon,
						lat, lng, openTime, closeTime, extraImageDrafts);
				controller.initView(shopInfo, null, null, orderProductMetas);

				couponMemberView.setData(orderItemId, "0", null, false, "", null, REQUEST_CODE_MEMBER);

				// 初始化界面按钮
				initActivityBtn();
			}
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Handles both the create and the update request started by submit.
	 */
	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception exception, OrderItemMeta result) {

			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// On failure the button is re-enabled and a dialog offers to call submit again with
			// the same fields.
			if (exception != null) {
				Notice.noticeException(getActivity(), exception);
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				// Status 0 gets the creation message; any other status, or a null result, gets the
				// generic success message.
				if (result != null && result.getStatus() == 0) {
					notice(R.string.order_create_success);
				} else {
					notice(R.string.action_success);
				}
				setResult(Activity.RESULT_OK);

				ZhiyueApplication app = (ZhiyueApplication) getApplication();
				User user = app.getZhiyueModel().getUser();
				// The first successful submit by a user without a shop updates the stored shop
				// flag and notifies the app that the user changed.
				if (user != null && user.getShop() == User.USER_NOT_CREATED_SHOP) {
					app.getZhiyueModel().getUserManager()
							.updateUserShop(User.USER_HAVE_CREATED_SHOP);
					app.onUserChanged();
				}

				finish();
			}
		}
	}

	/**
	 * Retry repeats submit with the current fields, so the create or update choice and the image
	 * choice are the same as before.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail), getString(R.string.action_fail_retry),
				getString(R.string.action_retry), true, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						submit();
					}
				});
	}
}
