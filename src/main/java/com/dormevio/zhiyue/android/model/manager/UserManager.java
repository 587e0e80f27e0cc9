/*
 * Keeps the current user, saved as JSON in private SharedPreferences, and keeps the api token in
 * step with it. The constructor restores the saved user, or falls back to an anonymous user whose
 * id is the device id. login, register, bind, bindWeixin, reloadUser and logout all pass their
 * user through setUser. setUser chooses between anonymous and signed-in state, sets the token and
 * saves.
 */
package com.dormevio.zhiyue.android.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import org.apache.http.HttpException;

/**
 * 当前用户: 登录用户(连同 token)保存在 SharedPreferences; 未登录时是以设备号为 id 的匿名用户
 */
public class UserManager {
	static final String PREFS_NAME = "zhiyue_user";
	static final String KEY_USER = "user";
	static final String KEY_WEIXIN_TOKEN = "weixin_token";

	final ZhiyueApi api;
	final SharedPreferences prefs;
	final String deviceId;
	User user;

	public UserManager(Context context, ZhiyueApi api, String deviceId) {
		this.api = api;
		this.deviceId = deviceId;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Missing JSON, or JSON that fails to parse, leaves user null and leads to the anonymous
		// fallback below.
		String json = prefs.getString(KEY_USER, null);
		if (json != null) {
			try {
				user = JsonParser.getValueEx(json, User.class);
			} catch (DataParserException e) {
				user = null;
			}
		}
		// A saved anonymous user with a different device id is also replaced, so the anonymous id
		// always matches this device.
		if (user == null || StringUtils.isBlank(user.getId())
				|| (user.isAnonymous() && !user.getId().equals(deviceId))) {
			user = User.anonymous(deviceId);
		}
		// Anonymous users get no token.
		api.setToken(user.isAnonymous() ? null : user.getToken());
	}

	public synchronized User getUser() {
		return user;
	}

	public synchronized String getUserId() {
		return user.getId();
	}

	/**
	 * 换成服务端返回的用户; 匿名或空则回到本机匿名用户
	 */
	public synchronized void setUser(User newUser) {
		// A null or anonymous user, or one with a blank id, resets to this device's anonymous user
		// and clears the token.
		if (newUser == null || newUser.isAnonymous() || StringUtils.isBlank(newUser.getId())) {
			User anonymous = User.anonymous(deviceId);
			// Region and shop carry over only when the user given has this device's id.
			if (newUser != null && newUser.getId() != null && newUser.getId().equals(deviceId)) {
				anonymous.setRegion(newUser.getRegion());
				anonymous.setShop(newUser.getShop());
			}
			user = anonymous;
			api.setToken(null);
		} else {
			// A user with no token but the same id as the current one keeps the current token, so
			// the stored token survives a reply that leaves it out.
			if (StringUtils.isBlank(newUser.getToken()) && newUser.getId().equals(user.getId()))
				newUser.setToken(user.getToken());
			user = newUser;
			api.setToken(user.getToken());
		}
		// Saves after every change, so a restart restores the same user.
		save();
	}

	void save() {
		try {
			// commit writes synchronously. Any failure, including one while serializing, is
			// swallowed, and the user in memory stays as set.
			prefs.edit().putString(KEY_USER, JsonWriter.writeValue(user)).commit();
		} catch (Exception e) {
		}
	}

	public User login(String username, String password) throws HttpException, DataParserException {
		User u = api.login(username, password);
		setUser(u);
		return u;
	}

	public User register(String username, String password, String name) throws HttpException,
			DataParserException {
		User u = api.register(username, password, name);
		setUser(u);
		return u;
	}

	public ActionMessage forgetPassword(String username) throws HttpException, DataParserException {
		return api.forgetPassword(username);
	}

	public User bind(String vendor, String userInfo, String openId, String accessToken, String expires)
			throws HttpException, DataParserException {
		User u = api.userBind(vendor, userInfo, openId, accessToken, expires);
		setUser(u);
		return u;
	}

	public User bindWeixin(String vendor, String appId, String secret, String code) throws HttpException,
			DataParserException {
		User u = api.userBindWeixin(vendor, appId, secret, code);
		setUser(u);
		return u;
	}

	/**
	 * 从服务端重新取当前用户(第三方网页登录后设备会绑定到该用户)
	 */
	public User reloadUser() throws HttpException, DataParserException {
		// The getMe result goes through setUser, so a null reply switches back to the anonymous
		// user. The value returned is the user now held, not the raw reply.
		User u = api.getMe();
		setUser(u);
		return getUser();
	}

	public synchronized void logout() {
		// Follows the same path as a null server reply: anonymous user, token cleared, state
		// saved.
		setUser(null);
	}

	public synchronized void updateUserShop(int shop) {
		// Changes the held user in place and saves it; the token is untouched.
		user.setShop(shop);
		save();
	}

	public synchronized void setRegion(PortalRegion region) {
		user.setRegion(region);
		save();
	}

	public String getWeiXinToken() {
		// Returns an empty string rather than null when nothing is stored; setWeiXinToken likewise
		// stores null as an empty string.
		return prefs.getString(KEY_WEIXIN_TOKEN, "");
	}

	public void setWeiXinToken(String token) {
		prefs.edit().putString(KEY_WEIXIN_TOKEN, token == null ? "" : token).commit();
	}
}
