/*
 * Drives a form for creating or editing a shop-style order item: name, description, contact
 * details, opening hours, map coordinates, a single icon that is cropped to a square, a second
 * group of pictures and a product list, plus custom fields when the order type is PRODUCT.
 * onCreate reads the intent extras, initActivityView builds the widgets and controllers, and
 * initViewData fills them from a cached item, from a network fetch, or leaves them empty for a new
 * item. Camera, gallery, crop, product and map screens return through onActivityResult, which
 * dispatches purely on request code. doNext validates the fields in a fixed order and hands
 * everything to the preview screen; a RESULT_OK from that screen closes this one and deletes
 * temporary crop files. Draft images, spinner choices, scroll offset and coordinates survive
 * recreation through onSaveInstanceState and the restore branch of onCreate.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailEditActivity extends FrameActivity {

	/**
	 * Keys under which onSaveInstanceState stores form state and the restore branch of onCreate
	 * reads it back.
	 */
	private static final String ScrollPos = "ScrollPos";
	private static final String SpinnerPos = "SpinnerPos";
	private static final String SpinnerTagPos = "SpinnerTagPos";
	private static final String ShopLng = "ShopLng";
	private static final String ShopLat = "ShopLat";
	private static final String ImageList = "ImageList";
	private static final String ExtraImageList = "ExtraImageList";
	private static final String CropList = "CropList";
	private static final String CropedFileName = "CropedFileName";
	private static final String NewImage = "NewImage";
	private static final String ProductList = "ProductList";
	/**
	 * Crop output files made in this session. clearCropedImage deletes the ones whose path
	 * contains "crop-" once the preview screen succeeds. The list is saved with the instance state
	 * so files from before a recreation are still cleaned up.
	 */
	private ArrayList<String> cropedImages;
	/**
	 * Intent extra keys written by the start methods and read in onCreate and in the clip
	 * selection listener.
	 */
	static final String OrderTypeId = "orderTypeId";
	static final String OrderTypeName = "orderTypeName";
	static final String OrderItemId = "orderItemId";
	static final String OrderClipId = "orderClipId";
	static final String OrderTagId = "OrderTagId";
	/**
	 * Request codes for onActivityResult, which dispatches on the value alone, so each code must
	 * be distinct: 1/2 icon camera/gallery, 9/10 second picture group, 6-8 product image flow, 3/5
	 * product add/view, 4 icon crop, 0 preview screen, 11 map picker.
	 */
	static final int PEEK_PICTURE_FLAG = 2;
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG2 = 10;
	static final int TAKE_PICTURE_FLAG2 = 9;
	static final int PRODUCT_CROP_PICTURE_FLAG = 8;
	static final int PRODUCT_PEEK_PICTURE_FLAG = 7;
	static final int PRODUCT_TAKE_PICTURE_FLAG = 6;
	static final int REQUEST_NEXT = 0;
	static final int REQUEST_ADD_PRODUCT = 3;
	static final int REQUEST_CODE_CHANGE_AVATAR = 4;
	static final int REQUEST_VIEW_PRODUCT = 5;
	static final int SHOP_LOCATION = 11;
	String orderTypeId;
	String orderTypeName;
	String orderItemId;
	String orderClipId;
	String orderTagId;
	AutoHideSoftInputEditView textOrderName;
	AutoHideSoftInputEditView textOrderMemo;
	DraftImageController imageController;
	DraftImageController extraImageController = null;
	AutoHideSoftInputEditView textOwnerName;
	CheckBox checkShopCanMessage;
	AutoHideSoftInputEditView textOwnerPhone;
	AutoHideSoftInputEditView textOwnerAddress;
	AutoHideSoftInputEditView textOwnerMemo;
	ListView listView;
	Spinner postClip;
	Spinner postClipTag;
	ClipSpinner clipSpinner;
	ClipTagSpinner clipTagSpinner;
	/**
	 * Target path of the crop in progress. It is set before the crop is launched and read when the
	 * crop returns, so it is also kept in the instance state.
	 */
	String cropedFileName = "";
	/**
	 * Icon that has been picked but not yet committed to imageController while its crop is
	 * pending; it is reset to null once committed.
	 */
	ImageDraftImpl newImage = null;
	OrderAsyncTask orderAsyncTask;
	OrderItemFieldsListAdapter adapter;
	/**
	 * Creation time of the edited item, or -1 for a new one; it is passed on to the preview
	 * screen.
	 */
	long createTime;
	/**
	 * Scroll offset captured in onPause; it is reapplied after viewing a product and carried
	 * across recreation.
	 */
	private int scrollY = 0;
	CheckBox checkShopAllDay;
	RelativeLayout layLocationInfo;

	TextView textShopHoursBegin;
	TextView textShopHoursEnd;

	TextView textShopLocation;

	TextView textShopLat;
	TextView textShopLng;
	TextView textTagName;
	TextView textClipName;

	OrderProductInsertView productInsertView;

	/**
	 * Opens the editor without a preset clip, so the clip and tag spinners stay selectable in
	 * create mode. A blank orderItemId means create, anything else means edit.
	 */
	public static void start(Activity context, String orderItemId,
			String orderTypeId, String orderTypeName, int requestCode) {
		Intent intent = new Intent(context, OrderDetailEditActivity.class);
		intent.putExtra(OrderDetailEditActivity.OrderItemId, orderItemId);
		intent.putExtra(OrderDetailEditActivity.OrderTypeId, orderTypeId);
		intent.putExtra(OrderDetailEditActivity.OrderTypeName, orderTypeName);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Variant that presets a clip and tag. In create mode a non-blank clip id locks both spinners.
	 * A null tag id is stored as an empty string, so the extra is always present.
	 */
	public static void start(Activity context, String orderItemId,
			String orderTypeId, String orderTypeName, String orderClipId,
			String tagId, int requestCode) {
		Intent intent = new Intent(context, OrderDetailEditActivity.class);
		intent.putExtra(OrderDetailEditActivity.OrderItemId, orderItemId);
		intent.putExtra(OrderDetailEditActivity.OrderTypeId, orderTypeId);
		intent.putExtra(OrderDetailEditActivity.OrderTypeName, orderTypeName);
		intent.putExtra(OrderDetailEditActivity.OrderClipId, orderClipId);
		intent.putExtra(OrderDetailEditActivity.OrderTagId, tagId == null ? ""
				: tagId);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Routes each returning activity by request code. Codes not listed fall through and are
	 * ignored, and so is SHOP_LOCATION when it comes back without data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TAKE_PICTURE_FLAG
				|| requestCode == PEEK_PICTURE_FLAG) {

			// A gallery pick replaces the current icon instead of adding to it, so the old one is
			// dropped first; camera results go straight to the controller.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
				imageController.clearImages(false);
			}
			imageController.onActivityResult(requestCode, resultCode, data);
			List<ImageDraftImpl> imageDraftList = imageController
					.getImageInfos();
			if (imageDraftList != null && imageDraftList.size() > 0) {
				newImage = imageDraftList.get(0);
				// Only the image bounds are decoded here, to decide whether a crop is needed
				// before the image is committed.
				BitmapFactory.Options options = ImageResizer
						.decodeBitmapSizeFromFile(newImage.getPath());
				int width = options.outWidth;
				int height = options.outHeight;
				// 非正方形图片先裁剪
				if (width != height) {
					// The crop side is the shorter edge capped at 1080: a 1200x1600 image gives
					// min(1200,1080)=1080, and an 800x600 image gives 600.
					int need = Math.min(Math.min(height, width), 1080);
					File imageDir = ((ZhiyueApplication) getApplication())
							.getSystemManager().getAppImageDir();
					// Timestamped name under the app image directory. The "crop-" part is what
					// clearCropedImage matches on before deleting.
					cropedFileName = imageDir.getAbsolutePath()
							+ File.separator + "crop-"
							+ System.currentTimeMillis();
					// The crop result comes back as REQUEST_CODE_CHANGE_AVATAR, and that branch
					// commits the pending newImage.
					ImageCrop.cropImageUri(this,
							Uri.fromFile(new File(newImage.getPath())),
							Uri.fromFile(new File(cropedFileName)), need, need,
							REQUEST_CODE_CHANGE_AVATAR);
				} else {
					// The image is already square, so it becomes the only icon at once and no crop
					// is pending.
					List<ImageDraftImpl> selectedImageInfos = new ArrayList<ImageDraftImpl>();
					selectedImageInfos.add(newImage);
					imageController.resetImageInfos(selectedImageInfos);
					newImage = null;
				}
			}
		} else if (requestCode == TAKE_PICTURE_FLAG2
				|| requestCode == PEEK_PICTURE_FLAG2) {

			// Guarded because extraImageController stays null until initActivityView builds it.
			if (extraImageController != null) {
				if (requestCode == PEEK_PICTURE_FLAG2 && resultCode == RESULT_OK) {
					extraImageController.clearImages(false);
				}
				extraImageController.onActivityResult(requestCode, resultCode,
						data);
			}
		} else if (requestCode == REQUEST_NEXT) {
			// The preview screen reported success, so the result is passed on to our caller,
			// temporary crops are deleted and this screen closes. A cancel leaves the form intact
			// for more editing.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				clearCropedImage();
				finish();
			}
		} else if (requestCode == PRODUCT_TAKE_PICTURE_FLAG
				|| requestCode == PRODUCT_PEEK_PICTURE_FLAG
				|| requestCode == PRODUCT_CROP_PICTURE_FLAG) {
			// Product image codes go to the product view whatever the result code, so it handles
			// cancels itself.
			productInsertView.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_ADD_PRODUCT
				|| requestCode == REQUEST_VIEW_PRODUCT) {
			// Product add and view results are forwarded only on RESULT_OK.
			if (resultCode == RESULT_OK) {
				productInsertView.onActivityResult(requestCode, resultCode,
						data);
			}
			// After adding a product the form scrolls to its end; after viewing one it returns to
			// the offset saved in onPause.
			if (requestCode == REQUEST_ADD_PRODUCT) {
				((ScrollView) findViewById(R.id.body)).fullScroll(View.FOCUS_DOWN);
			} else {
				((ScrollView) findViewById(R.id.body)).scrollTo(0, scrollY);
			}
		} else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
			// If the crop returned data, or nothing is pending, a new draft is built from the crop
			// file and recorded for deletion. If it returned no data while an image was pending,
			// the uncropped pick is committed instead.
			if (data != null || newImage == null) {
				newImage = new ImageDraftImpl(cropedFileName, true);
				cropedImages.add(cropedFileName);
			}
			List<ImageDraftImpl> selectedImageInfos = new ArrayList<ImageDraftImpl>();
			selectedImageInfos.add(newImage);
			imageController.resetImageInfos(selectedImageInfos);
			newImage = null;
			((EditText) findViewById(R.id.et_none)).requestFocus();
		} else if (requestCode == SHOP_LOCATION && data != null) {
			// Coordinates are shown only when both are non-blank. Otherwise both are cleared, the
			// coordinate panel is hidden and the location prompt shows again.
			String lng = ShopMapLocationActivity.getShopLng(data);
			String lat = ShopMapLocationActivity.getShopLat(data);
			if (StringUtils.isNotBlank(lng) && StringUtils.isNotBlank(lat)) {
				textShopLng.setText(lng);
				textShopLat.setText(lat);
				layLocationInfo.setVisibility(View.VISIBLE);
				textShopLocation.setVisibility(View.GONE);
			} else {
				textShopLng.setText("");
				textShopLat.setText("");
				layLocationInfo.setVisibility(View.GONE);
				textShopLocation.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Empties the icon controller, then deletes each recorded crop file. A failed delete is
	 * ignored, so one bad path does not stop the rest.
	 */
	private void clearCropedImage() {
		imageController.clearImages(false);
		for (String s : cropedImages) {
			if (s != null && s.contains("crop-")) {
				try {
					FileUtils.deleteFile(new File(s));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * initActivityView must run before the restore block, because the restore writes into
	 * imageController, productInsertView, the spinners and the coordinate views that it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_detail_edit);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		orderItemId = getIntent().getStringExtra(OrderItemId);
		orderTypeId = getIntent().getStringExtra(OrderTypeId);
		// The orderTypeId extra must be present, since equals is called on it here and again in
		// initActivityView and doNext.
		if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			// 显示顾客信息栏
			findViewById(R.id.lay_customer_field).setVisibility(View.VISIBLE);
		} else {
			// 隐藏顾客信息栏
			findViewById(R.id.lay_customer_field).setVisibility(View.GONE);
		}
		findViewById(R.id.lay_owner_can_message).setVisibility(View.VISIBLE);
		orderTypeName = getIntent().getStringExtra(OrderTypeName);
		orderClipId = getIntent().getStringExtra(OrderClipId);
		orderTagId = getIntent().getStringExtra(OrderTagId);
		initActivityView();
		// Starts empty and is replaced by the saved list when the activity is being recreated.
		cropedImages = new ArrayList<String>();
		if (savedInstanceState != null) {
			scrollY = savedInstanceState.getInt(ScrollPos, 0);
			cropedImages = savedInstanceState
					.getStringArrayList(CropList);
			String jsonParam = savedInstanceState.getString(ImageList);
			try {
				// Each list is restored in its own try block, so a missing or unparsable JSON
				// string loses only that list.
				List<ImageDraftImpl> list = JsonParser.getArrayEx(jsonParam,
						ImageDraftImpl.class);
				if (list != null) {
					imageController.resetImageInfos(list);
				}
			} catch (Exception e) {
			}
			String jsonExtraParam = savedInstanceState
					.getString(ExtraImageList);
			try {
				List<ImageDraftImpl> list = JsonParser.getArrayEx(
						jsonExtraParam, ImageDraftImpl.class);
				if (list != null && extraImageController != null) {
					extraImageController.resetImageInfos(list);
				}
			} catch (Exception e) {
			}
			String productInsertParam = savedInstanceState
					.getString(ProductList);

			try {
				List<OrderProductMeta> list = JsonParser.getArrayEx(
						productInsertParam, OrderProductMeta.class);
				if (list != null) {
					productInsertView.setItems(list);
				}
			} catch (Exception e) {
			}
			// A crop that was pending when the activity was destroyed is shown in the icon
			// controller at once. newImage stays set, so the returning crop result can still
			// replace it.
			cropedFileName = savedInstanceState.getString(CropedFileName);
			newImage = (ImageDraftImpl) savedInstanceState
					.getSerializable(NewImage);
			if (newImage != null && newImage.getPath() != null) {
				List<ImageDraftImpl> selectedImageInfos = new ArrayList<ImageDraftImpl>();
				selectedImageInfos.add(newImage);
				imageController.resetImageInfos(selectedImageInfos);
			}

			
			// The clip is restored before the tag because the tag choices depend on the selected
			// clip.
			String clipId = savedInstanceState.getString(SpinnerPos);
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
			}
			String clipTagId = savedInstanceState.getString(SpinnerTagPos);
			if (StringUtils.isNotBlank(clipTagId)) {
				// The second argument is true only in create mode, matching the create and edit
				// calls elsewhere.
				clipTagSpinner.setClipId(clipSpinner.getClipId(),
						StringUtils.isBlank(orderItemId),
						clipSpinner.getClipIsNoneAll());
				clipTagSpinner.setClipTagPos(clipTagId);
			}
			// The coordinates are always written back, but the panel is shown only when both
			// values are non-blank.
			String lng = savedInstanceState.getString(ShopLng);
			String lat = savedInstanceState.getString(ShopLat);
			textShopLng.setText(lng);
			textShopLat.setText(lat);
			if (StringUtils.isNotBlank(lng) && StringUtils.isNotBlank(lat)) {
				layLocationInfo.setVisibility(View.VISIBLE);
				textShopLocation.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onPause() {
		// Captured before pausing because product and picker screens are opened from here, and the
		// offset is needed when they return.
		scrollY = (((ScrollView) findViewById(R.id.body)).getScrollY());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases images held by the product list views once the screen is gone.
		View productList = findViewById(R.id.lay_products);

		ImageWorker.recycleImageViewChilds(productList);

		// Both image controllers are emptied on destroy; the draft lists survive only through the
		// instance state.
		imageController.clearImages(false);
		if (extraImageController != null) {
			extraImageController.clearImages(false);
		}
	}

	/**
	 * Each JSON write is wrapped separately, so a failure drops only that list. The key set
	 * matches what onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(CropedFileName, cropedFileName);
		outState.putSerializable(NewImage, newImage);

		outState.putString(SpinnerPos, clipSpinner.getClipId());
		outState.putString(SpinnerTagPos, clipTagSpinner.getClipTagId());
		try {
			String imgInfo = JsonWriter.writeValue(imageController
					.getImageInfos());
			outState.putString(ImageList, imgInfo);
		} catch (Exception e) {
		}

		try {
			// The second picture group is saved only when its controller exists and has a list,
			// matching the null guard on restore.
			if (extraImageController != null
					&& extraImageController.getImageInfos() != null) {
				String imgInfo = JsonWriter.writeValue(extraImageController
						.getImageInfos());
				outState.putString(ExtraImageList, imgInfo);
			}
		} catch (Exception e) {
		}
		try {
			String value = JsonWriter.writeValue(productInsertView.getItems());
			outState.putString(ProductList, value);
		} catch (Exception e) {
		}
		outState.putStringArrayList(CropList, cropedImages);
		outState.putInt(ScrollPos, scrollY);
		outState.putString(ShopLng, textShopLng.getText().toString());
		outState.putString(ShopLat, textShopLat.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds every widget and controller, wires the listeners, then loads the item data. The clip
	 * and tag spinners behave differently in create mode and edit mode.
	 */
	private void initActivityView() {
		postClip = (Spinner) findViewById(R.id.post_clip);
		textClipName = (TextView) findViewById(R.id.text_clip_name);
		textTagName = (TextView) findViewById(R.id.text_tag_name);
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
				.getZhiyueModel();
		// The filter callback passed to ClipSpinner answers true for clips whose isShop is false.
		clipSpinner = new ClipSpinner(postClip, zhiyueModel.getAppClips(),
				new ClipSpinner.ClipCallback() {

					@Override
					public boolean filter(ClipMeta clip) {
						return !clip.isShop();
					}
				});
		ClipSpinAdapter clipSpinAdapter = new ClipSpinAdapter(this,
				android.R.layout.simple_spinner_item,
				clipSpinner.getClipArray(), getLayoutInflater(), getResources(),
				postClip, true);
		clipSpinner.setAdapter(clipSpinAdapter);
		postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
		clipTagSpinner = new ClipTagSpinner(this, postClipTag,
				zhiyueModel.getAppClips());
		// Create mode: the title uses the create string. The spinners stay editable unless a clip
		// was preset, and listeners keep the tag list in step with the clip.
		if (StringUtils.isBlank(orderItemId)) {
			((TextView) findViewById(R.id.text_header_title))
					.setText(String.format(
							getString(R.string.order_create_order),
							getString(R.string.shop)));

			// A preset clip locks both spinners and shows the read-only clip and tag info in place
			// of the selectors.
			if (StringUtils.isNotBlank(orderClipId)) {
				clipSpinner.setClipPos(orderClipId);
				clipSpinner.setClickable(false);
				clipTagSpinner.setClipId(clipSpinner.getClipId(), true,
						clipSpinner.getClipIsNoneAll());
				clipTagSpinner.setClipTagPos(orderTagId);
				clipTagSpinner.setClickable(false);
				findViewById(R.id.lay_clip_tag_info).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(
						View.GONE);
			} else {
				// Without a preset, the clip and tag this user last published to are preselected;
				// doNext records them after each submit.
				String clipId = ((ZhiyueApplication) getApplication())
						.getUserSettings().getLastPublishClip(
								zhiyueModel.getUserId());
				clipSpinner.setClipPos(clipId);
				String clipTagId = ((ZhiyueApplication) getApplication())
						.getUserSettings().getLastPublishClipTag(
								zhiyueModel.getUserId());
				clipTagSpinner.setClipTagPos(clipTagId);
			}

			postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The isClickable check makes this listener do nothing while the clip spinner
					// is locked by a preset clip.
					if (postClip.isClickable()) {
						if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
							clipTagSpinner.setClipId(clipSpinner.getClipId(), true,
									clipSpinner.getClipIsNoneAll());
							// Tag preference order: the intent's tag id first, then the user's
							// last published tag, and no selection if both are blank.
							if (StringUtils.isBlank(orderItemId)) {
								clipTagSpinner.setClickable(true);
								String tagId = getIntent().getStringExtra(OrderTagId);
								if (StringUtils.isNotBlank(tagId)) {
									clipTagSpinner.setClipTagPos(tagId);
								} else {
									String clipTagId = ((ZhiyueApplication) getApplication())
											.getUserSettings()
											.getLastPublishClipTag(
													zhiyueModel.getUserId());
									if (StringUtils.isNotBlank(clipTagId)) {
										clipTagSpinner
												.setClipTagPos(clipTagId);
									}
								}
							} else {
								clipTagSpinner.setClickable(false);
							}
						} else {
							// A blank clip id empties and locks the tag spinner, since there is no
							// clip to load tags from.
							clipTagSpinner.setClickable(false);
							clipTagSpinner.clear();
						}
						reloadClipText();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					clipTagSpinner.setClickable(false);
					clipTagSpinner.clear();
					textClipName.setText("");
					textTagName.setText("");
					findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
				}

			});
			postClipTag
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							reloadTagText();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							textTagName.setText("");
							findViewById(R.id.lay_tag_info)
									.setVisibility(View.GONE);
						}
					});
			initClipAndTagText();
		} else {
			((TextView) findViewById(R.id.text_header_title))
					.setText(String.format(
							getString(R.string.order_modify_order),
							getString(R.string.shop)));
			// Edit mode: the clip and tag of an existing item cannot change, so only the read-only
			// info is shown.
			clipSpinner.setClickable(false);
			clipTagSpinner.setClickable(false);
			findViewById(R.id.lay_clip_tag_info).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);
		}
		// The product view is given its request codes so that its own screens report back through
		// onActivityResult here.
		productInsertView = new OrderProductInsertView(getActivity(),
				findViewById(R.id.lay_product),
				orderTypeId.equals(OrderTypeMeta.PRODUCT),
				REQUEST_ADD_PRODUCT, REQUEST_VIEW_PRODUCT,
				PRODUCT_TAKE_PICTURE_FLAG, PRODUCT_PEEK_PICTURE_FLAG,
				PRODUCT_CROP_PICTURE_FLAG);
		textOrderName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_item_name);
		// The name field gets a live character counter with a limit of 20.
		ViewUtils.addTextCountUpdater(textOrderName,
				(TextView) findViewById(R.id.text_count_hint), 20, getActivity());
		textOrderMemo = (AutoHideSoftInputEditView) findViewById(R.id.text_order_item_memo);
		listView = (ListView) findViewById(R.id.list_order_fields);

		textOwnerName = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_name);
		checkShopCanMessage = (CheckBox) findViewById(R.id.checkBox_shop_can_message);
		textOwnerAddress = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_address);
		textOwnerPhone = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_phone);
		textOwnerMemo = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_memo);

		checkShopAllDay = (CheckBox) findViewById(R.id.checkBox_shop_hours_all_day);
		textShopHoursBegin = (TextView) findViewById(R.id.text_shop_hours_begin);
		textShopHoursEnd = (TextView) findViewById(R.id.text_shop_hours_end);

		((RelativeLayout) findViewById(R.id.lay_shop_hour_begin))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker opens at the time currently shown, and a confirmed choice is
						// written back to the same view.
						ShopTimePickerDialog.createDialog(getActivity(),
								getLayoutInflater(),
								textShopHoursBegin.getText().toString(),
								new ShopTimePickerDialog.ConfirmCallback() {
									@Override
									public void handle(String time) {
										textShopHoursBegin.setText(time);
									}
								});
					}
				});

		((RelativeLayout) findViewById(R.id.lay_shop_hour_end))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShopTimePickerDialog.createDialog(getActivity(),
								getLayoutInflater(),
								textShopHoursEnd.getText().toString(),
								new ShopTimePickerDialog.ConfirmCallback() {
									@Override
									public void handle(String time) {
										textShopHoursEnd.setText(time);
									}
								});
					}
				});

		checkShopAllDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticking the all-day box sets the all-day times and locks both pickers; unticking
				// resets them to the default hours and unlocks the pickers.
				if (checkShopAllDay.isChecked()) {
					textShopHoursBegin
							.setText(getString(R.string.shop_hours_all_day_begin));
					textShopHoursEnd
							.setText(getString(R.string.shop_hours_all_day_end));
					((RelativeLayout) findViewById(R.id.lay_shop_hour_begin))
							.setClickable(false);
					((RelativeLayout) findViewById(R.id.lay_shop_hour_end))
							.setClickable(false);
				} else {
					textShopHoursBegin
							.setText(getString(R.string.shop_hours_default_begin));
					textShopHoursEnd
							.setText(getString(R.string.shop_hours_default_end));
					((RelativeLayout) findViewById(R.id.lay_shop_hour_begin))
							.setClickable(true);
					((RelativeLayout) findViewById(R.id.lay_shop_hour_end))
							.setClickable(true);
				}
			}
		});

		// Starts with no fields; initUserFieldViewData fills it once the type defaults arrive.
		adapter = new OrderItemFieldsListAdapter(
				new ArrayList<>(0), null, getLayoutInflater());
		// Only PRODUCT orders show the custom field list and fetch its defaults.
		if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
		}

		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel());
		// 获取自定义信息字段数据
		if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
		}
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard on touch down. Returning false lets the scroll view
				// still handle the gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}
		});
		// Icon controller with its own camera and gallery codes and a count of 1; other code
		// treats its first image as the shop icon.
		imageController = new DraftImageController(this,
				((ZhiyueApplication) getApplication()).getSystemManager(),
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.post_img_holder),
				findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG, true, 1, null);

		findViewById(R.id.lay_shop_pics).setVisibility(View.VISIBLE);
		// Second picture group with count 8. Its callback rewrites the hint text with the current
		// count and maximum whenever the count changes.
		extraImageController = new DraftImageController(
				this,
				((ZhiyueApplication) getApplication()).getSystemManager(),
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.shop_img_holder),
				findViewById(R.id.btn_shop_add_img), TAKE_PICTURE_FLAG2,
				PEEK_PICTURE_FLAG2, false, 8,

				new ImageUploadControllerBase.ImageChangeCallback() {

					@Override
					public void onNewCount(int max, int count) {
						((TextView) findViewById(R.id.text_image_hint))
								.setText(String.format(
										getString(R.string.image_count_hint),
										count, max));

					}
				});

		textShopLng = (TextView) findViewById(R.id.text_shop_lng);
		textShopLat = (TextView) findViewById(R.id.text_shop_lat);
		layLocationInfo = (RelativeLayout) findViewById(R.id.lay_location_info);
		textShopLocation = (TextView) findViewById(R.id.text_shop_location);
		// Opens the map at the coordinates already chosen, or else at the user's region centre, or
		// with empty strings when there is no region or centre.
		findViewById(R.id.lay_shop_location).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String lng = textShopLng.getText().toString();
						String lat = textShopLat.getText().toString();
						if (StringUtils.isBlank(lng) || StringUtils.isBlank(lat)) {
							if (zhiyueModel.getUser().getRegion() == null
									|| zhiyueModel.getUser().getRegion()
											.getCenter() == null) {
								lng = "";
								lat = "";
							} else {
								lng = zhiyueModel.getUser().getRegion()
										.getCenter().getLongitude();
								lat = zhiyueModel.getUser().getRegion()
										.getCenter().getLatitude();
							}
						}
						ShopMapLocationActivity.startForResult(getActivity(),
								lng, lat, SHOP_LOCATION);
					}
				});

		initViewData();
	}

	/**
	 * Mirrors the selected clip name into the read-only label used when the spinner is hidden.
	 */
	private void reloadClipText() {
		textClipName.setText(clipSpinner.getClipName());
	}

	/**
	 * Shows the tag label only when the tag spinner reports a tag.
	 */
	private void reloadTagText() {
		textTagName.setText(clipTagSpinner.getClipTagName());
		if (clipTagSpinner.haveClipTag()) {
			findViewById(R.id.lay_tag_info).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes both labels from the current spinner selections, or clears them when nothing is
	 * selected.
	 */
	private void initClipAndTagText() {
		if (postClip.getSelectedItem() != null) {
			reloadClipText();
		} else {
			textClipName.setText("");
		}
		if (postClipTag.getSelectedItem() != null) {
			reloadTagText();
		} else {
			textTagName.setText("");
			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
		}
	}

	/**
	 * In edit mode the item is taken from the cached order list or, if absent, fetched with
	 * progress shown in the header. In create mode createTime becomes -1. The next button is wired
	 * in every case, even while a fetch is still running.
	 */
	private void initViewData() {
		if (StringUtils.isNotBlank(orderItemId)) {
			final OrderItemMeta meta = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getOrderManagers()
					.getOrderDefinedListManager()
					.findOrderItem(orderTypeId, orderItemId);
			if (meta == null) {
				orderAsyncTask.getOrderInfo(orderItemId, true,
						new OrderAsyncTask.OrderItemCallback() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, OrderItemMeta meta) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								// On a successful fetch the icon and pictures are replaced by the
								// remote images before the text, clip, tag and products are filled
								// in. On failure the form stays empty and a notice is shown.
								if (e == null && meta != null) {
									imageController.clearImages(false);
									imageController.addRemoteImage(meta
											.getImageId());
									if (extraImageController != null
											&& meta.getPics() != null) {
										extraImageController.clearImages(false);
										for (ImageInfo info : meta.getPics()) {
											extraImageController
													.addRemoteImage(info
															.getImageId());
										}
									}
									setTextData(meta);
									// 设置 clip
									clipSpinner.setClipPos(meta.getClip()
											.getId());
									if (meta.getTags() != null
											&& meta.getTags().size() > 0) {
										String tagId = meta.getTags().get(0)
												.getId();
										clipTagSpinner.setClipId(
												clipSpinner.getClipId(), false,
												clipSpinner.getClipIsNoneAll());
										clipTagSpinner.setClipTagPos(tagId);
									}
									initClipAndTagText();
									productInsertView.setItems(meta
											.getProducts());
									createTime = meta.getCreateTime();
								} else {
									notice(R.string.error_unknown);
								}
							}
						});
			} else {
				imageController.clearImages(false);
				imageController.addRemoteImage(meta.getImageId());
				if (extraImageController != null && meta.getPics() != null) {
					extraImageController.clearImages(false);
					for (ImageInfo info : meta.getPics()) {
						extraImageController.addRemoteImage(info.getImageId());
					}
				}
				setTextData(meta);
				clipSpinner.setClipPos(meta.getClipId());
				if (meta.getTags() != null && meta.getTags().size() > 0) {
					String tagId = meta.getTags().get(0).getId();
					clipTagSpinner.setClipId(clipSpinner.getClipId(), false,
							clipSpinner.getClipIsNoneAll());
					clipTagSpinner.setClipTagPos(tagId);
				}
				initClipAndTagText();
				productInsertView.setItems(meta.getProducts());
				createTime = meta.getCreateTime();
			}
		} else {
			createTime = -1;
		}
		initActivityBtn();
	}

	/**
	 * Merges the type's default fields with the item's saved field values. In create mode, or when
	 * the fetch fails, only the defaults are shown. When the item is not cached this issues a
	 * separate fetch from the one in initViewData.
	 */
	private void initUserFieldViewData(
			final OrderDefaultsMeta orderDefaultsMeta) {
		if (StringUtils.isNotBlank(orderItemId)) {
			final OrderItemMeta meta = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getOrderManagers()
					.getOrderDefinedListManager()
					.findOrderItem(orderTypeId, orderItemId);
			if (meta == null) {
				orderAsyncTask.getOrderInfo(orderItemId, true,
						new OrderAsyncTask.OrderItemCallback() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, OrderItemMeta meta) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								if (e == null && meta != null) {
									adapter.setList(orderDefaultsMeta
											.getFields(), meta.getFields());
								} else {
									notice(R.string.error_unknown);
									adapter.setList(orderDefaultsMeta
											.getFields(), null);
								}
							}
						});
			} else {
				adapter.setList(orderDefaultsMeta.getFields(),
						meta.getFields());
			}
		} else {
			adapter.setList(orderDefaultsMeta.getFields(), null);
		}
	}

	/**
	 * Copies the item's stored values into the form fields. The all-day box and the coordinate
	 * panel are derived from those values.
	 */
	private void setTextData(OrderItemMeta meta) {
		textOrderName.setText(meta.getTitle());
		textOrderMemo.setText(meta.getMemo());
		listView = (ListView) findViewById(R.id.list_order_fields);
		textOwnerName.setText(meta.getOwnerName());
		if (meta.canMessage()) {
			checkShopCanMessage.setChecked(true);
		} else {
			checkShopCanMessage.setChecked(false);
		}
		textOwnerAddress.setText(meta.getOwnerAddress());
		textOwnerPhone.setText(meta.getOwnerTel());
		textOwnerMemo.setText(meta.getOwnerMemo());

		textShopHoursBegin.setText(meta.getOpenTime());
		textShopHoursEnd.setText(meta.getCloseTime());
		// The all-day box is ticked only when both times equal the all-day strings; it is never
		// unticked here.
		if (StringUtils.equals(meta.getOpenTime(),
				getString(R.string.shop_hours_all_day_begin))
				&& StringUtils.equals(meta.getCloseTime(),
						getString(R.string.shop_hours_all_day_end))) {
			checkShopAllDay.setChecked(true);
		}
		if (StringUtils.isNotBlank(meta.getLng()) && StringUtils.isNotBlank(meta.getLat())) {

			textShopLng.setText(meta.getLng());
			textShopLat.setText(meta.getLat());
			layLocationInfo.setVisibility(View.VISIBLE);
			textShopLocation.setVisibility(View.GONE);
		} else {
			textShopLng.setText("");
			textShopLat.setText("");
			layLocationInfo.setVisibility(View.GONE);
			textShopLocation.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reveals the next button and binds it to doNext.
	 */
	private void initActivityBtn() {
		findViewById(R.id.lay_btn_next).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_next))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doNext();
					}
				});
	}

	/**
	 * Checks run in this order and stop at the first failure with a notice, focusing the field
	 * involved: clip and then tag (create mode only; the tag is needed only when getClipIsNoneAll
	 * is true), name, icon, description, phone presence and format, contact name, address.
	 */
	private void doNext() {
		if (StringUtils.isBlank(orderItemId)
				&& StringUtils.isBlank(clipSpinner.getClipId())) {
			notice(R.string.shop_clip_empty_fail);
			return;
		} else if (StringUtils.isBlank(orderItemId)
				&& clipSpinner.getClipIsNoneAll()
				&& StringUtils.isBlank(clipTagSpinner.getClipTagId())) {
			notice(R.string.shop_clip_tag_empty_fail);
			return;
		} else if (StringUtils.isBlank(textOrderName.getText().toString())) { // 商户名称不能为空
			notice(R.string.shop_name_empty_fail);
			textOrderName.setFocusable(true);
			textOrderName.requestFocus();
			return;
		} else if (imageController.getImageInfos().size() == 0) { // 商铺图标不能为空
			notice(R.string.shop_icon_empty_fail);
			((ImageView) findViewById(R.id.btn_add_img)).requestFocus();
			return;
		} else if (StringUtils.isBlank(textOrderMemo.getText().toString())) { // 介绍不能为空
			notice(R.string.shop_desc_empty_fail);
			textOrderMemo.setFocusable(true);
			textOrderMemo.requestFocus();
			return;
		} else if (StringUtils.isBlank(textOwnerPhone.getText().toString())) { // 电话不能为空
			notice(R.string.shop_phone_empty_fail);
			textOwnerPhone.setFocusable(true);
			textOwnerPhone.requestFocus();
			return;
		} else if (!StringUtils.isPhoneNumber(textOwnerPhone.getText()
				.toString())) { // 电话不正确
			notice(R.string.shop_phone_invalid_fail);
			textOwnerPhone.setFocusable(true);
			textOwnerPhone.requestFocus();
			return;
		} else if (StringUtils.isBlank(textOwnerName.getText().toString())) {
			notice(R.string.shop_linkman_empty_fail);
			textOwnerName.setFocusable(true);
			textOwnerName.requestFocus();
			return;
		} else if (StringUtils.isBlank(textOwnerAddress.getText().toString())) { // 联系人地址不能为空
			notice(R.string.shop_address_empty_fail);
			textOwnerAddress.setFocusable(true);
			textOwnerAddress.requestFocus();
			return;
		} else {
			List<ImageDraftImpl> imageDraftList = imageController
					.getImageInfos();

			// RESERVATION and PRODUCT pass the same form values to the preview screen; PRODUCT
			// adds its product list.
			if (orderTypeId.equals(OrderTypeMeta.RESERVATION)) {
				OrderPreviewActivityFactory.start(getActivity(), orderItemId,
						orderTypeId, orderTypeName, textOrderName.getText()
								.toString(), textOrderMemo.getText().toString(),
						textOwnerName.getText().toString(), textOwnerPhone
								.getText().toString(), textOwnerAddress
								.getText().toString(), textOwnerMemo.getText()
								.toString(), adapter.getSelectedFields(),
						imageController.isEmpty() ? null : imageDraftList
								.get(0), extraImageController.getImageInfos(),
						clipSpinner.getClipId(), clipTagSpinner.getClipTagId(),
						createTime, textShopHoursBegin.getText().toString(),
						textShopHoursEnd.getText().toString(),
						checkShopCanMessage.isChecked(), textShopLat.getText()
								.toString(),
						textShopLng.getText().toString(), REQUEST_NEXT);

			} else if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {

				// A PRODUCT order needs at least one product. Returning here also skips recording
				// the last clip.
				if (productInsertView.getCount() == 0) {
					notice("必须至少添加一个商品");
					return;
				}
				OrderPreviewActivityFactory.start(getActivity(), orderItemId,
						orderTypeId, orderTypeName, textOrderName.getText()
								.toString(), textOrderMemo.getText().toString(),
						textOwnerName.getText().toString(), textOwnerPhone
								.getText().toString(), textOwnerAddress
								.getText().toString(), textOwnerMemo.getText()
								.toString(), adapter.getSelectedFields(),
						imageController.isEmpty() ? null : imageController
								.getImageInfos().get(0), extraImageController
								.getImageInfos(), clipSpinner.getClipId(),
						clipTagSpinner.getClipTagId(), createTime,
						productInsertView.getItems(), textShopHoursBegin
								.getText().toString(), textShopHoursEnd
								.getText().toString(), checkShopCanMessage.isChecked(), textShopLat.getText()
								.toString(),
						textShopLng.getText().toString(), REQUEST_NEXT);
			}

			// Remembers the clip, and the tag when it is non-blank, so the next create preselects
			// them.
			ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
					.getZhiyueModel();
			((ZhiyueApplication) getApplication())
					.getUserSettings()
					.setLastPublishClip(zhiyueModel.getUser().getId(),
							clipSpinner.getClipId());
			String clipTagId = clipTagSpinner.getClipTagId();
			if (StringUtils.isNotBlank(clipTagId)) {
				((ZhiyueApplication) getApplication()).getUserSettings()
						.setLastPublishClipTag(zhiyueModel.getUser().getId(),
								clipTagId);
			}
		}

	}

	/**
	 * Offers a retry dialog whose confirm action reruns the whole doNext validation and submit.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), false,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View item) {
						doNext();
					}
				});
	}

	/**
	 * Receives the custom field defaults for the order type. onBegin hides the list and shows
	 * progress; handle shows an error notice, or fills the list and sizes it.
	 */
	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
		@Override
		public void handle(Exception e, OrderDefaultsMeta orderDefaultsMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				Notice.noticeException(getActivity(), e);
			} else {
				initUserFieldViewData(orderDefaultsMeta);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						listView.getLayoutParams());
				// 根据字段数量设置列表高度
				int heightLine = DensityUtil.dp2px(getActivity(), 45);
				// The list is given a fixed height of one row per field so it shows all rows
				// inside the scroll view; with 4 fields and a heightLine of 90 px the height is
				// 360 px.
				params.height = orderDefaultsMeta.size() * heightLine;
				listView.setLayoutParams(params);
				listView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onBegin() {
			listView.setVisibility(View.GONE);
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Callback for a product submit. It disables the next button while the submit is running. On
	 * success it opens the preview with the same arguments as the PRODUCT branch of doNext and
	 * records the last clip but not the tag; on failure it offers a retry.
	 */
	class SubmitProductInfoCallback
			implements
				OrderProductInsertView.SubmitProductInfoCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next)).setEnabled(false);
		}

		@Override
		public void handle(Boolean submitSuccess) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_next)).setEnabled(true);
			if (submitSuccess) {
				OrderPreviewActivityFactory.start(getActivity(), orderItemId,
						orderTypeId, orderTypeName, textOrderName.getText()
								.toString(), textOrderMemo.getText().toString(),
						textOwnerName.getText().toString(), textOwnerPhone
								.getText().toString(), textOwnerAddress
								.getText().toString(), textOwnerMemo.getText()
								.toString(), adapter.getSelectedFields(),
						imageController.isEmpty() ? null : imageController
								.getImageInfos().get(0), extraImageController
								.getImageInfos(), clipSpinner.getClipId(),
						clipTagSpinner.getClipTagId(), createTime,
						productInsertView.getItems(), textShopHoursBegin
								.getText().toString(), textShopHoursEnd
								.getText().toString(), checkShopCanMessage.isChecked(), textShopLat.getText()
								.toString(),
						textShopLng.getText().toString(), REQUEST_NEXT);
				ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
						.getZhiyueModel();
				((ZhiyueApplication) getApplication())
						.getUserSettings()
						.setLastPublishClip(zhiyueModel.getUser().getId(),
								clipSpinner.getClipId());
			} else {
				onPostFail();
			}
		}
	}

}
