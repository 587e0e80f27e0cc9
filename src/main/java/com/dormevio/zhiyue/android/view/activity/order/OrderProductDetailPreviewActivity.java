/*
 * Shows a read-only preview of a product being added to an order and, on confirm, creates it on
 * the server. start() puts the text fields into the Intent and stores a copy of the image list in
 * ZhiyueBundle, passing only its long id. onCreate reads these back and fills two cards from the
 * same fields: a small single-image card and a large gallery card. The confirm button calls
 * submit(), which picks a createProduct overload by whether an image id was passed.
 * UpdateProductCallback then either returns the created meta to the caller through another
 * ZhiyueBundle id, or shows a retry dialog that calls submit() again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.dormevio.zhiyue.android.view.widget.PagerImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买商品时 预览增加的购买商品信息
 */
public class OrderProductDetailPreviewActivity extends FrameActivity {

	/**
	 * Public result-extra key; the long stored under it is a ZhiyueBundle id for the created
	 * OrderProductMeta, not the meta itself.
	 */
	public static final String OrderProductMeta = "orderProductMeta";
	/**
	 * Intent extra keys shared by start() and onCreate(); ImageDraft carries a ZhiyueBundle id
	 * rather than the list.
	 */
	static final String ProductId = "productId";
	static final String ProductName = "productName";
	static final String ProductDesc = "productDesc";
	static final String ProductPrice = "productPrice";
	static final String ImageDraft = "imageDraft";
	static final String ImageId = "imageId";

	Button btnConfirm;

	DisplayMetrics displayMetrics;

	String productId;
	String productName;
	String productDesc;
	/**
	 * Set from getDoubleExtra with default 0, so a missing price is shown as ￥ 0.00.
	 */
	Double productPrice;

	/**
	 * Null when the ImageDraft extra is absent; both cards and submit() check or pass it as is.
	 */
	List<ImageDraftImpl> imageDrafts;
	/**
	 * Empty string rather than null when absent, so the blank checks in the small card and
	 * submit() decide between the server image and the drafts.
	 */
	String imageId;

	ZhiyueScopedImageFetcher imageFetcher;

	OrderAsyncTask orderAsyncTask;

	public static void start(Activity from, String productId, String productName, String productDesc,
			double productPrice, String imageId, List<ImageDraftImpl> imageDrafts, int requestCode) {
		Intent intent = new Intent(from, OrderProductDetailPreviewActivity.class);

		intent.putExtra(ProductId, productId);
		intent.putExtra(ProductName, productName);
		intent.putExtra(ProductDesc, productDesc);
		intent.putExtra(ProductPrice, productPrice);
		intent.putExtra(ImageId, imageId);

		// Copying before storing means later changes to the caller's list don't change what this
		// screen previews or submits.
		imageDrafts = new ArrayList<ImageDraftImpl>(imageDrafts);
		long id = ZhiyueBundle.getInstance().put(imageDrafts);
		intent.putExtra(ImageDraft, id);

		// The result comes back to from's onActivityResult under requestCode; on success it
		// carries the OrderProductMeta extra.
		from.startActivityForResult(intent, requestCode);
		from.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_detail_preview);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent intent = getIntent();

		productId = intent.getStringExtra(ProductId);
		productName = intent.getStringExtra(ProductName);
		productDesc = intent.getStringExtra(ProductDesc);
		productPrice = intent.getDoubleExtra(ProductPrice, 0);

		// Fetcher for the small card only; the gallery in initImageView(LinearLayout, ...) creates
		// its own.
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();

		displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

		// The entry is only removed in onDestroy once isFinishing() is true, so a recreated
		// activity with the same Intent can look the list up again by this id.
		if (intent.hasExtra(ImageDraft)) {
			long id = intent.getLongExtra(ImageDraft, 0);
			imageDrafts = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
		} else {
			imageDrafts = null;
		}
		if (intent.hasExtra(ImageId)) {
			imageId = intent.getStringExtra(ImageId);
		} else {
			imageId = "";
		}
		// Runs last because the view setup reads every field assigned above.
		initActivityView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skipped on destroys that are not finishing, so the stored image list stays available for
		// the next onCreate.
		if (isFinishing())
			ZhiyueBundle.getInstance().remove(getIntent().getLongExtra(ImageDraft, 0));
		View smallImageView = findViewById(R.id.product_small_img);
		// Recycles the bitmaps held by image views under both cards.
		ImageWorker.recycleImageViewChilds(smallImageView);

