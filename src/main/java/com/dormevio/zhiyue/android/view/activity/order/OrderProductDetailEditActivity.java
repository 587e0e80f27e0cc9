/*
 * Edits an order product (name, price, description and up to eight images) or creates one when no
 * product id is passed in. Callers launch it with `start`, which packs existing fields into intent
 * extras. Picked or captured images then pass through `ImageCropController`, which crops each
 * local non-square image to a square one at a time and drops any the user declines to crop.
 * Confirm submits through `OrderAsyncTask`, while preview hands off to the preview screen. Either
 * success sets `updated` and calls `finish`, which turns the `deleted`/`toped`/`updated` flags
 * into the result intent.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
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
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductDetailEditActivity extends FrameActivity {

	/**
	 * Bundle key for the JSON of the crop context, so a crop sequence in progress can resume after
	 * the activity is recreated.
	 */
	private static final String ImageCropControllerTag = "ImageCropControllerTag";

	/**
	 * Bundle key for the JSON of the current image draft list.
	 */
	private static final String ImageControllerTag = "ImageControllerTag";

	/**
	 * Request codes shared with `DraftImageController` for camera and gallery. `REQUEST_PREVIEW`
	 * is 0 and `REQUEST_CODE_CHANGE_AVATAR` is 4, so all four codes dispatched in
	 * `onActivityResult` are distinct.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int REQUEST_PREVIEW = 0;

	/**
	 * Bit flags for the result status. `finish` ORs them, so updated and topped together give 4 |
	 * 2 = 6.
	 */
	static final int STATUS_DELETED = 1;
	static final int STATUS_TOPED = 2;
	static final int STATUS_UPDATED = 4;

	/**
	 * Intent extra keys, used both for launching this screen and for the result it returns.
	 */
	static final String OrderProductMetaId = "OrderProductMetaId";
	static final String OrderProductStatus = "OrderProductStatus";
	static final String OrderProductTop = "OrderProductTop";

	static final String OrderProductTitle = "orderProductTitle";
	static final String OrderProductDesc = "orderProductDesc";
	static final String OrderProductImageId = "orderProductImageId";
	static final String OrderProductOldId = "orderProductOldId";
	static final String OrderProductPrice = "orderProductPrice";
	static final String OrderProductId = "orderProductId";
	private static final String CropList = "CropList";

	/**
	 * Character limits shown by the count hints under the name and description fields.
	 */
	static final int PRODUCT_NAME_MAX_LENGTH = 30;
	static final int PRODUCT_DESC_MAX_LENGTH = 150;

	DraftImageController imageController;
	String orderProductId;
	AutoHideSoftInputEditView textProductName;
	AutoHideSoftInputEditView textProductPrice;
	AutoHideSoftInputEditView textProductDesc;
	TextView textProductNameFixedHint;

	ImageCropController imageCropController;

	TextView textProductDescFixedHint;
	/**
	 * Outcome flags that `finish` reads to build the result; each is set only by its matching
	 * button or by a successful submit or preview.
	 */
	boolean deleted = false;
	boolean toped = false;
	boolean updated = false;
	/**
	 * Id returned to the caller: either the long from the preview result or the key from
	 * `ZhiyueBundle.put` after a direct submit.
	 */
	long newProductId = 0L;
	static final int REQUEST_CODE_CHANGE_AVATAR = 4;

	public static void start(Activity context, String orderProductId,
			int requestCode) {
		Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
		intent.putExtra(OrderProductId, orderProductId);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Joins image ids as "id;" per non-null image, so two images give "a;b;". `setImages` splits
	 * on ';', and Java's split drops the trailing empty element, giving ["a","b"].
	 */
	public static void start(Activity context, String orderProductId,
			List<ImageInfo> images, String title, String desc,
			String price, boolean isTop, int requestCode) {
		Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
		intent.putExtra(OrderProductId, orderProductId);

		String imgIds = "";
		if (images != null) {
			for (ImageInfo imgInfo : images) {
				if (imgInfo != null) {
					imgIds += imgInfo.getImageId();
					imgIds += ";";
				}
			}
		}
		intent.putExtra(OrderProductImageId, imgIds);

		intent.putExtra(OrderProductTitle, title);
		intent.putExtra(OrderProductDesc, desc);
		intent.putExtra(OrderProductPrice, price);
		intent.putExtra(OrderProductTop, isTop);

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Builds the caller's result before closing, and checks run in priority order. Deleted wins
	 * outright. Topped alone reports `STATUS_TOPED` only while nothing was saved. A save reports
	 * the new id along with the old id, plus 4 or 6 depending on top. Otherwise the result is
	 * canceled.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(OrderProductId, orderProductId);
		if (this.deleted) {
			intent.putExtra(OrderProductStatus, STATUS_DELETED);
			setResult(RESULT_OK, intent);
		} else if (this.toped && !updated) {
			intent.putExtra(OrderProductStatus, STATUS_TOPED);
			setResult(RESULT_OK, intent);
		} else if (updated) {
			intent.putExtra(OrderProductMetaId, newProductId);
			intent.putExtra(OrderProductOldId, orderProductId);
			if (this.toped) {
				intent.putExtra(OrderProductStatus, STATUS_UPDATED
						| STATUS_TOPED);
			} else {
				intent.putExtra(OrderProductStatus, STATUS_UPDATED);
			}
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// If either write throws, the catch skips the rest of the block, so that key is absent
			// and `onCreate` keeps its defaults.
			String json = JsonWriter.writeValue(imageController.getImageInfos());
			outState.putString(ImageControllerTag, json);

			String cropJson = JsonWriter.writeValue(imageCropController.context);
			outState.putString(ImageCropControllerTag, cropJson);
		} catch (Exception ex) {

		}
		// Kept outside the try so the list of crop files to delete survives even when JSON writing
		// fails.
		outState.putStringArrayList(CropList, cropedImages);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a gallery pick that succeeded, the current images are cleared first so the picked
		// set replaces them. A new crop pass then starts at index 0 over the whole resulting list.
		if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
				imageController.clearImages(false);
			}

			imageController.onActivityResult(requestCode, resultCode, data);

			imageCropController = new ImageCropController(imageController.getImageInfos(), null);
			imageCropController.goOn();
		} else if (requestCode == REQUEST_PREVIEW) {
			if (resultCode == RESULT_OK) {
				this.updated = true;
				// A saved preview returns the product under this extra. The crop files are deleted
				// before finishing, because the product now holds its images.
				newProductId = data.getLongExtra(OrderProductDetailPreviewActivity.OrderProductMeta, 0);
				clearCropedImage();
				finish();
			} 
		} else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
			if (imageCropController != null) {
				imageCropController.onCroped(data);
			}
		}
	}

	/**
	 * Empties the draft list and deletes only files whose path contains "crop-", which is the
	 * prefix `goOn` gives every crop output. Deletion errors are ignored per file, so one failure
	 * does not stop the rest.
	 */
	private void clearCropedImage() {
		imageController.clearImages(false);
		for (String fileName : cropedImages) {
			if (fileName != null && fileName.contains("crop-")) {
				try {
					FileUtils.deleteFile(new File(fileName));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Paths of crop outputs that replaced images in use, kept so `clearCropedImage` can delete
	 * them after a save.
	 */
	private ArrayList<String> cropedImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_detail_edit);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		orderProductId = getIntent().getStringExtra(OrderProductId);
		// Must run before the restore below, because it creates the `imageController` that
		// restoration fills.
		initActivityView();

		cropedImages = new ArrayList<String>();
		if (savedInstanceState != null) {
			// On recreation, the saved drafts are restored first. The crop controller is then
			// rebuilt over them with the saved index and cancel flags, so a crop result arriving
			// next continues from the right image.
			cropedImages = savedInstanceState.getStringArrayList(CropList);

			String json = savedInstanceState.getString(ImageControllerTag);
			try {
				List<ImageDraftImpl> draftList = JsonParser.getArrayEx(json,
						ImageDraftImpl.class);
				if (draftList != null) {
					imageController.resetImageInfos(draftList);
				}
			} catch (Exception ex) {

			}

			String cropJson = savedInstanceState.getString(ImageCropControllerTag);
			try {
				ImageCropContext context = JsonParser.getValueEx(cropJson,
						ImageCropContext.class);
				imageCropController = new ImageCropController(imageController.getImageInfos(), context);
			} catch (Exception ex) {

			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		View imgHolder = findViewById(R.id.post_img_holder);
		// Recycles the bitmaps in the image holder's child views.
		ImageWorker.recycleImageViewChilds(imgHolder);
	}



	private void initActivityView() {
		// A touch anywhere on the body hides the soft keyboard on ACTION_DOWN. Returning false
		// lets the touch reach other handlers.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v,
							getApplicationContext(), true);
				}
				return false;
			}
		});

		textProductNameFixedHint = (TextView) findViewById(R.id.text_order_product_name_fixed_hint);
		textProductDescFixedHint = (TextView) findViewById(R.id.text_order_product_desc_fixed_hint);
		textProductName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_name);
		ViewUtils.addTextCountUpdater(textProductName,
				textProductNameFixedHint, PRODUCT_NAME_MAX_LENGTH, getActivity());
		textProductDesc = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_desc);
		ViewUtils.addTextCountUpdater(textProductDesc,
				textProductDescFixedHint, PRODUCT_DESC_MAX_LENGTH, getActivity());
		textProductDesc
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					public boolean onEditorAction(TextView exampleView,
							int actionId, KeyEvent event) {
						// Reports Enter key events in the description as handled. Editor actions
						// without a key event (`event` null) return false.
						return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
					}
				});
		textProductPrice = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_price);

		// Image controller holding at most 8 images; the callback refreshes the "count/max" hint
		// each time the count changes.
		imageController = new DraftImageController(this,
				((ZhiyueApplication) getApplication()).getSystemManager(),
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.post_img_holder),
				findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false, 8,
				new ImageUploadControllerBase.ImageChangeCallback() {

					@Override
					public void onNewCount(int maxSize, int newCount) {
						((TextView) findViewById(R.id.text_image_hint))
								.setText(String.format(
										getString(R.string.image_count_hint),
										newCount, maxSize));
					}

				});
		initViewData();
		initActivityBtn();

		// With no product id the screen creates a new product, so delete and top controls are
		// hidden.
		if (StringUtils.isBlank(orderProductId)) {
			findViewById(R.id.btn_delete).setVisibility(View.GONE);
			findViewById(R.id.btn_top).setVisibility(View.GONE);
			findViewById(R.id.btn_untop).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_header_title))
					.setText(R.string.order_product_edit);
		} else {
			findViewById(R.id.btn_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CuttDialog.createDeleteDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.order_product_delete),
									getString(R.string.order_product_delete_confirm),
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View view) {
											// Only sets the flag; the delete itself is reported to
											// the caller through `finish` as `STATUS_DELETED`.
											deleted = true;
											finish();
										}
									});
						}
					});
			findViewById(R.id.btn_top).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.btn_top).setVisibility(View.GONE);
							findViewById(R.id.btn_untop).setVisibility(
									View.VISIBLE);
							// Top state is only recorded here and becomes part of the result in
							// `finish`.
							toped = true;
							notice(R.string.top_success);
						}
					});
			findViewById(R.id.btn_untop).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.btn_top).setVisibility(
									View.VISIBLE);
							findViewById(R.id.btn_untop).setVisibility(
									View.GONE);
							toped = false;
							notice(R.string.untop_success);
						}
					});

			// A product already on top shows neither button, so it cannot be untopped here.
			if (getIntent().getBooleanExtra(OrderProductTop, false)) {
				findViewById(R.id.btn_top).setVisibility(View.GONE);
				findViewById(R.id.btn_untop).setVisibility(View.GONE);
			} else {
				findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_untop).setVisibility(View.GONE);
			}
		}
	}

	private void initViewData() {
		// Fields are prefilled from the launch extras only when editing. The counters below are
		// then set from the current text, e.g. a 12-character name shows 12 against 30.
		if (StringUtils.isNotBlank(orderProductId)) {
			setTextData(getIntent().getStringExtra(OrderProductTitle),
					getIntent().getStringExtra(OrderProductDesc),
					getIntent().getStringExtra(OrderProductImageId),
					getIntent().getStringExtra(OrderProductPrice));
		}
		textProductNameFixedHint.setText(String.format(
				getString(R.string.text_char_count_hint), textProductName
						.getText().toString().length(), PRODUCT_NAME_MAX_LENGTH));
		textProductDescFixedHint.setText(String.format(
				getString(R.string.text_char_count_hint), textProductDesc
						.getText().toString().length(), PRODUCT_DESC_MAX_LENGTH));
	}

	private void setTextData(String productTitle, String productDesc,
			String orderProductImageIds, String price) {
		textProductName.setText(productTitle);
		textProductPrice.setText(price);
		// A null description becomes "" so the counter reads 0.
		textProductDesc.setText(productDesc == null ? "" : productDesc);
		setImages(orderProductImageIds);
	}

	private void setImages(String orderProductImageIds) {
		// A blank id string adds no remote images.
		if (StringUtils.isBlank(orderProductImageIds))
			return;
		String[] imageIds = orderProductImageIds.split(";");
		for (int i = 0; i < imageIds.length; i++) {
			imageController.addRemoteImage(imageIds[i]);
		}
	}

	private void initActivityBtn() {

		((Button) findViewById(R.id.btn_preview))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Validation runs before `Double.valueOf`, so the parse below cannot fail
						// on blank or malformed input.
						List<ImageDraftImpl> prosImage = imageController
								.getImageInfos();
						if (checkIsProductInfoValid()) {
							OrderProductDetailPreviewActivity.start(getActivity(), null, textProductName.getText().toString(), textProductDesc.getText().toString(), Double.valueOf(textProductPrice.getText().toString()), null, prosImage, REQUEST_PREVIEW);
						}
					}
				});

		((Button) findViewById(R.id.btn_confirm))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkIsProductInfoValid()) {
							submit(imageController.getImageInfos(),
									textProductName.getText().toString(),
									textProductDesc.getText().toString(),
									Double.valueOf(textProductPrice.getText().toString()));
						}
					}
				});
	}

	/**
	 * Checks run in order: name present, then price present, then price parses and lies in [0,
	 * 9999999]. Only the first failure is shown and focused. For example "-1" fails the range
	 * check, and "abc" throws and shows the invalid notice without moving focus. The method
	 * returns true only when all checks pass.
	 */
	private boolean checkIsProductInfoValid() {
		boolean result = false;
		if (StringUtils.isBlank(textProductName.getText().toString())) {
			this.notice(R.string.order_product_name_necessary);
			textProductName.setFocusable(true);
			textProductName.requestFocus();
		} else if (StringUtils.isBlank(textProductPrice.getText().toString())) {
			this.notice(R.string.order_product_price_necessary);
			textProductPrice.setFocusable(true);
			textProductPrice.requestFocus();
			
		} else {
			try {
				double price = Double.valueOf(textProductPrice.getText()
						.toString());
				if (price < 0 || price > 9999999) {
					this.notice(R.string.order_product_price_invalid);
					textProductPrice.setFocusable(true);
					textProductPrice.requestFocus();
					return result;
				}
			} catch (Exception ex) {
				this.notice(R.string.order_product_price_invalid);
				return result;
			}
			
			result = true;
		}
		return result;
	}

	private void submit(List<ImageDraftImpl> prosImage, String productName,
			String productDesc, double productPrice) {
		// The same `createProduct` call serves both new and edited products; the outcome arrives
		// in `UpdateProductCallback`.
		OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		task.createProduct(prosImage, productName, productDesc, productPrice,
				new UpdateProductCallback());

	}

	/**
	 * Shows progress and disables confirm while the request runs, which blocks repeat submits. On
	 * error, confirm is enabled again. On success, the returned meta goes into `ZhiyueBundle` and
	 * its key becomes `newProductId` before the screen finishes.
	 */
	class UpdateProductCallback implements OrderAsyncTask.OrderProductCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_confirm)).setEnabled(false);
		}

		@Override
		public void handle(Exception ex, OrderProductMeta orderProductMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (ex != null) {
				Notice.noticeException(getActivity(), ex);
				((Button) findViewById(R.id.btn_confirm)).setEnabled(true);
			} else {
				notice(R.string.action_success);
				updated = true;
				newProductId = ZhiyueBundle.getInstance().put(orderProductMeta);
				clearCropedImage();
				finish();
			}
		}

	}

	/*
	 * 依次把选中的本地非正方形图片裁剪成正方形，取消裁剪的图片会被移除
	 */
	class ImageCropController {
		/**
		 * Working copy of the drafts. Replacements and removals happen here and reach
		 * `imageController` only through `resetImageInfos` at the end.
		 */
		List<ImageDraftImpl> imageDraftList;
		/**
		 * Shared progress: current index, per-image cancel flags (1 means remove), the image being
		 * cropped and its output path. It is serialized in `onSaveInstanceState`.
		 */
		ImageCropContext context;

		ImageCropController(List<ImageDraftImpl> pictures, ImageCropContext ctx) {
			imageDraftList = new ArrayList<ImageDraftImpl>();
			if (pictures != null) {
				imageDraftList.addAll(pictures);
			}
			this.context = ctx;

			// A new sequence starts at index 0 with one zeroed flag per image. A restored context
			// without flags gets a fresh array.
			if (this.context == null) {
				this.context = new ImageCropContext();
				this.context.setIndex(0);
				int[] cancelFlags = new int[imageDraftList.size()];
				this.context.setCanceledList(cancelFlags);
			}

			if (this.context.getCanceledList() == null) {
				int[] cancelFlags = new int[imageDraftList.size()];
				this.context.setCanceledList(cancelFlags);
			}
		}

		/**
		 * Advances from the current index. Remote images and already-square local images are
		 * marked kept and skipped. The first local non-square image launches a crop and returns,
		 * and `onCroped` calls back in to continue.
		 */
		void goOn() {
			while (context.getIndex() < imageDraftList.size()) {
				context.setCurImage(imageDraftList.get(context.getIndex()));
				if (!context.getCurImage().isLocal()) {
					context.setCanceledList(context.getIndex(), 0);
					context.setIndex(context.getIndex() + 1);
					continue;
				}
				BitmapFactory.Options opt = ImageResizer
						.decodeBitmapSizeFromFile(context.getCurImage()
								.getPath());
				int width = opt.outWidth;
				int height = opt.outHeight;
				if (width == height) {
					context.setCanceledList(context.getIndex(), 0);
					context.setIndex(context.getIndex() + 1);
					continue;
				}

				// Square side is the shorter edge capped at 1080: 3000x2000 gives 1080, while
				// 800x600 gives 600.
				int targetSize = Math.min(Math.min(height, width), 1080);
				File imageDir = ((ZhiyueApplication) getApplication())
						.getSystemManager().getAppImageDir();
				// The "crop-" prefix here is what `clearCropedImage` matches when deleting.
				context.setCropedFileName(imageDir.getAbsolutePath()
						+ File.separator + "crop-"
						+ System.currentTimeMillis());
				// Tells the user which image (1-based) is being cropped.
				notice(String.format(
						getString(R.string.msg_crop_images),
						context.getIndex() + 1));
				ImageCrop.cropImageUri(OrderProductDetailEditActivity.this.getActivity(), Uri.fromFile(new File(context.getCurImage().getPath())), Uri.fromFile(new File(context.getCropedFileName())),targetSize,targetSize,REQUEST_CODE_CHANGE_AVATAR);
				return;
			}

			// Runs once every image is handled. Flagged images are removed from the end backwards
			// so earlier indices stay valid, and `size` uses the smaller of the list length and
			// flag count so indexing stays in bounds.
			int size = Math.min(imageDraftList.size(), context.getCanceledList().length);
			for (int i = size - 1; i >= 0; i--) {
				if (context.getCanceledList()[i] == 1) {
					context.getCanceledList()[i] = 0;
					imageDraftList.remove(i);
				}
			}
			imageController.resetImageInfos(imageDraftList);
			// Clearing the context ends the sequence.
			context = null;
			((EditText) OrderProductDetailEditActivity.this.findViewById(R.id.et_none)).requestFocus();
		}

		/**
		 * 
		 * @param data
		 *            如果为null，表示取消了裁剪
		 */
		void onCroped(Intent data) {
			// On success, the draft at the current index is replaced in the working list. The
			// in-use draft's path is also updated directly when it still points at the original
			// file, and that crop output is recorded for later deletion.
			if(data != null){
				ImageDraftImpl newImage = new ImageDraftImpl(context.getCropedFileName(), true);
				imageDraftList.set(context.getIndex(), newImage);
				List<ImageDraftImpl> inuseImageDrafts = imageController.getImageInfos();
				if (inuseImageDrafts.get(context.getIndex()).getPath()
						.equals(context.getCurImage().getPath())) {
					//刷新
					inuseImageDrafts.get(context.getIndex()).setPath(context.getCropedFileName());
					cropedImages.add(context.getCropedFileName());
				}
				context.setCanceledList(context.getIndex(), 0);
				context.setIndex(context.getIndex() + 1);
			}else{
				// A cancel flags this image as 1, so `goOn` removes it once the pass completes.
				context.setCanceledList(context.getIndex(), 1);
				context.setIndex(context.getIndex() + 1);
				
			}
			goOn();
			
		}
	}


}
