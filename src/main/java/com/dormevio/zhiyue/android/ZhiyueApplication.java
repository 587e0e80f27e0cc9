/*
 * Application entry point that builds the shared objects once in onCreate and decides which
 * AppContext is current. The root context comes from resource-configured parameters. enterApp may
 * swap in a sub-app context for the region saved in user settings, and app id and parameter
 * lookups read through whichever context is current at that moment. A lifecycle listener records
 * each created activity in the current context, so activities are grouped by the app they were
 * opened under. The class also lazily creates and persists a device id, and builds a QQ session
 * once the server's vendor list supplies a QQ key.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;

import java.util.UUID;

public class ZhiyueApplication extends Application {
	static final String PREFS_NAME = "zhiyue_app";
	static final String KEY_DEVICE_ID = "device_id_2";

	private AppParams baseAppParams;
	private AppContext rootContext;
	private AppContext appContext;
	private SystemManagers systemManagers;
	private UserSettings userSettings;
	private ZhiyueModel zhiyueModel;
	private QQSession qqSession;
	private String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		// valueOf requires the resource string to match an AppType constant name exactly; any
		// other value throws IllegalArgumentException and startup fails.
		baseAppParams = new AppParams(getString(R.string.core_app_id),
				AppParams.AppType.valueOf(getString(R.string.core_app_type)),
				getResources().getBoolean(R.bool.core_region_enabled));
		rootContext = new AppContext(this, baseAppParams, null);
		appContext = rootContext;
		systemManagers = new SystemManagers(this);
		// userSettings must exist before ZhiyueModel is built, because the model's constructor
		// calls getUserSettings and getDeviceId_2 on this application.
		userSettings = new UserSettings(this);
		zhiyueModel = new ZhiyueModel(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// New activities are recorded in whichever context is current when they are
				// created.
				appContext.onActivityCreated(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				appContext.onActivityDestroyed(activity);
				// Removes the activity from both the current and the root context, because the
				// current context may have changed after the activity was created; removing an
				// absent entry does nothing.
				rootContext.onActivityDestroyed(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		enterApp();
	}

	/** 进入用户设置所指的应用：主应用，或（地区类应用）所选地区的子应用 */
	public void enterApp() {
		String subAppId = userSettings.getSubAppid();
		// A sub-app is used only for REGION apps whose saved sub-app id is non-blank and differs
		// from the base id. For example, with base id "p" and saved id "r1" the result is sub,
		// while a PORTAL app always stays on the root.
		boolean sub = baseAppParams.appType() == AppParams.AppType.REGION && StringUtils.isNotBlank(subAppId)
				&& !subAppId.equals(baseAppParams.getAppId());
		String appId = sub ? subAppId : baseAppParams.getAppId();
		// The current context is kept when it is still live and already has the wanted id, so
		// repeated calls do not discard its tracked activities.
		if (appContext.isTerminated() || !appId.equals(getAppId())) {
			appContext = sub ? new AppContext(this, new AppParams(subAppId, baseAppParams.appType(),
					baseAppParams.isRegionEnabled()), rootContext) : rootContext;
		}
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher();
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	/** 登录用户变了：清掉上一用户的缓存 */
	public void onUserChanged() {
		zhiyueModel.clearOnUserChanged(zhiyueModel.getUserId());
	}

	public boolean isVipSystem() {
		return true;
	}

	public boolean isNav() {
		return false;
	}

	public boolean isFixNav() {
		return false;
	}

	public boolean isSubApp() {
		// Only sub-app contexts are built with a parent; the root has none.
		return appContext.getParentContext() != null;
	}

	public String getAppId() {
		return appContext.getAppParams().getAppId();
	}

	public String getDeviceId_2() {
		// The id is cached in memory after the first read, so SharedPreferences is consulted at
		// most once per process while a stored value exists.
		if (deviceId == null) {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			deviceId = prefs.getString(KEY_DEVICE_ID, null);
			if (StringUtils.isBlank(deviceId)) {
				// A random UUID with its dashes removed gives 32 hex characters. commit writes
				// synchronously, so the id is stored before it is returned.
				deviceId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
			}
		}
		return deviceId;
	}

	/** QQ 登录的 key：服务端账户类型列表里配置了 QQ 才有 */
	public String qqKey() {
		Vendors vendors = zhiyueModel.getVendors();
		Vender qq = vendors == null ? null : vendors.getVendor(Vender.QQ_TAG);
		// Returns null when the vendor list has not been loaded, has no QQ entry, or that entry
		// has no key.
		return qq == null || qq.getKey() == null ? null : qq.getKey().getToken();
	}

	public QQSession getQqSession() {
		String key = qqKey();
		// The session is created once, on the first call that sees a non-blank key; later calls
		// return the same session.
		if (qqSession == null && StringUtils.isNotBlank(key))
			qqSession = new QQSession(this, key);
		return qqSession;
	}

	public AppParams getBaseAppParams() {
		return baseAppParams;
	}

	public AppParams getAppParams() {
		return appContext.getAppParams();
	}

	public AppContext getAppContext() {
		return appContext;
	}

	/** 文章只取标题，不用解析器 */
	public Object getHtmlParserImpl() {
		return null;
	}

	/** 换地区后无须另行刷新：下次进入时 enterApp 按用户设置切换 */
	public void setRegionChanged(boolean regionChanged) {
	}
}
