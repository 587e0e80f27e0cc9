/*
 * Manages the product rows inside an order form. Each row is inflated from a layout, tagged with a
 * ProductChanges holding its OrderProductMeta, and kept in step with the items and viewsList
 * lists. Adding and editing happen in OrderProductDetailEditActivity, and picture picking and
 * cropping go through ImageChanger and ImageCrop. The host activity must forward its
 * onActivityResult here, and the request codes given to the constructor tell the results apart.
 * Tapping a row opens the editor, whose returned flags delete, replace or move that product before
 * setItems rebuilds every row; at PRODUCT_LIMIT products the add area is hidden.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示增加商品的View
 * 
 * 每个条目的 tag 保存该商品的 ProductChanges
 * 
 */
public class OrderProductInsertView {

	// 允许创建的商品数
	final static int PRODUCT_LIMIT = 50;

	Activity activity;
	LayoutInflater layoutInflater;

	// 商品区域的根视图
	View root;
	// 开通后的显示和未开通是不同的
	boolean enable;

	/**
	 * Only assigned when enable is true; with enable false the root is hidden and setItems does
	 * nothing.
	 */
	LinearLayout listRoot;

	/**
	 * Parallel to items in display order; rows are added and removed together with their meta.
	 */
	List<View> viewsList;

	int addProductRequestCode;
	int viewProductRequestCode;

	int takePictureRequestCode;
	int peekPictureRequestCode;

	int cropPictureRequestCode;

	/**
	 * Replaced by a copy on each setItems call, so adds and deletes here don't change the caller's
	 * list.
	 */
	List<OrderProductMeta> items;

	ImageChanger imageChanger;

	/**
	 * Target for a picked or cropped image; the image result branches write to it only when it is
	 * non-null.
	 */
	ProductChanges changingProduct = null;

	public OrderProductInsertView(Activity activity, View root, boolean enable, int addProductRequestCode,
			int viewProductRequestCode, int takePictureRequestCode, int peekPictureRequestCode,
			int cropPictureRequestCode) {
		this.activity = activity;
		layoutInflater = activity.getLayoutInflater();
		this.root = root;
		this.enable = enable;
		if (enable) {
			// 设置text_action_name为添加商品
			((TextView) root.findViewById(R.id.text_action_name)).setText(R.string.order_add_product);
			((TextView) root.findViewById(R.id.text_action_name)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到添加商品
					OrderProductDetailEditActivity.start(activity, null, addProductRequestCode);
				}
			});

