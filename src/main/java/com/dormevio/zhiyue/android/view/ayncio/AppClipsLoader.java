/*
 * Loads the app's clip list through a ContentProviderTemplateMethod whose order is chosen by
 * excuteType. The local step reads the model's cached list, and the remote step calls
 * loadAppClips. The result or exception is passed to the optional callback when the task ends.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * 取应用的栏目(及标签)列表
 */
public class AppClipsLoader {
	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType excuteType;
	final boolean reload;
	/**
	 * Read only when the task ends, so it must be set before then for the result to be delivered.
	 */
	Callback callback;

	public interface Callback {
		void handle(Exception e, ClipMetaList clipMetaList);
	}

	public AppClipsLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType excuteType, boolean isNav,
			boolean isFixNav, boolean reload) {
		this.zhiyueModel = zhiyueModel;
		this.excuteType = excuteType;
		this.reload = reload;
	}

	public AppClipsLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public void execute() {
		new ResultTask<ClipMetaList>() {
			@Override
			protected ClipMetaList query() throws Exception {
				return new ContentProviderTemplateMethod<ClipMetaList>() {
					@Override
					protected ClipMetaList queryLocal() {
						// With reload true, the local step returns null, so the cached list is not
						// used as the result.
						return reload ? null : zhiyueModel.getCachedAppClips();
					}

					@Override
					protected ClipMetaList queryRemote() throws Exception {
						return zhiyueModel.loadAppClips();
					}
				}.excute(excuteType);
			}

			@Override
			void begin() {
			}

			@Override
			void end(Exception e, ClipMetaList clipMetaList) {
				if (callback != null)
					callback.handle(e, clipMetaList);
			}
		}.execute();
	}
}