		View bigImageView = findViewById(R.id.product_big_image_item);
		ImageWorker.recycleImageViewChilds(bigImageView);
	}

	/**
	 * 加载界面视图
	 */
	private void initActivityView() {
		initViewData();
		initActivityBtn();
	}

	/**
	 * 初始化两种展示：单图模式和图文对照
	 */
	private void initViewData() {
		initSmallImageItem();
		initBigImageItem();
	}

	/**
	 * 初始化单图模式
	 */
	private void initSmallImageItem() {
		ViewGroup smallItem = (ViewGroup) getActivity().findViewById(R.id.product_small_image_item);
		// 加载商品名称
		TextView productNameTv = (TextView) smallItem.findViewById(R.id.text_product_name);
		productNameTv.setText(productName);

		// 加载商品价格
		TextView productPriceTv = (TextView) smallItem.findViewById(R.id.text_product_price);
		// For productPrice 12.5 this shows "￥ 12.50"; %.2f rounds, so 3.456 gives "￥ 3.46".
		productPriceTv.setText("￥ " + String.format("%.2f", productPrice));
		// 加载商品描述
		TextView productDescTv = (TextView) smallItem.findViewById(R.id.text_product_desc);
		productDescTv.setText(productDesc);
		if (StringUtils.isBlank(productDesc)) {
			LinearLayout layProductDesc = (LinearLayout) smallItem.findViewById(R.id.lay_product_desc);
			layProductDesc.setVisibility(View.GONE);
		}
		// 加载商品数量
		IncreaseDecreaseCountView countManager = (IncreaseDecreaseCountView) smallItem
				.findViewById(R.id.count_manager);
		// 预览时不可编辑数量
		countManager.setEnabled(false);

		// 加载商品图片
		int imgWidth = (int) (75.00f * displayMetrics.density);
		// 75 dp converted to pixels; at density 2.0 both sides are 150 px.
		int imgheight = (int) (75.00f * displayMetrics.density);
		// A server image id takes priority over local drafts, and only the first draft is shown in
		// this card.
		if (StringUtils.isNotBlank(imageId)) {
			ImageView imageView = (ImageView) smallItem.findViewById(R.id.product_small_img);
			initImageView(imageView, imageId, imgWidth, imgheight);
		} else if (imageDrafts != null && imageDrafts.size() > 0) {
			ImageView imageView = (ImageView) smallItem.findViewById(R.id.product_small_img);
			initImageView(imageView, imageDrafts.get(0), imgWidth, imgheight);
		} else {
			// No image at all: show the placeholder text and hide the spinner, which would
			// otherwise stay visible.
			View noTextTv = smallItem.findViewById(R.id.text_no_text);
			// 没有图片
			noTextTv.setVisibility(View.VISIBLE);

			View progressBar = smallItem.findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化图文对照
	 */
	private void initBigImageItem() {
		ViewGroup bigItem = (ViewGroup) getActivity().findViewById(R.id.product_big_image_item);
		// 加载商品名称
		TextView productNameTv = (TextView) bigItem.findViewById(R.id.text_product_name);
		productNameTv.setText(productName);

		// 加载商品价格
		TextView productPriceTv = (TextView) bigItem.findViewById(R.id.text_product_price);
		productPriceTv.setText("￥ " + String.format("%.2f", productPrice));
		// 加载商品描述
		TextView productDescTv = (TextView) bigItem.findViewById(R.id.text_product_desc);
		productDescTv.setText(productDesc);
		if (StringUtils.isBlank(productDesc)) {
			LinearLayout layProductDesc = (LinearLayout) bigItem.findViewById(R.id.lay_product_desc);
			layProductDesc.setVisibility(View.GONE);
		}
		// 加载商品数量
		IncreaseDecreaseCountView countManager = (IncreaseDecreaseCountView) bigItem.findViewById(R.id.count_manager);
		// 预览时不可编辑数量
		countManager.setEnabled(false);

		// 加载图集
		if (imageDrafts != null && imageDrafts.size() > 0) {
			LinearLayout imagesRoot = (LinearLayout) bigItem.findViewById(R.id.images_root);

			// Gallery images are requested square at full screen width, e.g. 1080x1080 on a screen
			// 1080 px wide.
			int imgWidth = displayMetrics.widthPixels;
			int imgHeight = displayMetrics.widthPixels;
			initImageView(imagesRoot, imageDrafts, imgWidth, imgHeight);
		} else {
			// Reached whenever imageDrafts is null or empty, even if imageId is set, because this
			// card never loads by imageId.
			View noTextTv = bigItem.findViewById(R.id.text_no_text);
			// 没有图片
			noTextTv.setVisibility(View.VISIBLE);

			View progressBar = bigItem.findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.GONE);

			// 显示没有图片的底层 以显示文字提示
			FrameLayout smallImageFrame = (FrameLayout) bigItem.findViewById(R.id.small_img_frame);
			smallImageFrame.setVisibility(View.VISIBLE);
			// The placeholder frame is made square by using the screen width as its height.
			smallImageFrame.getLayoutParams().height = ((ZhiyueApplication) getApplication()).getSystemManager()
					.getDisplayMetrics().widthPixels;
		}
	}

	private void initImageView(ImageView imageView, String imageId, final int needWidth, final int needHeight) {
		// The server image is requested already scaled to the needed size.
		String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);
		imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {

			@Override
			public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
				// The view is resized only once a bitmap has arrived; on a failed load it keeps
				// its layout size.
				if (bitmap != null) {
					imageView.getLayoutParams().width = needWidth;
					imageView.getLayoutParams().height = needWidth;
				}
			}
		});
	}

	private void initImageView(final ImageView imageView, ImageDraftImpl imageDraft, final int needWidth,
			final int needHeight) {
		// Local drafts load from their file path; any other draft passes getPath() to the URL
		// loader as the image id.
		if (imageDraft.isLocal()) {
			imageFetcher.loadLocalImage(imageDraft.getPath(), needWidth, needHeight, imageView,
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.getLayoutParams().width = needWidth;
								imageView.getLayoutParams().height = needWidth;
							}
						}
					});
		} else {
			initImageView(imageView, imageDraft.getPath(), needWidth, needHeight);
		}
	}

	private void initImageView(LinearLayout imagesRoot, List<ImageDraftImpl> imageDrafts, final int needWidth,
			final int needHeight) {
		// 加载图集模式的view
		PagerImages images = new PagerImages(getApplicationContext(), needWidth, needHeight,
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(), null, new PagerImages.Listerner() {

			@Override
			public void onPageScrollStateChanged(int state, int position) {
			}

			@Override
			public void onPageClick() {
			}

			@Override
			public void onContactClick() {
			}
		});
		// The pager takes the whole draft list, and its view is appended after any existing
		// children of images_root.
		images.setData(imageDrafts);
		imagesRoot.addView(images.getView());

	}

	private void submit() {
		// A blank imageId means the drafts are sent with the request; otherwise the existing
		// server image id is reused.
		if (StringUtils.isBlank(imageId)) {
			orderAsyncTask.createProduct(imageDrafts, productName, productDesc, productPrice, new UpdateProductCallback());
		} else {
			orderAsyncTask.createProduct(imageId, productName, productDesc, productPrice, new UpdateProductCallback());
		}
	}

	/**
	 * Each submit gets a new instance; it drives the header progress and the confirm button around
	 * the request.
	 */
	class UpdateProductCallback implements OrderAsyncTask.OrderProductCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Disabling blocks a second submit while one is running; it is re-enabled only on
			// failure, because success finishes the activity.
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception ex, OrderProductMeta productMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (ex != null) {
				Notice.noticeException(getActivity(), ex);
				btnConfirm.setEnabled(true);
				// Adds a retry dialog on top of the exception notice.
				onPostFail();
			} else {
				notice(R.string.action_success);
				Intent intent = new Intent();

				// The meta is stored in ZhiyueBundle and only its id travels in the result Intent.
				long id = ZhiyueBundle.getInstance().put(productMeta);
				intent.putExtra(OrderProductMeta, id);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 注册btn点击后的操作
	 */
	private void initActivityBtn() {
		// 确认增加
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}

		});
	}

	/**
	 * Retry calls submit() again with the same fields and goes through the same callback flow.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
				getString(R.string.action_fail_retry), getString(R.string.action_retry), false, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						submit();
					}
				});

	}
}
