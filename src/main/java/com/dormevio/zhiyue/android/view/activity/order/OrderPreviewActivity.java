/*
 * Previews a shop or order item built from intent extras, then publishes it as new or saves an
 * edit. onCreate copies the extras into fields and chooses create or edit by whether orderItemId
 * is blank. initActivityView then fetches the type's defaults; DefaultsCallback matches the
 * selected field names, builds an OrderShopInfo for the preview, fills the preview and coupon
 * views, and only then wires the confirm button to submit. submit sends the data, and
 * UpdateOrderCallback reports the result. On success it sets RESULT_OK, marks the user as having a
 * shop and finishes; on failure it re-enables the button and offers a retry dialog.
 */
package com.dormevio.zhiyue.android.view.activity.order;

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

public class OrderPreviewActivity extends FrameActivity {

	/**
	 * Request code handed to the preview controller.
	 */
	static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 0;
	/**
	 * Request code handed to the coupon/member view.
	 */
	protected static final int REQUEST_CODE_MEMBER = 8;

	Button btnConfirm;
	OrderPreviewViewController controller;
	OrderPreviewCouponMemberView couponMemberView;
	OrderAsyncTask orderAsyncTask;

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
	boolean ownerCanMessage;
	String openTime;
	String closeTime;
	String lat;
	String lng;
	long createTime;
	long updateTime;
	/**
	 * Field names chosen earlier, matched by name against the type's default fields to fill
	 * selectedOrderFieldMetas.
	 */
	ArrayList<String> selectedFields;
	// 已选择的关联字段
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;

