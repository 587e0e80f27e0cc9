/*
 * Drives the app from its first screens in Robolectric, with the server started by AppTestBase.
 * The tests cover the launch into the order-type list, each entry of the side menu, and the way
 * push-notice intents passed through SplashActivity route to a screen or to login depending on
 * whether a user is signed in. noticed is the shared path: it launches the splash with a notice
 * and collects every activity it starts until the expected screen appears.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: launches SplashActivity with the server stand-in running and prints what the first screen shows. */
public class StartAppTest extends AppTestBase {

	@Test
	public void launchOpensOrderTypesFromServer() {
		// setup() takes the activity through create, start and resume, by which time the splash
		// has already started its next screen.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(OrderTypeActivity.class.getName(), next.getComponent().getClassName());
		Activity first = Robolectric.buildActivity(OrderTypeActivity.class, next).setup().get();
		ListView list = first.findViewById(R.id.list_type);
		// The list is filled asynchronously from the server's two order types, so the assertion
		// waits for the adapter count before reading the texts.
		waitFor(() -> list.getAdapter().getCount() == 2);
		String shown = texts(first.getWindow().getDecorView());
		System.out.println("== " + first.getClass().getSimpleName() + " ==\n" + shown);
		// The first argument is the failure message, so a mismatch prints everything the screen
		// showed.
		assertTrue(shown, shown.contains("预约") && shown.contains("商品"));
	}

	@Test
	public void menuOpensEachTopLevelScreen() {
		Activity first = Robolectric.buildActivity(OrderTypeActivity.class).setup().get();
		first.findViewById(R.id.btn_header_left).performClick();
		ListView menu = first.findViewById(R.id.menu_list);
		assertTrue(menu.isShown());
		List<String> screens = new ArrayList<>();
		// getNextStartedActivity consumes the intent, so each pass sees only what item i started;
		// items that start nothing add no entry.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			menu.performItemClick(null, i, i);
			Intent intent = shadowOf(first).getNextStartedActivity();
			if (intent != null) {
				Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
				// A screen that finishes itself during setup is marked " finished" in the recorded
				// list.
				screens.add(shortName(intent) + (screen.isFinishing() ? " finished" : ""));
			}
		}
		assertEquals("[OrderPublishActivity, OrderShopListActivity, OrderShopListActivity, OrderPlacedListActivity, "
				+ "OrderPlacedListActivity, VipLoginActivity, PortalRegionListActivity]", screens.toString());
	}

	@Test
	public void noticeOpensTheShopItNames() throws Exception {
		ZhiyueModel model = model();
		model.getUserManager().register("owner", "secret1", "店主");
		// Creates a shop with title "老王理发" and description "剪发" through the API, under the user
		// just registered, and keeps its item id for the notice.
		String id = model.getApi().orderSimpleCreate("1", "", "", "", "", "", "", "", "老王理发", "剪发", "", "", "", "",
				"", "", "", "", "", "").getItemId();
		Intent shop = noticed("{\"type\":\"ARTICLE\",\"articleContent\":{\"id\":\"" + id + "\"}}", NoticeType.ARTICLE, true);
		Activity page = Robolectric.buildActivity(activityClass(shop), shop).setup().get();
		// The shop loads asynchronously; its description showing up is the signal that the page is
		// filled.
		waitFor(() -> texts(page.getWindow().getDecorView()).contains("剪发"));
		assertTrue(texts(page.getWindow().getDecorView()).contains("老王理发"));
	}

	@Test
	public void noticeTypesRouteByUser() throws Exception {
		String chat = "{\"type\":\"CHATTING\",\"userId\":\"zhiyue\",\"userName\":\"知悦编辑部\"}";
		// With no one signed in, a chat notice leads to the login screen instead of the
		// conversation.
		assertEquals("VipLoginActivity", shortName(noticed(chat, NoticeType.CHATTING, true)));
		model().getUserManager().register("fan", "secret1", "粉丝");
		Intent i = noticed(chat, NoticeType.CHATTING, true);
		assertEquals("ChattingActivity zhiyue", shortName(i) + " " + i.getStringExtra("userId"));
		String reply = "{\"type\":\"system_comment_reply\",\"itemId\":\"s1\"}";
		assertEquals("OrderCommentsActivity", shortName(noticed(reply, NoticeType.SYSTEM_COMMENT_REPLY, true)));
		String message = "{\"type\":\"SYSTEM_MESSAGE\",\"itemId\":\"s1\"}";
		assertEquals("OrderPlacePreviewActivity", shortName(noticed(message, NoticeType.SYSTEM_MESSAGE, true)));
		// A malformed JSON notice, a notice whose type does not match its NoticeType, and one
		// naming a missing shop must each start only the first screen.
		noticed("{\"type\":\"CHATTING\"", NoticeType.CHATTING, false);
		noticed("{\"type\":\"VOTE\",\"itemId\":\"s1\"}", NoticeType.SYSTEM_MESSAGE, false);
		noticed("{\"type\":\"ARTICLE\",\"articleContent\":{\"id\":\"nope\"}}", NoticeType.ARTICLE, false);
	}

	static ZhiyueModel model() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel();
	}

	/** Launches SplashActivity from a notice: the first screen, and (waited for when async) the one the notice opens. */
	static Intent noticed(String json, NoticeType type, boolean opens) {
		// The notice reaches SplashActivity as the intent built by buildIntentFromNotify, the same
		// path a tapped notification takes.
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				SplashActivityFactory.buildIntentFromNotify(RuntimeEnvironment.getApplication(), json, type)).setup().get();
		List<String> started = new ArrayList<>();
		Intent[] other = new Intent[1];
		waitFor(() -> {
			// Each poll drains every intent started so far, records its short name, and keeps the
			// last one that is not the first screen.
			for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; started.add(shortName(i)))
				if (!shortName(i).equals("OrderTypeActivity"))
					other[0] = i;
			// When nothing should open, the condition holds on the first pass, so only what was
			// started synchronously is checked.
			return !opens || other[0] != null;
		});
		// Exactly the first screen plus, when a target is expected, one more may be started, which
		// catches duplicate launches.
		assertTrue(started.toString(), started.contains("OrderTypeActivity") && started.size() == (opens ? 2 : 1));
		return other[0];
	}

	static String shortName(Intent intent) {
		// Drops everything up to the last dot, so ".view.activity.order.OrderTypeActivity" becomes
		// "OrderTypeActivity".
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
