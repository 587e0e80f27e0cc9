/*
 * Covers what a customer does with shops: browsing the shops of a clip and tag, using the shop
 * page to like, call, message and open comments, and deleting from the liked-shops list by swipe.
 * Its static helpers are shared with CustomerOrdersTest. ctx(), model() and api() reach the
 * application's model and its API client, as() switches the logged-in user, and shop() creates a
 * shop as whoever is logged in. Tests create shops as "owner" and then switch to a buyer, because
 * the page lists the creating user as the shop's owner and refuses messages to oneself.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.HttpException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Customer jobs: the shops of a clip/tag, the shop page, the liked shops (helpers shared with CustomerOrdersTest). */
public class CustomerShopsTest extends AppTestBase {

	static ZhiyueModel model() {
		return ctx().getZhiyueModel();
	}

	static ZhiyueApplication ctx() {
		return (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	static ZhiyueApi api() {
		return model().getApi();
	}

	/** Logs in as the named user (registered on first use) through the app's model. */
	static void as(String name) throws Exception {
		// A failed login raises HttpException, which is taken to mean the user is unknown, so the
		// user is registered with the same password and the name passed twice.
		try {
			model().getUserManager().login(name, "secret1");
		} catch (HttpException e) {
			model().getUserManager().register(name, "secret1", name);
		}
		// Resets the model's user-bound state for the user id now logged in, after both the login
		// and the register path.
		model().clearOnUserChanged(model().getUserId());
	}

	/**
	 * Creates a shop of the given type with fixed values: owner 张三, phone 13800000000, address
	 * 北京路1号, description 好店, clip shop_food, tag food_hotpot and hours 10:00 to 22:00. Fields and
	 * products are passed through, with products as ids joined by ";".
	 */
	static OrderItemMeta shop(String type, String title, String fields, String products) throws Exception {
		return api().orderSimpleCreate(type, "张三", "13800000000", "", "", "北京路1号", "", fields, title, "好店", "",
				products, "shop_food", "food_hotpot", "10:00", "22:00", "1", "", "", "");
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static OrderPlacePreviewActivity open(Intent i) {
		OrderPlacePreviewActivity page = start(OrderPlacePreviewActivity.class, i);
		// Waits until the page has set its controller, so tests act on it only after that point.
		waitFor(() -> page.controller != null);
		return page;
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Presses the positive button of the latest alert dialog, then idles the main looper so work
	 * posted by the click runs before the next assertion.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the data string of an intent without a component, such as the tel: dial intent, and
	 * otherwise the class name of the started activity.
	 */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
	}

	/**
	 * Offsets the position by the header count because the adapter places header rows before data
	 * rows.
	 */
	static View row(OrderShopListActivity list, int position) {
		ListView lv = ((LoadMoreListView) list.findViewById(R.id.shop_list)).getRefreshableView();
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + position, null, lv);
	}

	/**
	 * Sends one touch event of the given action at x, with y fixed at 10; a down at 400 followed
	 * by a move and an up at 100 makes a leftward swipe.
	 */
	static void touch(View row, int action, float x) {
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@Test
	public void shopsOfClipTagWithCallCounted() throws Exception {
		as("owner");
		OrderItemMeta hotpot = shop("1", "火锅店", "", "");
		shop("1", "烤肉店", "", "");
		// An 8x8 PNG is uploaded, and the message the upload returns is used as the icon id in the
		// update of the hotpot shop.
		String icon = api().uploadImage(Files.readAllBytes(Paths.get(OwnerShopTest.png(8, 8)))).getMessage();
		api().orderSimpleUpdate("1", "张三", "13800000000", "", "", "北京路1号", "", "", "火锅店", "好店",
				hotpot.getItemId(), icon, "", "", "", "10:00", "22:00", "1", "", "", "");
		as("buyer1");
		OrderShopListActivity list = start(OrderShopListActivity.class,
				OrderShopListActivity.buildIntent(ctx(), "shop_food", "food_hotpot"));
		// Two shops share the clip and tag; row 1 is 火锅店, the older one, because the newer 烤肉店 is
		// listed first.
		waitFor(() -> list.adapter.getCount() == 2);
		assertTrue(shown(list), shown(list).startsWith("返回\n美食\n") && shown(list).contains("烤肉店\n好店\n10:00"));
		View row = row(list, 1);
		assertEquals("火锅店", ((TextView) row.findViewById(R.id.text_shop_name)).getText().toString());
		ImageView image = row.findViewById(R.id.image_shop_icon);
		waitFor(() -> image.getDrawable() != null); // the icon stored on the server shows in the row
		row.findViewById(R.id.btn_call).performClick();
		// The call button asks first. Confirming starts a tel: intent, and the server counts the
		// call, which the row shows as one caller.
		confirm();
		assertEquals("tel:13800000000", next(list));
		TextView count = row.findViewById(R.id.text_callcount);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("1人拨打过", count.getText().toString());
		assertEquals(1, api().getOrderItem(hotpot.getItemId()).getTimes());
		row.findViewById(R.id.lay_shop_info).performClick();
		assertEquals(OrderPlacePreviewActivity.class.getName(), next(list));
	}

	@Test
	public void shopPageLikeCallMessageComments() throws Exception {
		as("owner");
		OrderItemMeta s = shop("1", "火锅店", "", "");
		as("buyer1");
		OrderPlacePreviewActivity page = open(OrderPreviewActivityFactory.buildIntent(ctx(), s, false));
		assertTrue(shown(page), shown(page).contains("火锅店\n好店\n收藏\n营业时间：10:00 - 22:00\n联系人：张三\n店主：owner\n"
				+ "电话：13800000000\n地址：北京路1号\n打电话\n发消息\n分类：美食 - 火锅\n填写您的信息\n姓名\n手机\n评论"));
		TextView like = page.findViewById(R.id.shop_view_btn_like);
		like.performClick();
		waitFor(() -> like.getText().toString().equals("已收藏"));
		// The like reaches the server: the buyer's first liked shop is this one.
		assertEquals(s.getItemId(), api().getLikedShops("0", "20").getItems().get(0).getItemId());
		page.findViewById(R.id.shop_view_btn_call).performClick();
		confirm();
		assertEquals("tel:13800000000", next(page));
		page.findViewById(R.id.shop_view_btn_message).performClick();
		assertEquals(ChattingActivity.class.getName(), next(page));
		page.findViewById(R.id.place_preview_comments).performClick();
		assertEquals(OrderCommentsActivity.class.getName(), next(page));
		OrderShopListActivity list = start(OrderShopListActivity.class,
				OrderShopListActivity.buildIntent(ctx(), "shop_food", "food_hotpot"));
		waitFor(() -> list.adapter.getCount() == 1);
		row(list, 0).findViewById(R.id.lay_shop_info).performClick();
		OrderPlacePreviewActivity again = open(shadowOf(list).getNextStartedActivity());
		TextView liked = again.findViewById(R.id.shop_view_btn_like);
		waitFor(() -> liked.getText().toString().equals("已收藏")); // opened from the shop list: asked of the server
		liked.performClick();
		waitFor(() -> liked.getText().toString().equals("收藏"));
		assertEquals(0, api().getLikedShops("0", "20").getItems().size());
		again.finish();
		// Finishing after the unlike returns a result whose liked flag is false, which the opener
		// can use to update its list.
		assertFalse(OrderPreviewActivityFactory.getIsLikedForResult(shadowOf(again).getResultIntent()));
	}

	@Test
	public void likedShopsSwipeDeleteAndUnlikeOnPage() throws Exception {
		as("owner");
		OrderItemMeta hotpot = shop("1", "火锅店", "", "");
		OrderItemMeta grill = shop("1", "烤肉店", "", "");
		as("buyer1");
		api().orderLike(hotpot.getItemId());
		api().orderLike(grill.getItemId());
		// The true flag opens the buyer's liked shops, the two liked just above, instead of a clip
		// and tag.
		OrderShopListActivity list = start(OrderShopListActivity.class, OrderShopListActivity.buildIntent(ctx(), true));
		waitFor(() -> list.adapter.getCount() == 2);
		View row = row(list, 0);
		// Swiping row 0 left from x 400 to 100 reveals its delete button. Row 0 is 烤肉店, the shop
		// liked last, so 火锅店 is the one that remains.
		touch(row, MotionEvent.ACTION_DOWN, 400);
		touch(row, MotionEvent.ACTION_MOVE, 100);
		touch(row, MotionEvent.ACTION_UP, 100);
		row.findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("火锅店", list.adapter.getList().get(0).getTitle());
		assertEquals(1, api().getLikedShops("0", "20").getItems().size());
		View other = row(list, 0);
		// A down and an up at the same x form a tap, which opens the shop page.
		touch(other, MotionEvent.ACTION_DOWN, 100);
		touch(other, MotionEvent.ACTION_UP, 100);
		Intent open = shadowOf(list).getNextStartedActivity();
		OrderPlacePreviewActivity page = open(open);
		TextView like = page.findViewById(R.id.shop_view_btn_like);
		assertEquals("已收藏", like.getText().toString());
		like.performClick();
		waitFor(() -> like.getText().toString().equals("收藏"));
		page.finish();
		// Delivering the page's unliked result makes the list drop the shop, which leaves it
		// empty.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals(0, list.adapter.getCount());
	}

	@Test
	public void messagingMyselfRefused() throws Exception {
		as("owner");
		OrderItemMeta s = shop("1", "火锅店", "", "");
		// The owner opens their own shop; messaging it is refused with a toast and starts no
		// activity.
		OrderPlacePreviewActivity page = open(OrderPreviewActivityFactory.buildIntent(ctx(), s, false));
		page.findViewById(R.id.shop_view_btn_message).performClick();
		assertEquals("不能给自己发私信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