	ImageDraftImpl imageDraft;
	List<ImageDraftImpl> extraImageDrafts = null;
	/**
	 * Identifier of an image that is already remote; empty when the image is only a local draft or
	 * absent.
	 */
	String imageId;
	String clipId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent intent = getIntent();

		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(intent);
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);
		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		// Taken from the logged-in user, not from the intent.
		ownerNickName = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser()
				.getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);
		openTime = OrderPreviewActivityFactory.getOpenTime(intent);
		closeTime = OrderPreviewActivityFactory.getCloseTime(intent);
		lat = OrderPreviewActivityFactory.getLat(intent);
		lng = OrderPreviewActivityFactory.getLng(intent);
		ownerCanMessage = OrderPreviewActivityFactory.getCanMessage(intent);
		selectedFields = OrderPreviewActivityFactory.getSelectedFields(intent);
		// createTime / updateTime
		if (StringUtils.isBlank(orderItemId)) {
			// New item: created now, with an updateTime of -1 marking that it was never updated,
			// and the button reads as publish.
			createTime = System.currentTimeMillis();
			updateTime = -1;
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_confirm_publish);
		} else {
			// Edit: keeps the original creation time, stamps the update with the current time, and
			// the button reads as save.
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_save);
		}

		// Filled only by DefaultsCallback; submit reads it, and the button is not wired to submit
		// until that callback succeeds.
		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		// imageDraft / imageId
		if (OrderPreviewActivityFactory.hasImageDraft(intent))
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		else
			imageDraft = null;
		// An explicit imageId extra wins; otherwise a non-local draft supplies its path; otherwise
		// the id is "".
		if (OrderPreviewActivityFactory.hasImageId(intent))	// 是否已经设置了imageId
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		else {
			if (imageDraft != null && !imageDraft.isLocal()) // 若是imageDraft表示的图片已经不是本地图片则存储其路径
				imageId = imageDraft.getPath();
			else
				imageId = "";
		}

		// extra image drafts
		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent))
			extraImageDrafts = OrderPreviewActivityFactory.getExtraImageDraft(intent);

		clipId = OrderPreviewActivityFactory.getClipId(intent);

		controller = new OrderPreviewViewController(getActivity(), (
				(ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				false, false, true, false, false, false, false, REQUEST_CODE_LOGIN_FOR_CHATTING);
		couponMemberView = new OrderPreviewCouponMemberView(getActivity(), findViewById(R.id.lay_order_coupon));

		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel());

		// With a blank type id no defaults are fetched, so the preview is not built and the
		// confirm button gets no listener.
		if (StringUtils.isBlank(orderTypeId))
			return;
		// The rest of the setup continues in DefaultsCallback.
		orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
	}

	private void submit() {

		// Blank orderItemId creates a new item with the draft; an edit sends imageId when set, or
		// else the image draft.
		if (StringUtils.isBlank(orderItemId))		// 新订单
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName, ownerPhone, null, null,
					ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
					imageDraft, "", clipId, OrderPreviewActivityFactory.getTagId(getIntent()),
					openTime, closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
					new UpdateOrderCallback());
		else if (StringUtils.isNotBlank(imageId))
			orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, null,
					null, ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
					orderItemId, imageId, "", clipId, "", openTime, closeTime, ownerCanMessage,
					extraImageDrafts, lat, lng, new UpdateOrderCallback());
		else
			orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, null,
					null, ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
					orderItemId, imageDraft, "", clipId, "", openTime, closeTime, ownerCanMessage,
					extraImageDrafts, lat, lng, new UpdateOrderCallback());
	}

	/**
	 * Called only after defaults load successfully, so submit always has the resolved field list.
	 */
	private void initActivityBtn() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.recycleView();
	}

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, OrderDefaultsMeta orderDefaultsMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			if (e != null) {
				Notice.noticeException(getActivity(), e);
				// After an error the confirm button retries loading defaults instead of
				// submitting; each tap reruns initActivityView, which also builds a new
				// OrderAsyncTask.
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initActivityView();
					}
				});
			} else {
				List<OrderFieldMeta> defaultFields = orderDefaultsMeta.getFields();

				// Keeps the defaults whose name is in selectedFields, in the defaults' order;
				// selected names absent from the defaults are dropped.
				for (int i = 0; i < defaultFields.size(); i++) { // filter all selected fields
					OrderFieldMeta item = defaultFields.get(i);
					if (selectedFields.contains(item.getName()))
						selectedOrderFieldMetas.add(item);
				}

				// real initView
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				String userId = application.getZhiyueModel().getUserId();
				String clipName = application.getZhiyueModel().getAppClips().getClipName(clipId);
				String tagName = application
						.getZhiyueModel()
						.getAppClips()
						.getTagName(clipId,
								OrderPreviewActivityFactory.getTagId(getIntent()));
				// The preview image uses the remote id when present, otherwise the local draft,
				// otherwise none.
				ImageDraftImpl image = null;
				if (StringUtils.isNotBlank(imageId))
					image = new ImageDraftImpl(imageId, false);
				else if (imageDraft != null)
					image = imageDraft;

				OrderShopInfo meta = new OrderShopInfo(
						null, orderTitle,
						orderMemo, createTime, updateTime, clipName, tagName, userId, ownerName,
						ownerNickName, ownerPhone, ownerAddress, ownerMemo, ownerCanMessage,
						image, lat, lng, openTime, closeTime, extraImageDrafts);
				controller.initView(meta, selectedOrderFieldMetas, null, null);
				couponMemberView.setData(orderItemId, "0", null, false, "", null, REQUEST_CODE_MEMBER);

				// From here on the confirm button submits the item.
				initActivityBtn();

			}

		}
	}

	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Disabled to block double submission; it is re-enabled only on error, because success
			// finishes the activity.
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderItemMeta result) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			if (e != null) {
				Notice.noticeException(getActivity(), e);
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				// Status 0 gets the creation message; any other status, or a null result, gets the
				// generic success message.
				if (null != result && result.getStatus() == 0) {
					notice(R.string.order_create_success);
				} else {
					notice(R.string.action_success);
				}
				// Lets the caller see RESULT_OK and refresh.
				setResult(RESULT_OK);

				// mark the user as having created a shop
				ZhiyueApplication app = (ZhiyueApplication) getApplication();
				User u = app.getZhiyueModel().getUser();
				// The user's shop flag changes only when it still reads not-created, and the
				// application is then told the user changed.
				if (u != null && u.getShop() == User.USER_NOT_CREATED_SHOP) {
					app.getZhiyueModel().getUserManager()
							.updateUserShop(User.USER_HAVE_CREATED_SHOP);
					app.onUserChanged();
				}

				finish();
			}
		}

	}

	void onPostFail() {
		// Retry calls submit again with the same fields and drafts.
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail), getString(R.string.action_fail_retry),
				getString(R.string.action_retry), false, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}

}