			root.setVisibility(View.VISIBLE);
			listRoot = (LinearLayout) root.findViewById(R.id.lay_products);
		} else {
			root.setVisibility(View.GONE);
		}

		this.addProductRequestCode = addProductRequestCode;
		this.viewProductRequestCode = viewProductRequestCode;
		this.takePictureRequestCode = takePictureRequestCode;
		this.peekPictureRequestCode = peekPictureRequestCode;
		this.cropPictureRequestCode = cropPictureRequestCode;

		items = new ArrayList<OrderProductMeta>();
		viewsList = new ArrayList<View>();

		imageChanger = new ImageChanger(activity,
				((ZhiyueApplication) activity.getApplication()).getSystemManager(),
				((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher(),
				takePictureRequestCode, peekPictureRequestCode);

	}

	public void setItems(List<OrderProductMeta> items) {
		if (enable) {
			this.items = new ArrayList<OrderProductMeta>();
			if (items != null) {
				this.items.addAll(items);
			}
			// Old bitmaps are recycled before the rows holding them are dropped.
			ImageWorker.recycleImageViewChilds(listRoot);

			listRoot.removeAllViews();
			viewsList.clear();

			for (OrderProductMeta meta : this.items) {
				addViewItem(meta);
			}

			// Uses >= so a list of 50 or more hides the add area; below that it is shown again,
			// which matters when setItems follows a delete.
			if (this.items.size() >= PRODUCT_LIMIT) {
				Notice.notice(activity, R.string.order_product_reach_limit);
				root.findViewById(R.id.lay_action_area).setVisibility(View.GONE);
			} else {
				root.findViewById(R.id.lay_action_area).setVisibility(View.VISIBLE);
			}
		}
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * 处理添加、编辑商品以及选图、裁剪的返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The new meta arrives as a ZhiyueBundle id; a null lookup adds no row, but the limit
			// check still runs.
			if (requestCode == addProductRequestCode && data.hasExtra(OrderProductDetailEditActivity.OrderProductMetaId)) {
				long id = data.getLongExtra(OrderProductDetailEditActivity.OrderProductMetaId, 0);
				OrderProductMeta meta = (OrderProductMeta) ZhiyueBundle.getInstance().remove(id);
				if (meta != null) {
					items.add(meta);
					addViewItem(meta);
				}
				// Only hides the area here; showing it again is left to setItems and row deletion.
				if (items.size() >= PRODUCT_LIMIT) {
					Notice.notice(activity, R.string.order_product_reach_limit);
					root.findViewById(R.id.lay_action_area).setVisibility(View.GONE);
				}
			} else if (requestCode == peekPictureRequestCode || requestCode == takePictureRequestCode) {
				// ImageChanger handles the picker result first, so getSelectedImage returns the
				// new image.
				imageChanger.onActivityResult(requestCode, resultCode, data);

				final ImageDraftImpl image = imageChanger.getSelectedImage();
				if (changingProduct != null) {
					changingProduct.setImageDraft(image);
				}
				// 判断是否为正方形，不是则直接调到裁剪页面
				BitmapFactory.Options bounds = ImageResizer.decodeBitmapSizeFromFile(image.getPath());
				int width = bounds.outWidth;
				int height = bounds.outHeight;
				// Non-square images go to the crop screen with a square output whose side is the
				// shorter edge capped at 1080: 3000x2000 gives 1080x1080, 800x600 gives 600x600.
				// Square images skip cropping.
				if (width != height) {
					int minSide = Math.min(height, width);
					int need = Math.min(minSide, 1080);
					File imageDir = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getAppImageDir();
					// Kept in a field because the crop result arrives in a later onActivityResult
					// call; the millisecond timestamp gives each crop its own file name.
					cropedFileName = imageDir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis();
					ImageCrop.cropImageUri(activity, Uri.fromFile(new File(image.getPath())), Uri.fromFile(new File(cropedFileName)), need, need,
							cropPictureRequestCode);
				}
			} else if (requestCode == viewProductRequestCode) {
				// OrderProductDetailEditActivity完成编辑后的后续处理 删除 或者 重新编辑 或者 修改为第一项
				if (data != null) {

					List<OrderProductMeta> newItems = new ArrayList<OrderProductMeta>();
					String id = data.getStringExtra(OrderProductDetailEditActivity.OrderProductId);
					// 状态位：1 删除，2 置为第一项，4 已修改
					int flags = data.getIntExtra(OrderProductDetailEditActivity.OrderProductStatus, 0);
					OrderProductMeta first = null;

					// Other products keep their order. The edited one, matched by id, is dropped
					// when flags equal STATUS_DELETED exactly. Otherwise it is replaced by the
					// updated meta from ZhiyueBundle if STATUS_UPDATED is set, and moved to index
					// 0 if STATUS_TOPED is set. For example, STATUS_TOPED|STATUS_UPDATED puts the
					// updated meta first.
					for (OrderProductMeta m : items) {
						if (!m.getId().equals(id)) {
							newItems.add(m);
						} else {
							if (flags != OrderProductDetailEditActivity.STATUS_DELETED) {
								OrderProductMeta update = m;
								if ((flags & OrderProductDetailEditActivity.STATUS_UPDATED) == OrderProductDetailEditActivity.STATUS_UPDATED) {
									long vid = data.getLongExtra(OrderProductDetailEditActivity.OrderProductMetaId, 0);
									update = (OrderProductMeta) ZhiyueBundle.getInstance().remove(vid);
								}
								if ((flags & OrderProductDetailEditActivity.STATUS_TOPED) == OrderProductDetailEditActivity.STATUS_TOPED) {
									first = update;
								} else {
									newItems.add(update);
								}
							}
						}
					}

					if (first != null) {
						newItems.add(0, first);
					}
					// Rebuilds every row from newItems and rechecks the product limit.
					setItems(newItems);
				}
			} else if (requestCode == cropPictureRequestCode) {
				if (data != null) {
					// The cropped file replaces the picked image for the product being changed.
					ImageDraftImpl image = new ImageDraftImpl(cropedFileName, true);
					if (changingProduct != null) {
						changingProduct.setImageDraft(image);
						imageChanger.onGotImageSuccess(cropedFileName);
					}
				}

				// Moves focus to et_none when the host layout has that field.
				EditText et = (EditText) activity.findViewById(R.id.et_none);
				if (et != null)
					et.requestFocus();
			}
		}
	}

	/**
	 * Set when a crop is started and read when its result comes back.
	 */
	String cropedFileName;

	/**
	 * 动态的添加一个item view
	 * 
	 * @param meta
	 */
	private void addViewItem(final OrderProductMeta meta) {
		View root = layoutInflater.inflate(R.layout.order_product_insert_view, null);

		// 将原实体保存到root中
		ProductChanges pc = new ProductChanges(meta);
		// The tag lets other code get a row's ProductChanges from its view.
		root.setTag(pc);

		((TextView) root.findViewById(R.id.text_product_name)).setText(meta.getName());

		((TextView) root.findViewById(R.id.text_product_price)).setText(meta.getPrice());
		if (StringUtils.isBlank(meta.getDesc())) {
			root.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.text_product_desc)).setText(meta.getDesc());
		}

		int imgWidth = (int) (75.00f * ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density);
		int imgheight = (int) (75.00f * ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density);

		String imageId = meta.getImageId();
		// Falls back to the first gallery image when the product has no main image id.
		if (StringUtils.isBlank(imageId) && meta.getImages() != null && meta.getImages().size() > 0) {
			imageId = meta.getImages().get(0).getImageId();
		}
		if (StringUtils.isBlank(imageId)) {
			// 没有图片
			root.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);

			root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			initImageView((ImageView) root.findViewById(R.id.product_small_img), imageId, imgWidth, imgheight, pc);
		}

		// Rows after the first get a 15 dp top margin (45 px at density 3.0); the first row keeps
		// its inflated params.
		if (listRoot.getChildCount() != 0) {
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15), 0, 0);
			root.setLayoutParams(layParams);
		}

		initTouchController(meta, root);

		listRoot.addView(root);
		viewsList.add(root);
	}

	private void initTouchController(final OrderProductMeta meta, final View root) {

		final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();

		// 注册滑动删除事件
		final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation(
				(int) (75.00f * application.getDisplayMetrics().density),
				root.findViewById(R.id.btn_task_delete), root.findViewById(R.id.move_area),
				new LeftSlipDeleteAnimation.ClickCallback() {

					// The last flag tells the editor whether this product is currently first,
					// compared by id against items.get(0).
					@Override
					public void onClick(View view) {
						// 打开商品编辑
						OrderProductDetailEditActivity.start(activity, meta.getId(), meta.getImages(), meta.getName(),
								meta.getDesc(), meta.getPrice(), meta.getId().equals(items.get(0).getId()),
								viewProductRequestCode);
					}

					@Override
					public void onAnimation(View moveArea) {
					}

					@Override
					public void onDelete(View view) {
						// Removes the row, its viewsList entry and its meta together, then shows
						// the add area, since a delete leaves room for another product.
						listRoot.removeView(root);
						viewsList.remove(root);
						items.remove(meta);
						OrderProductInsertView.this.root.findViewById(R.id.lay_action_area).setVisibility(View.VISIBLE);
					}
				});

		// The slip controller's return value decides whether the row consumes each touch event.
		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return slipController.onTouch(v, event);
			}
		});
	}

	private int dipToPixels(int dip) {
		Resources r = activity.getResources();
		// For example, 15 dp at density 2.0 gives 30.0, which is cast down to 30 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int) px;
	}

	private void initImageView(ImageView imageView, String imageId, final int needWidth, final int needHeight,
			final ProductChanges pc) {
		if (!StringUtils.isBlank(imageId)) {
			// Each load uses a new scoped fetcher created from the application.
			String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);

			((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher().loadImageByUrl(url, imageView,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
							// setOnClickListener makes the view clickable, so setClickable(false)
							// must come after it to leave the loaded image non-clickable.
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}

							});
							// 图片加载后禁止被点击
							imageView.setClickable(false);
						}
					});
		}
	}

	/**
	 * 保存一个商品修改的元组
	 * 
	 */
	class ProductChanges {

		/**
		 * The product as shown in the row; imageDraft holds a replacement picture chosen for it.
		 */
		OrderProductMeta meta;
		/**
		 * Null until onActivityResult assigns a picked or cropped image.
		 */
		ImageDraftImpl imageDraft;

		ProductChanges(OrderProductMeta meta) {
			this.meta = meta;
		}

		public OrderProductMeta getMeta() {
			return meta;
		}

		public void setMeta(OrderProductMeta meta) {
			this.meta = meta;
		}

		public ImageDraftImpl getImageDraft() {
			return imageDraft;
		}

		public void setImageDraft(ImageDraftImpl imageDraft) {
			this.imageDraft = imageDraft;
		}
	}

	int successCount = 0;
	int failCount = 0;

	int submitCount = 0;

	/**
	 * 提交商品信息的回调
	 * 
	 */
	public interface SubmitProductInfoCallback {
		/**
		 * 
		 * @param noException
		 *            是否存在异常 true 没有异常
		 */
		void handle(Boolean noException);

		void onBegin();
	}
}
