/*
 * Robolectric tests of the login screens, which chain activities by hand. open clicks a button,
 * asserts which screen was started for a result and builds it from that intent. fill sets text
 * fields from alternating id and text pairs. returnTo waits for the child to finish and feeds its
 * result code back to the host. The tests cover register, forgotten password then login, and
 * validation messages. They also cover weibo, QQ and WeChat logins, checking the model's user each
 * time and logging out so the next case starts signed out.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.browser.InternalBrowserActivity;
import com.dormevio.zhiyue.android.wxapi.WXEntryActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account login, register and forgotten password; vendor logins bound on the server. */
public class LoginTest extends AppTestBase {

	static ZhiyueModel model() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel();
	}

	static ActivityController<VipLoginActivity> loginScreen() {
		ActivityController<VipLoginActivity> c = Robolectric.buildActivity(VipLoginActivity.class).setup();
		// Vendor tests click children of this row by index, so the row must hold all five before
		// any test goes on.
		waitFor(() -> ((ViewGroup) c.get().findViewById(R.id.lay_root_sns_login)).getChildCount() == 5);
		return c;
	}

	/** Clicks the button, opens the screen it started for a result, fills the fields (id, text, ...). */
	static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		// peek leaves the intent queued, so returnTo can later take it with getNext.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void fill(Activity a, Object... idText) {
		// Arguments go in id, text pairs. For example, fill(user, R.id.username, "lily",
		// R.id.password, "newpass") sets two fields. An odd count ends in an
		// ArrayIndexOutOfBoundsException, and a wrong type ends in a ClassCastException.
		for (int i = 0; i < idText.length; i += 2)
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	static String hint(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void returnTo(Activity host, Activity done) {
		waitFor(done::isFinishing);
		// This takes the intent that open only peeked, so each returnTo must match one earlier
		// open or click.
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// The data intent is null, so the host receives only the child's result code.
		shadowOf(host).receiveResult(started.intent, shadowOf(done).getResultCode(), null);
	}

	@Test
	public void accountRegisterForgetAndLogin() throws Exception {
		Activity login = loginScreen().get();
		Activity reg = open(login, R.id.btn_register_by, VipRegisterActivity.class);
		fill(reg, R.id.vip_edit_username, "lily", R.id.vip_edit_name, "莉莉", R.id.vip_edit_password, "secret1",
				R.id.vip_edit_password_again, "secret1");
		reg.findViewById(R.id.vip_btn_submit).performClick();
		returnTo(login, reg);
		// The login screen finishes only after it receives the register screen's result.
		waitFor(login::isFinishing);
		assertEquals(UserLoginActivityController.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
		assertEquals("莉莉", model().reloadUser().getName());
		// Logging out makes the second half start from a signed-out user.
		model().logout();

		Activity login2 = loginScreen().get();
		Activity user = open(login2, R.id.btn_login, UserLoginActivity.class);
		Activity forget = open(user, R.id.clickable_text_forget_password, VipForgetPasswordActivity.class);
		fill(forget, R.id.vip_edit_username, "lily");
		forget.findViewById(R.id.vip_btn_send_code).performClick();
		waitFor(() -> hint(forget, R.id.vip_text_hint).equals("验证码已发送"));
		// The code is taken from the test server, which holds what it sent for lily.
		fill(forget, R.id.vip_edit_code, server.resetCode("lily"), R.id.vip_edit_password, "newpass",
				R.id.vip_edit_password_again, "newpass");
		forget.findViewById(R.id.vip_btn_submit).performClick();
		waitFor(forget::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

		fill(user, R.id.username, "lily", R.id.password, "newpass");
		user.findViewById(R.id.btn_login).performClick();
		returnTo(login2, user);
		// No wait here: the host is expected to be finishing as soon as it receives the result.
		assertTrue(login2.isFinishing());
		assertEquals("莉莉", model().getUser().getName());
		assertFalse(model().reloadUser().isAnonymous());
	}

	@Test
	public void loginFailuresShowWhy() throws Exception {
		// The account is made through the API, so the bad-password case hits an existing user.
		model().getApi().register("lily", "secret1", "莉莉");
		Activity user = open(loginScreen().get(), R.id.btn_login, UserLoginActivity.class);
		// Each case is username, password and the expected hint. An unknown user and a wrong
		// password must show the same message.
		String[][] cases = { { "", "x", "请输入用户名" }, { "lily", "", "请输入密码" }, { "lily", "bad", "用户名或密码错误" },
				{ "nobody", "secret1", "用户名或密码错误" } };
		for (String[] c : cases) {
			fill(user, R.id.username, c[0], R.id.password, c[1]);
			user.findViewById(R.id.btn_login).performClick();
			// Waiting for the button to re-enable keeps the hint from the previous case from being
			// read as this one's.
			waitFor(() -> user.findViewById(R.id.btn_login).isEnabled() && user.findViewById(R.id.hint_msg).isShown());
			assertEquals(c[2], hint(user, R.id.hint_msg));
		}
		assertFalse(user.isFinishing());
		assertTrue(model().getUser().isAnonymous());
	}

	/** Sina weibo: the server's vendor page in the internal browser, played as a browser sending the app's cookie. */
	static Activity weibo(String account) throws Exception {
		Activity login = loginScreen().get();
		((ViewGroup) login.findViewById(R.id.lay_root_sns_login)).getChildAt(1).performClick();
		IntentForResult web = shadowOf(login).peekNextStartedActivityForResult();
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, web.intent).setup()
				.get();
		WebView view = browser.findViewById(R.id.browser_web_view);
		// The shadow WebView only records the URL, so the test fetches the page itself.
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(read(new URL(url).openConnection()).contains("新浪微博登录"));
		HttpURLConnection post = (HttpURLConnection) new URL(AppParams.SERVER_URL + "/sns/finish").openConnection();
		// Redirects are not followed, so the Location header can be handed to the browser's client
		// as a navigation.
		post.setInstanceFollowRedirects(false);
		// The app's cookie goes with the post, so the server links this finish to the app's
		// session.
		post.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(AppParams.SERVER_URL));
		post.setDoOutput(true);
		// deviceId is copied from the query of the URL the browser loaded.
		post.getOutputStream().write(("tag=sina&deviceId=" + android.net.Uri.parse(url).getQueryParameter("deviceId")
				+ "&account=" + account + "&nickname=%E5%BE%AE%E5%8D%9A%E5%BC%A0").getBytes(StandardCharsets.UTF_8));
		// The browser activity reacts to the redirect as if the page had navigated there, and then
		// finishes.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, post.getHeaderField("Location"));
		returnTo(login, browser);
		return login;
	}

	@Test
	public void vendorLoginsBindOnServer() throws Exception {
		// signed out: the weibo account logs in as its own user, then the user is reloaded
		waitFor(weibo("wb1")::isFinishing);
		assertEquals("微博张", model().getUser().getName());
		String weiboUser = model().getUserId();
		model().logout();

		// signed in: a new weibo account binds to the signed-in user; one bound to another user is refused
		String lily = model().getUserManager().register("lily", "secret1", "莉莉").getId();
		waitFor(weibo("wb2")::isFinishing);
		assertEquals(lily, model().reloadUser().getId());
		// wb1 is already bound to weiboUser, so the dialog appears and the login screen stays
		// open.
		Activity dup = weibo("wb1");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDeduplicateDialog);
		assertFalse(dup.isFinishing());
		model().logout();
		// Signed out again, wb2 now signs in as lily, the user it was bound to.
		waitFor(weibo("wb2")::isFinishing);
		assertEquals(lily, model().getUserId());
		model().logout();

		// QQ: the QQ sign-in stand-in answers at once; UserBind binds its openid on the server
		Activity login2 = loginScreen().get();
		((ViewGroup) login2.findViewById(R.id.lay_root_sns_login)).getChildAt(0).performClick();
		waitFor(login2::isFinishing);
		String qqUser = model().getUserId();
		assertEquals("QQ用户10001", model().reloadUser().getName());
		model().logout();

		// WeChat: the stand-in answers to WXEntryActivity; back on the login screen the token is bound
		ActivityController<VipLoginActivity> login3 = loginScreen();
		((ViewGroup) login3.get().findViewById(R.id.lay_root_sns_login)).getChildAt(4).performClick();
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// WXEntryActivity finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		// The pause and resume cycle runs the login screen's onResume, where the test expects the
		// WeChat answer to be picked up and bound.
		login3.pause().resume();
		waitFor(login3.get()::isFinishing);
		assertEquals("微信用户wxuser", model().reloadUser().getName());
		// A size of three shows that each vendor login made while signed out produced a different
		// user.
		assertEquals(3, new HashSet<>(Arrays.asList(weiboUser, qqUser, model().getUserId())).size());
		model().logout();

		// QQ with the server down: the bind fails, the login screen says so and stays
		Activity login4 = loginScreen().get();
		// The server stops after the screen has loaded its buttons, so only the bind fails.
		server.stop();
		((ViewGroup) login4.findViewById(R.id.lay_root_sns_login)).getChildAt(0).performClick();
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login4.isFinishing());
	}

	static String read(java.net.URLConnection c) throws Exception {
		// try-with-resources closes the stream, and readAllBytes needs Java 9 or later.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
