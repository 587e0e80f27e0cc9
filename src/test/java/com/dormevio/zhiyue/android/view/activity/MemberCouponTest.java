/*
 * Checks a shop's membership and coupon features from both the owner's and a customer's side,
 * mixing screen interactions with direct ZhiyueApi calls that check what the server stored. Other
 * users are separate API clients with their own device ids, while the app's model holds the
 * signed-in user. Static helpers open screens, pass results back between them and wait on
 * asynchronous work; SocialTest imports and reuses them.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberFunctionActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberListActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberManagePortalActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.MapTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A shop's membership (owner and customer) and its coupons. */
public class MemberCouponTest extends AppTestBase {

	static ZhiyueModel model() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel();
	}

	/** Another user, registered on its own device. */
	static ZhiyueApi user(String name) throws Exception {
		// Each user gets its own device id and token, so its calls act apart from the app's
		// signed-in user; the display name equals the login name.
		ZhiyueApi api = new ZhiyueApi(AppParams.SERVER_URL);
		api.setDeviceId("d-" + name);
		api.setToken(api.register(name, "pw1234", name).getToken());
		return api;
	}

	static String shop(ZhiyueApi owner, String title) throws Exception {
		// Creates a shop under that user and returns only the new item id; the other positional
		// fields just need to be accepted by the server.
		return owner.orderSimpleCreate("1", "张三", "13800000000", "", "", "addr", "", "name;tel;", title, "desc", "",
				"", "", "", "09:00", "21:00", "1", "", "", "").getItemId();
	}

	static Activity host() {
		// A bare resumed Activity used only as the starting point for factory intents.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen the activity started last, created and resumed. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Consumes the last started intent, checks it names the expected class, and then builds
		// that screen from the same intent, extras included.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String shown(Activity a) { return texts(a.getWindow().getDecorView()); }

	static void click(Activity a, int id) { a.findViewById(id).performClick(); }

	static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

	static String toastAfter(Runnable r) {
		// Clearing first stops an older toast from meeting the wait right away.
		ShadowToast.reset();
		r.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Records what an OrderAsyncTask call hands its callback. */
	static class Got implements ActionTask.ActionCallback, MapTask.MapCallback, OrderAsyncTask.MemberStatusCallback,
			OrderAsyncTask.DefinedOrderListCallback {
		Object v;
		boolean done;

		public void onBegin() {}

		void set(Exception e, Object v) {
			assertNull(e);
			this.v = v;
			done = true;
		}

		public void handle(Exception e, ActionMessage m) { set(e, m); }

		public void handle(Exception e, Map<String, String> m) { set(e, m); }

		public void handle(Exception e, OrderMemberStatusManager.Status s) { set(e, s); }

		public void handle(Exception e, OrderItemMetas r, int count, boolean more) { set(e, r); }

		<T> T get() {
			waitFor(() -> done);
			return (T) v;
		}
	}

	/**
	 * A new task on the app's model is made for every call.
	 */
	static OrderAsyncTask task() { return new OrderAsyncTask(model()); }

	static OrderListPreviewActivity myShop(String itemId) {
		Activity h = host();
		// Opens the owner's view of the shop; the management panel turning visible signals that
		// ownership has been resolved.
		OrderPreviewActivityFactory.startForList(h, "1", "预约", itemId, 1);
		OrderListPreviewActivity a = next(h, OrderListPreviewActivity.class);
		waitFor(() -> a.findViewById(R.id.lay_manage_shop).getVisibility() == View.VISIBLE);
		return a;
	}

	static OrderPlacePreviewActivity shopPage(String itemId) {
		OrderPlacePreviewActivity a = Robolectric.buildActivity(OrderPlacePreviewActivity.class,
				OrderPreviewActivityFactory.buildIntent(host(), "", itemId, "1")).setup().get();
		// The header progress going away is taken as the end of loading.
		waitFor(() -> a.findViewById(R.id.header_progress).getVisibility() == View.GONE);
		return a;
	}

	/** Opens (or edits) the membership from the portal with that intro; returns the intro screen. */
	static MemberFunctionActivity setIntro(MemberManagePortalActivity portal, View button, String intro) {
		button.performClick();
		// The intent is only peeked so it can be handed back with the result, after next has
		// consumed it to build the screen.
		Intent open = shadowOf(portal).peekNextStartedActivity();
		MemberFunctionActivity func = next(portal, MemberFunctionActivity.class);
		type(func, R.id.text_intro, intro);
		click(func, R.id.text_action_name);
		// An empty intro is refused and the screen stays open, so there is no result to deliver.
		if (!intro.isEmpty()) {
			waitFor(func::isFinishing);
			// Passes the intro screen's result code and data back to the portal, as the framework
			// would on finish, so the portal refreshes.
			shadowOf(portal).receiveResult(open, shadowOf(func).getResultCode(), shadowOf(func).getResultIntent());
		}
		return func;
	}

	@Test
	public void ownerOpensMembershipAndNotifiesMembers() throws Exception {
		model().getUserManager().register("owner", "pw1234", "店主");
		String itemId = shop(model().getApi(), "小店");
		OrderListPreviewActivity shop = myShop(itemId);
		click(shop, R.id.lay_member_manage);
		MemberManagePortalActivity portal = next(shop, MemberManagePortalActivity.class);
		setIntro(portal, portal.findViewById(R.id.lay_open).findViewById(R.id.text_action_name), "会员九折");
		assertTrue(shown(portal).contains("会员功能已开通"));
		// The second call goes through lay_function, which opens the same screen in edit mode, as
		// its header title shows.
		MemberFunctionActivity edit = setIntro(portal, portal.findViewById(R.id.lay_function), "会员八折");
		assertEquals("编辑会员功能", ((TextView) edit.findViewById(R.id.text_header_title)).getText());
		assertEquals("会员八折", model().getApi().getOrderItem(itemId).getParams().get("memberIntro"));

		user("a").orderJoinMember(itemId);
		ZhiyueApi b = user("b");
		b.orderJoinMember(itemId);
		click(portal, R.id.lay_member);
		MemberListActivity list = next(portal, MemberListActivity.class);
		// The count line is followed directly by b, the later joiner, so the newest member is
		// listed first.
		waitFor(() -> shown(list).contains("共2位会员\nb\n"));
		assertTrue(shown(list).contains("\na\n"));
		type(list, R.id.member_notice_text, "周末打折");
		assertEquals("已发送给2位会员", toastAfter(() -> click(list, R.id.btn_member_notice_send)));
		// b's history with the owner begins with the notice, which means it arrived as a chat
		// message.
		assertEquals("周末打折", b.getChatMessages(model().getUserId(), "0", "20").get(0).getText());
	}

	@Test
	public void customerJoinsAndLeaves() throws Exception {
		// The shops belong to another user; the app's signed-in customer is "c", registered below.
		ZhiyueApi owner = user("owner");
		String s1 = shop(owner, "小店"), s2 = shop(owner, "二店");
		owner.orderOpenMember(s1, "会员九折");
		owner.orderOpenMember(s2, "会员八折");
		model().getUserManager().register("c", "pw1234", "顾客");
		OrderPlacePreviewActivity page = shopPage(s1);
		View join = page.findViewById(R.id.coupon_member_btn_join);
		waitFor(() -> join.getVisibility() == View.VISIBLE);
		assertTrue(shown(page).contains("会员九折\n加入会员"));
		// The same button toggles: the first tap joins, the second leaves.
		assertEquals("已加入会员", toastAfter(join::performClick));
		assertTrue(shown(page).contains("退出会员"));
		// The instance initializer of the anonymous Got starts the call, and get then waits for
		// its result.
		new Got() {{ task().joinMember(s2, this); }}.get();
		OrderItemMetas cards = new Got() {{ task().myMember(true, this); }}.get();
		// Member cards come newest first, so the shop joined second is at index 0.
		assertEquals("二店", cards.getItems().get(0).getTitle());
		assertEquals("小店", cards.getItems().get(1).getTitle());
		OrderMemberStatusManager.Status one = new Got() {{ task().getMemberStatus(s1, this); }}.get();
		assertTrue(one.isMember());
		assertEquals("已退出会员", toastAfter(join::performClick));
		assertTrue(shown(page).contains("加入会员"));
		Map<String, String> many = new Got() {{ task().getMemberStatus(Arrays.asList(s1, s2), this); }}.get();
		// Statuses per shop id: "0" for s1, which was just left, and "1" for s2, which is still
		// joined.
		assertEquals("{" + s1 + "=0, " + s2 + "=1}", many.toString());
	}

	@Test
	public void membershipRules() throws Exception {
		model().getUserManager().register("owner", "pw1234", "店主");
		String itemId = shop(model().getApi(), "小店");
		OrderListPreviewActivity shop = myShop(itemId);
		click(shop, R.id.lay_member_manage);
		MemberManagePortalActivity portal = next(shop, MemberManagePortalActivity.class);
		View open = portal.findViewById(R.id.lay_open).findViewById(R.id.text_action_name);
		assertEquals("请填写会员介绍", toastAfter(() -> setIntro(portal, open, "")));
		// After the refused empty intro, the server still shows membership off.
		assertEquals("0", model().getApi().getOrderItem(itemId).getParams().get("member"));
		// the owner's own shop page shows the membership but offers no joining
		model().getApi().orderOpenMember(itemId, "会员九折");
		OrderPlacePreviewActivity page = shopPage(itemId);
		assertTrue(shown(page).contains("会员九折"));
		assertEquals(View.GONE, page.findViewById(R.id.coupon_member_btn_join).getVisibility());
		// my member cards come in pages of 20
		ZhiyueApi other = user("other");
		// Twenty-one joined shops are one more than the page size.
		for (int i = 0; i < 21; i++) {
			String id = shop(other, "店" + i);
			other.orderOpenMember(id, "会员");
			model().getApi().orderJoinMember(id);
		}
		OrderItemMetas cards = new Got() {{ task().myMember(true, this); }}.get();
		assertEquals(20, cards.size());
		assertEquals("店20", cards.getItems().get(0).getTitle());
		// After loading with true gives the first 20, the false call returns 21 items, as the
		// assertions expect, and the oldest, "店0", is last.
		cards = new Got() {{ task().myMember(false, this); }}.get();
		assertEquals(21, cards.size());
		assertEquals("店0", cards.getItems().get(20).getTitle());
	}

	@Test
	public void ownerPublishesCoupons() throws Exception {
		model().getUserManager().register("owner", "pw1234", "店主");
		String itemId = shop(model().getApi(), "小店");
		OrderListPreviewActivity shop = myShop(itemId);
		click(shop, R.id.lay_coupon_manage);
		ShopCouponListActivity list = next(shop, ShopCouponListActivity.class);
		waitFor(() -> shown(list).contains("还没有优惠券"));
		for (String title : new String[] { "满百减十", "买一送一" }) {
			type(list, R.id.coupon_new_title, title);
			assertEquals("优惠券已发布", toastAfter(() -> click(list, R.id.btn_coupon_new)));
		}
		// (?s) lets .* cross line breaks; the later coupon must appear above the earlier one.
		assertTrue(shown(list), shown(list).matches("(?s).*买一送一\n.*满百减十\n.*"));
		assertEquals(2, model().getApi().getShopCoupons(itemId, "0", "20").size());
	}

	@Test
	public void couponRules() throws Exception {
		model().getUserManager().register("owner", "pw1234", "店主");
		String itemId = shop(model().getApi(), "小店");
		// coupons disabled by the shop's params: the owner's entry is inert
		model().getOrderManagers().getOrderDefinedListManager().loadNew("1", "20");
		model().getOrderManagers().getOrderDefinedListManager().findOrderItem("1", itemId).getParams()
				.put("coupon_disabled", "1");
		OrderListPreviewActivity shop = myShop(itemId);
		assertTrue(shown(shop).contains("优惠券管理（未开通）"));
		click(shop, R.id.lay_coupon_manage);
		// With coupons disabled, tapping the entry starts no screen.
		assertNull(shadowOf(shop).getNextStartedActivity());
		// a customer's shop page: no coupon, no strip; with one, the strip opens the list without the new panel
		ZhiyueApi owner = user("other");
		String other = shop(owner, "二店");
		// With no coupons the strip stays hidden; after one is created a fresh page shows it with
		// a count.
		assertEquals(View.GONE, shopPage(other).findViewById(R.id.lay_order_coupon).getVisibility());
		owner.createCoupon(other, "满百减十", "", "");
		OrderPlacePreviewActivity page = shopPage(other);
		waitFor(() -> shown(page).contains("优惠券(1)"));
		click(page, R.id.coupon_member_coupon);
		ShopCouponListActivity list = next(page, ShopCouponListActivity.class);
		waitFor(() -> shown(list).contains("满百减十"));
		// The panel for creating coupons stays hidden for someone who does not own the shop.
		assertEquals(View.GONE, list.findViewById(R.id.coupon_new_panel).getVisibility());
	}
}
