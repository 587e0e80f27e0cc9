/*
 * Keeps the ordered list of images for a draft and mirrors it as a row of thumbnails inside
 * holder. Images arrive from the camera or gallery through onActivityResult, from saved drafts
 * through resetImageInfos, or as uploaded image ids through addRemoteImage. Each of these goes
 * through add, which enforces maxCount, and then through refresh, which rebuilds every thumbnail
 * view, sets the add button's visibility and reports the new count to the callback. The owning
 * activity must forward its results to onActivityResult for picked images to appear.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 待上传图片的缩略图条: 点添加按钮拍照或从相册选图(相册结果在调用方清空后整体加入), 点缩略图上的 × 删除
 */
public class DraftImageController extends ImageUploadControllerBase {

	final ZhiyueScopedImageFetcher imageFetcher;
	final LinearLayout holder;
	final View addButton;
	final boolean replaceWhenFull;
	final int maxCount;
	final ImageChangeCallback callback;
	/**
	 * Used as both the requested width and the requested height for every thumbnail load.
	 */
	final int thumbSize;
	/**
	 * Returned directly by getImageInfos, so callers see the live list. itemViews holds the
	 * thumbnail views currently in holder, in the same order.
	 */
	final List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
	final List<View> itemViews = new ArrayList<View>();

	/** replaceWhenFull: 满 maxCount 张后再选图时替换最后一张(否则不能再添加) */
	public DraftImageController(Activity activity, SystemManagers systemManagers,
			ZhiyueScopedImageFetcher imageFetcher, LinearLayout holder, View addButton, int takePictureRequestCode,
			int peekPictureRequestCode, boolean replaceWhenFull, int maxCount, ImageChangeCallback callback) {
		super(activity, systemManagers, takePictureRequestCode, peekPictureRequestCode);
		this.imageFetcher = imageFetcher;
		this.holder = holder;
		this.addButton = addButton;
		this.replaceWhenFull = replaceWhenFull;
		this.maxCount = maxCount;
		this.callback = callback;
		this.thumbSize = DensityUtil.dp2px(activity, 60);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the list is full and replacement is off, the picker is not opened; only a
				// toast naming maxCount is shown.
				if (images.size() >= maxCount && !replaceWhenFull) {
					Notice.notice(DraftImageController.this.activity,
							String.format(DraftImageController.this.activity.getString(R.string.utils_image_max), maxCount));
				} else {
					choosePicture(maxCount > 1);
				}
			}
		});
		refresh();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left for other handlers in the same activity.
		if (requestCode != takePictureRequestCode && requestCode != peekPictureRequestCode)
			return;
		// Each returned path goes through add. With maxCount 3, replaceWhenFull on and three
		// images present, picking two photos replaces the last slot twice, so only the second pick
		// remains.
		for (String path : getResultPaths(requestCode, resultCode, data)) {
			add(new ImageDraftImpl(path, true));
		}
		refresh();
	}

	public List<ImageDraftImpl> getImageInfos() {
		return images;
	}

	public void resetImageInfos(List<ImageDraftImpl> list) {
		// The copy is taken before clearing so that passing getImageInfos() itself still works;
		// clearing first would empty the source too. Null entries are skipped, and entries beyond
		// maxCount follow the rules in add.
		List<ImageDraftImpl> copy = new ArrayList<ImageDraftImpl>(list);
		images.clear();
		for (ImageDraftImpl image : copy) {
			if (image != null)
				add(image);
		}
		refresh();
	}

	/**
	 * The id is stored as the path of a non-local draft. refresh loads it through loadImage, and
	 * SyncImageUploader passes it through without uploading it again.
	 */
	public void addRemoteImage(String imageId) {
		if (StringUtils.isBlank(imageId))
			return;
		add(new ImageDraftImpl(imageId, false));
		refresh();
	}

	/** deleteLocalFiles: 同时删除应用图片目录下的本地图片文件 */
	public void clearImages(boolean deleteLocalFiles) {
		// Only local files inside the app image directory are deleted; files elsewhere are left in
		// place, and remote entries have no file.
		if (deleteLocalFiles) {
			String dir = systemManagers.getAppImageDir().getAbsolutePath();
			for (ImageDraftImpl image : images) {
				if (image.isLocal() && image.getPath() != null && image.getPath().startsWith(dir))
					FileUtils.deleteFile(new File(image.getPath()));
			}
		}
		images.clear();
		refresh();
	}

	public boolean isEmpty() {
		return images.isEmpty();
	}

	private void add(ImageDraftImpl image) {
		// At the limit a new image is dropped, or with replaceWhenFull it replaces the last one,
		// so the size stays at or below maxCount as long as maxCount is at least 1.
		if (images.size() >= maxCount) {
			if (!replaceWhenFull)
				return;
			images.remove(images.size() - 1);
		}
		images.add(image);
	}

	private void refresh() {
		// Old thumbnails have their bitmaps recycled and pending loads abandoned before they are
		// detached, so repeated rebuilds don't keep bitmaps alive.
		for (View v : itemViews) {
			ImageWorker.recycleImageViewChilds(v);
			holder.removeView(v);
		}
		itemViews.clear();
		for (final ImageDraftImpl image : images) {
			View item = activity.getLayoutInflater().inflate(R.layout.draft_image_item, holder, false);
			ImageView thumb = (ImageView) item.findViewById(R.id.draft_image_thumb);
			// Local drafts are read from their file path; remote ones pass their stored path
			// string to the network loader.
			if (image.isLocal()) {
				imageFetcher.loadLocalImage(image.getPath(), thumbSize, thumbSize, thumb, null);
			} else {
				imageFetcher.loadImage(image.getPath(), thumbSize, thumbSize, thumb, null);
			}
			item.findViewById(R.id.draft_image_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes this draft and rebuilds the whole row, which also shows the add
					// button again if it had been hidden.
					images.remove(image);
					refresh();
				}
			});
			holder.addView(item);
			itemViews.add(item);
		}
		// The button stays visible while there is room, and always when replaceWhenFull is set,
		// since a new pick can then overwrite the last image.
		addButton.setVisibility(images.size() < maxCount || replaceWhenFull ? View.VISIBLE : View.GONE);
		// Reports maxCount and the new size after every rebuild, including the first one from the
		// constructor.
		if (callback != null)
			callback.onNewCount(maxCount, images.size());
	}
}
