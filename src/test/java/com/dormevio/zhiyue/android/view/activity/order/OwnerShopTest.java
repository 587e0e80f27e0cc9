/*
 * Walks the shop owner's screens: choosing a type, listing, creating, editing and deleting my
 * shops, and editing a product shop's products. Screens are driven by hand. open() builds an
 * activity from an intent, follow() builds whatever the previous screen last started, and back()
 * hands a finished screen's result code and data to the screen that opened it, because the test
 * must deliver results itself. Shops are made either through OrderDefinedListManager, which
 * updates the cached list of my shops, or straight through ZhiyueApi, which leaves that cache
 * alone; the cache tests depend on that difference. Several tests stop and restart the server to
 * check the failure and cache paths.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shop owner jobs, from each screen's start intent through ZhiyueApi to the server stand-in, and their rules. */
public class OwnerShopTest extends AppTestBase {

	static ZhiyueApi api() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel().getApi();
	}

	static OrderDefinedListManager shops() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel().getOrderManagers().getOrderDefinedListManager();
	}

	/** Creates my shop (美食/火锅, with a cover; type 2 with one product) through OrderDefinedListManager. */
	static OrderItemMeta shop(String type, String title) throws Exception {
		// The cover is an 8x8 PNG uploaded first; the message the upload returns is the image id
		// passed to the create call.
		String img = api().uploadImage(Files.readAllBytes(Paths.get(png(8, 8)))).getMessage();
		// A type 2 shop gets one product priced 1.00; other types pass no products.
		String p = type.equals("2") ? api().createOrderProduct("", "货", "", "1.00").getId() : "";
		return shops().submitNewSimpleItem(type, "王", "13800138000", "", "", "路1号", "", "", title, "介绍", img, p, "shop_food", "food_hotpot", "", "", "1", "", "", "");
	}

	/**
	 * Extras for the screens that work on a type: the type id and a type name.
	 */
	static Intent typed(String type) {
		return new Intent().putExtra("orderTypeId", type).putExtra("orderTypeName", "店");
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		Intent i = next(from);
		return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	/**
	 * Feeds from's result code and data to to as if from had returned, matched by the intent that
	 * started from.
	 */
	static void back(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Writes a w×h PNG to a temp file deleted on exit and returns its path. The size decides the
	 * crop rule: a 40x30 picture is cropped, a 30x30 one is not.
	 */
	static String png(int w, int h) throws Exception {
		File f = File.createTempFile("img", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	/** Taps an image button, chooses the gallery and returns the picture. */
	static void pick(Activity a, int button, String path) {
		// Item 1 of the image dialog is the gallery, while createReservationShopHeadsMyList uses
		// item 0, the camera; the result carries a file URI for path.
		a.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void select(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		// Idles the main looper so the callback posted by the spinner's selection runs before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Touches a view along the x/y points given as pairs; the last pair is the lift. */
	static void touch(View v, int... xy) {
		// Each (x, y) pair is one event: the first is DOWN, the last UP, the rest MOVE. Two equal
		// pairs make a tap, and a single pair sends only DOWN.
		for (int i = 0; i < xy.length; i += 2)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
	}

	static void pull(View list) {
		// A downward drag at x 50 from y 0 to 600 over 11 points, ending in a lift at 600, used to
		// trigger pull-to-refresh on the list.
		touch(list, 50, 0, 50, 20, 50, 40, 50, 60, 50, 80, 50, 100, 50, 120, 50, 140, 50, 300, 50, 600, 50, 600);
	}

	/** Fills a new shop: clip 美食/火锅, texts, a cover cropped square from 40x30, a shop picture, all day, can message. */
	static void fill(OrderDetailEditActivity e, String title, String phone) throws Exception {
		select(e, R.id.post_clip, 1);
		select(e, R.id.post_clip_tag, 1);
		type(e, R.id.text_order_item_name, title);
		type(e, R.id.text_order_item_memo, "好吃");
		type(e, R.id.text_owner_name, "王");
		type(e, R.id.text_owner_phone, phone);
		type(e, R.id.text_owner_address, "路1号");
		pick(e, R.id.btn_add_img, png(40, 30));
		// The 40x30 gallery picture is not square, so the screen starts a crop. The test writes a
		// 30x30 PNG to the crop's output URI and returns OK, and that file becomes the cropped
		// cover.
		Intent crop = next(e);
		Files.copy(Paths.get(png(30, 30)), Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent());
		pick(e, R.id.btn_shop_add_img, png(20, 20));
		// Ticking all day gives hours 00:00 to 23:59, as createReservationShopHeadsMyList checks
		// on the saved shop.
		e.findViewById(R.id.checkBox_shop_hours_all_day).performClick();
		e.findViewById(R.id.checkBox_shop_can_message).performClick();
	}

	/** Adds a product from the shop edit screen, through its preview or straight. */
	static void addProduct(OrderDetailEditActivity e, String name, String desc, boolean preview) throws Exception {
		// The action label in the product area opens the product edit screen.
		e.findViewById(R.id.lay_product).findViewById(R.id.text_action_name).performClick();
		OrderProductDetailEditActivity pe = follow(e);
		type(pe, R.id.text_order_product_name, name);
		type(pe, R.id.text_order_product_price, "12.5");
		type(pe, R.id.text_order_product_desc, desc);
		pick(pe, R.id.btn_add_img, png(20, 20));
		Activity done = pe;
		// With preview, confirm is pressed on the preview screen, which shows the price with two
		// decimals. Its result then goes back to the product screen before that screen's result
		// reaches the shop screen.
		if (preview) {
			pe.findViewById(R.id.btn_preview).performClick();
			done = follow(pe);
			assertTrue(shown(done).contains(name + "\n￥ 12.50\n" + desc));
		}
		done.findViewById(R.id.btn_confirm).performClick();
		waitFor(done::isFinishing);
		if (preview)
			back(pe, done);
		back(e, pe);
	}

	/** A new shop's preview opened with the server down: the defaults fail; once the server is back, confirm loads them. */
	void previewRetries(Class<? extends Activity> preview, String type, String title) {
		// Stopping the server makes the preview's loading of defaults fail. Once the progress is
		// hidden, the server restarts, and confirm loads again until the title shows.
		server.stop();
		Activity pre = open(preview, typed(type).putExtra("orderTitle", title).putStringArrayListExtra("selectedFields", new ArrayList<>()));
		waitFor(() -> pre.findViewById(R.id.header_progress).getVisibility() == View.GONE);
		startServer();
		pre.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> shown(pre).contains(title));
	}

	static String names(OrderDetailEditActivity e) {
		StringBuilder sb = new StringBuilder();
		// Concatenates the product names in list order, e.g. 丙甲乙丁, for order checks.
		for (OrderProductMeta p : e.productInsertView.getItems())
			sb.append(p.getName());
		return sb.toString();
	}

	@Test
	public void typesAndMyShopsWithPagingAndRefresh() throws Exception {
		// 21 shops of type 1 plus one of type 2, so the type list has 2 entries and the type 1
		// list needs a second page.
		for (int i = 1; i <= 21; i++)
			shop("1", "店" + i);
		shop("2", "别类");
		OrderTypeActivity types = open(OrderTypeActivity.class, null);
		ListView typeList = types.findViewById(R.id.list_type);
		waitFor(() -> typeList.getAdapter().getCount() == 2);
		typeList.getAdapter().getView(0, null, typeList).performClick();
		OrderListActivity list = open(OrderListActivity.class, next(types));
		View more = list.findViewById(R.id.load_more_footer);
		// Newest first, the first page holds 店21 down to 店2, and load more adds 店1 as item 20,
		// after which the footer hides.
		waitFor(() -> list.adapter.getCount() == 20);
		assertTrue(shown(list).startsWith("返回\n预约\n创建商铺\n我的商铺\n店21\n创建时间："));
		assertTrue(shown(list).contains("未修改过\n店20\n"));
		more.performClick();
		waitFor(() -> list.adapter.getCount() == 21);
		assertEquals("店1", ((OrderItemMeta) list.adapter.getList().get(20)).getTitle());
		assertEquals(View.GONE, more.getVisibility());
		// 新店, created straight through the API, shows up after a pull-to-refresh, and the refresh
		// leaves the list at one page of 20.
		api().orderSimpleCreate("1", "", "13800138000", "", "", "", "", "", "新店", "", "", "", "", "", "", "", "1", "", "", "");
		pull(list.listView);
		waitFor(() -> !list.listView.isRefreshing());
		assertEquals(20, list.adapter.getCount());
		assertTrue(shown(list).contains("\n新店\n"));
		// With the server stopped, a refresh fails with a toast starting 获取订单失败.
		server.stop();
		pull(list.listView);
		waitFor(() -> !list.listView.isRefreshing());
		assertTrue(toast(), toast().startsWith("获取订单失败:"));
	}

	@Test
	public void createReservationShopHeadsMyList() throws Exception {
		previewRetries(OrderPreviewActivity.class, "1", "面馆");
		shop("1", "旧店");
		OrderListActivity list = open(OrderListActivity.class, typed("1"));
		waitFor(() -> list.adapter.getCount() == 1);
		list.findViewById(R.id.lay_action_area).performClick();
		OrderDetailEditActivity e = follow(list);
		// Phone 12345 is filled first so the first press of next can check the phone format toast.
		fill(e, "面馆", "12345");
		String photo = png(30, 30); // the cover taken again with the camera (拍照), square: no crop
		e.findViewById(R.id.btn_add_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = next(e);
		Files.copy(Paths.get(photo), Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera result carries no data; the picture is read from the EXTRA_OUTPUT file the
		// test wrote.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		e.findViewById(R.id.btn_next).performClick();
		assertEquals("联系电话格式不正确", toast());
		assertNull(next(e));
		type(e, R.id.text_owner_phone, "13800138000");
		e.findViewById(R.id.lay_shop_location).performClick();
		// Coordinates typed on the map screen come back as the shop's location, 116.3 and 39.9.
		ShopMapLocationActivity map = follow(e);
		type(map, R.id.map_location_lng, "116.3");
		type(map, R.id.map_location_lat, "39.9");
		map.findViewById(R.id.map_location_confirm).performClick();
		back(e, map);
		e.findViewById(R.id.btn_next).performClick();
		OrderPreviewActivity pre = follow(e);
		waitFor(() -> shown(pre).contains("面馆"));
		assertTrue(shown(pre).contains("地址：路1号\n位置：经度 116.3，纬度 39.9\n分类：美食 - 火锅\n"));
		pre.findViewById(R.id.btn_confirm).performClick();
		waitFor(pre::isFinishing);
		assertEquals("商铺创建成功", toast());
		OrderItemMeta m = api().getOrderItems("1", "0", "20").getItems().get(0);
		// The fields joined in order: 面馆, 好吃, 王, 13800138000, 路1号, shop_food, 火锅, the all-day
		// hours 00:00 and 23:59, 116.3, 39.9, can message true and 1 shop picture.
		assertEquals("面馆好吃王13800138000路1号shop_food火锅00:0023:59116.339.9true1", m.getTitle() + m.getMemo() + m.getOwnerName()
				+ m.getOwnerTel() + m.getOwnerAddress() + m.getClipId() + m.getTags().get(0).getName() + m.getOpenTime()
				+ m.getCloseTime() + m.getLng() + m.getLat() + m.canMessage() + m.getPics().size());
		// The stored cover bytes equal the camera file, so the camera picture replaced the cropped
		// cover and was uploaded byte for byte.
		try (InputStream in = new URL(AppParams.SERVER_URL + "/img/" + m.getImageId()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(photo)), in.readAllBytes());
		}
		// Returning the preview's result finishes the edit screen. The edit screen's own result
		// then makes the list reload to 2 shops with 面馆 on top.
		back(e, pre);
		assertTrue(e.isFinishing());
		back(list, e);
		waitFor(() -> list.adapter.getCount() == 2);
		assertTrue(shown(list).contains("我的商铺\n面馆\n"));
	}

	@Test
	public void createProductShopWithProducts() throws Exception {
		previewRetries(OrderProductPreviewActivity.class, "2", "水果店");
		OrderDetailEditActivity e = open(OrderDetailEditActivity.class, typed("2"));
		ListView fields = e.findViewById(R.id.list_order_fields);
		// A product shop's field list has 7 entries; after clicking index 2, the saved shop ends
		// with 3 fields.
		waitFor(() -> fields.getAdapter().getCount() == 7);
		fields.getAdapter().getView(2, null, fields).performClick();
		fill(e, "水果店", "13800138000");
		addProduct(e, "苹果", "脆甜", true);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // decimal comma: the price still goes to the server as 12.50
		addProduct(e, "香蕉", "", false);
		Locale.setDefault(locale);
		assertEquals("苹果\n12.50\n脆甜\n香蕉\n12.50\n", texts(e.findViewById(R.id.lay_products)));
		e.findViewById(R.id.btn_next).performClick();
		OrderProductPreviewActivity pre = follow(e);
		waitFor(() -> shown(pre).contains("香蕉"));
		assertTrue(shown(pre).contains("商品列表\n苹果\n￥ 12.50\n脆甜\n"));
		pre.findViewById(R.id.btn_confirm).performClick();
		waitFor(pre::isFinishing);
		OrderItemMeta m = api().getOrderItems("2", "0", "20").getItems().get(0);
		OrderProductMeta p = m.getProducts().get(0);
		// The joined values: title, 2 products, 苹果, 脆甜, price 12.50, 1 image, 香蕉 and 3 fields.
		assertEquals("水果店2苹果脆甜12.501香蕉3", m.getTitle() + m.getProducts().size() + p.getName() + p.getDesc() + p.getPrice()
				+ p.getImages().size() + m.getProducts().get(1).getName() + m.getFields().size());
		back(e, pre);
		assertTrue(e.isFinishing());
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class, typed("2").putExtra("orderItemId", m.getItemId()));
		ListView editFields = edit.findViewById(R.id.list_order_fields);
		waitFor(() -> editFields.getAdapter().getCount() == 7); // the shop is not cached: its fields come later
		// The field list has been given a positive height once its fields arrived.
		assertTrue(editFields.getLayoutParams().height > 0);
	}

	@Test
	public void publishEntryOpensTheEditScreenOfAType() throws Exception {
		OrderPublishActivity pub = open(OrderPublishActivity.class, new Intent().putExtra("orderClipId", "shop_life").putExtra("orderTagId", "life_wash"));
		ListView types = pub.findViewById(R.id.list_type);
		waitFor(() -> types.getAdapter().getCount() == 2);
		// Index 1 of the types is type 2. With clip and tag preset by extras, the edit screen
		// shows them as text (生活服务, 洗衣) and hides the selector.
		types.getAdapter().getView(1, null, types).performClick();
		OrderDetailEditActivity e = follow(pub);
		assertEquals("2生活服务\n洗衣\n", e.orderTypeId + texts(e.findViewById(R.id.lay_clip_tag_info)));
		assertEquals(View.GONE, e.findViewById(R.id.lay_clip_tag_selector).getVisibility());
		// An OK result from the edit screen makes the publish screen finish too.
		shadowOf(pub).receiveResult(e.getIntent(), Activity.RESULT_OK, null);
		assertTrue(pub.isFinishing());
		// Without extras, the edit screen for type 1 shows the clip and tag selector.
		OrderPublishActivity plain = open(OrderPublishActivity.class, null);
		ListView types2 = plain.findViewById(R.id.list_type);
		waitFor(() -> types2.getAdapter().getCount() == 2);
		types2.getAdapter().getView(0, null, types2).performClick();
		OrderDetailEditActivity e2 = follow(plain);
		assertEquals("1" + View.VISIBLE, e2.orderTypeId + e2.findViewById(R.id.lay_clip_tag_selector).getVisibility());
	}

	@Test
	public void myShopViewModifyDelete() throws Exception {
		shop("1", "甲店");
		shop("1", "乙店");
		OrderListActivity list = open(OrderListActivity.class, typed("1"));
		waitFor(() -> list.adapter.getCount() == 2);
		ListView lv = list.listView.getRefreshableView();
		// The list is newest first, so position 1 is 甲店, the shop created first.
		list.adapter.getView(1, null, lv).performClick();
		OrderListPreviewActivity v = follow(list);
		assertTrue(shown(v).contains("甲店\n介绍\n联系人：王\n"));
		v.findViewById(R.id.lay_modify_order).performClick();
		OrderDetailEditActivity e = follow(v);
		assertEquals("王", ((TextView) e.findViewById(R.id.text_owner_name)).getText().toString());
		type(e, R.id.text_order_item_name, "甲店二");
		e.findViewById(R.id.btn_next).performClick();
		OrderPreviewActivity pre = follow(e);
		waitFor(() -> shown(pre).contains("甲店二"));
		pre.findViewById(R.id.btn_confirm).performClick();
		waitFor(pre::isFinishing);
		back(e, pre);
		// Results go back one screen at a time: preview to edit, edit to view, view to list. The
		// list then refreshes and shows a modified time.
		back(v, e);
		assertTrue(v.isFinishing());
		back(list, v);
		waitFor(() -> !list.listView.isRefreshing());
		assertTrue(shown(list).contains("甲店二\n创建时间："));
		assertTrue(shown(list).contains("修改时间："));
		// On the server the edited shop keeps index 1 and its tag 火锅, so the edit does not move it
		// ahead of 乙店.
		OrderItemMeta m = api().getOrderItems("1", "0", "20").getItems().get(1);
		assertEquals("甲店二火锅", m.getTitle() + m.getTags().get(0).getName());
		// Position 0, 乙店, is deleted after the dialog is confirmed, which leaves 甲店二 as the one
		// shop.
		list.adapter.getView(0, null, lv).performClick();
		OrderListPreviewActivity v2 = follow(list);
		v2.findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor(v2::isFinishing);
		back(list, v2);
		waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("甲店二", api().getOrderItems("1", "0", "20").getItems().get(0).getTitle());
		assertEquals(1, api().getOrderItems("1", "0", "20").size());
	}

	/**
	 * A step that may throw, so that steps calling png() fit in a lambda.
	 */
	interface Step {
		void run() throws Exception;
	}

	@Test
	public void editScreenChecksFieldsInOrder() throws Exception {
		OrderDetailEditActivity e = open(OrderDetailEditActivity.class, typed("2"));
		// Each press of next must raise the i-th message in this order, and the matching step then
		// mends that one field. 1380013800 has 10 digits, so it fills the phone but fails
		// validity; 010-62345678 passes.
		int[] msgs = {R.string.shop_clip_empty_fail, R.string.shop_clip_tag_empty_fail, R.string.shop_name_empty_fail,
				R.string.shop_icon_empty_fail, R.string.shop_desc_empty_fail, R.string.shop_phone_empty_fail,
				R.string.shop_phone_invalid_fail, R.string.shop_linkman_empty_fail, R.string.shop_address_empty_fail};
		Step[] mend = {() -> select(e, R.id.post_clip, 1), () -> select(e, R.id.post_clip_tag, 2),
				() -> type(e, R.id.text_order_item_name, "店"), () -> pick(e, R.id.btn_add_img, png(9, 9)),
				() -> type(e, R.id.text_order_item_memo, "介绍"), () -> type(e, R.id.text_owner_phone, "1380013800"),
				() -> type(e, R.id.text_owner_phone, "010-62345678"), () -> type(e, R.id.text_owner_name, "王"),
				() -> type(e, R.id.text_owner_address, "路")};
		for (int i = 0; i < msgs.length; i++) {
			e.findViewById(R.id.btn_next).performClick();
			assertEquals(e.getString(msgs[i]), toast());
			mend[i].run();
		}
		// Every shop field now passes, but a type 2 shop without a product is still refused and
		// starts nothing.
		e.findViewById(R.id.btn_next).performClick();
		assertEquals("必须至少添加一个商品", toast());
		assertNull(next(e));
	}

	@Test
	public void myShopsCacheAndNextCursor() throws Exception {
		for (int i = 1; i <= 20; i++)
			shop("1", "店" + i);
		// 20 shops plus 远店, the newest, which its view screen opens by id.
		OrderListPreviewActivity far = open(OrderListPreviewActivity.class, typed("1").putExtra("orderItemId", shop("1", "远店").getItemId()));
		waitFor(() -> shown(far).contains("远店\n介绍\n"));
		OrderDefinedListManager c = shops();
		// The first page has 远店 at the top and a next cursor of 20.
		OrderItemMetas first = c.loadNew("1", "20");
		assertEquals("远店 20", first.getItems().get(0).getTitle() + " " + first.getNext());
		// loadMore returns how many items it added: 1, after which next is -1 with 21 items; a
		// second loadMore adds 0.
		assertEquals(1, c.loadMore("1", first, "20"));
		assertEquals("店1 -1 21", c.getItems("1").getItems().get(20).getTitle() + " " + c.getItems("1").getNext() + " " + c.getItems("1").size());
		assertEquals(0, c.loadMore("1", c.getItems("1"), "20"));
		api().orderSimpleCreate("1", "", "13800138000", "", "", "", "", "", "他处", "", "", "", "", "", "", "", "1", "", "", "");
		// A shop created straight through the API does not enter the cache: loadNew hands back the
		// same cached object.
		assertSame(first, c.loadNew("1", "20"));
		// Created through the manager, 新店 is put at the head of the cache, giving 22 items with
		// next still -1.
		OrderItemMeta mine = shop("1", "新店");
		assertEquals("新店 22 -1", c.getItems("1").getItems().get(0).getTitle() + " " + c.getItems("1").size() + " " + c.getItems("1").getNext());
		// Lookup is by type and id, so a lookup under type 2 finds nothing.
		assertNull(c.findOrderItem("2", mine.getItemId()));
		c.submitUpdateSimpleItem("1", "王", "13800138000", "", "", "路", "", "", "新店二", "", mine.getItemId(), "", "", "", "", "", "", "1", "", "", "");
		assertEquals("新店二", c.findOrderItem("1", mine.getItemId()).getTitle());
		c.removeItem("1", mine.getItemId());
		assertNull(c.findOrderItem("1", mine.getItemId()));
		// With the server stopped, the list and the view screen still show cached shops: 21 of
		// them after the removal. Item 3 of the newest-first page (远店, 店20, 店19, 店18) is 店18.
		server.stop();
		OrderListActivity list = open(OrderListActivity.class, typed("1"));
		waitFor(() -> list.adapter.getCount() == 21);
		OrderListPreviewActivity v = open(OrderListPreviewActivity.class, typed("1").putExtra("orderItemId", first.getItems().get(3).getItemId()));
		assertTrue(shown(v).contains("店18\n"));
	}

	@Test
	public void productListFollowsTopDeleteUpdateAndSwipe() throws Exception {
		OrderDetailEditActivity e = open(OrderDetailEditActivity.class, typed("2"));
		e.findViewById(R.id.lay_product).findViewById(R.id.text_action_name).performClick();
		OrderProductDetailEditActivity add = follow(e);
		// Name, then price, then price validity are checked in turn; -1 is a price that is present
		// but invalid, and the last step changes nothing.
		Step[] mend = {() -> type(add, R.id.text_order_product_name, "甲"), () -> type(add, R.id.text_order_product_price, "-1"), () -> {}};
		int[] msgs = {R.string.order_product_name_necessary, R.string.order_product_price_necessary, R.string.order_product_price_invalid};
		for (int i = 0; i < msgs.length; i++) {
			add.findViewById(R.id.btn_confirm).performClick();
			assertEquals(add.getString(msgs[i]), toast());
			mend[i].run();
		}
		assertFalse(add.isFinishing());
		((TextView) add.findViewById(R.id.text_order_product_desc)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		List<OrderProductMeta> ps = new ArrayList<>();
		for (String n : new String[] {"甲", "乙", "丙", "丁"})
			ps.add(api().createOrderProduct("", n, "", "2.00"));
		// Four products are set directly on the insert view, in the order 甲乙丙丁.
		e.productInsertView.setItems(ps);
		ViewGroup rows = e.findViewById(R.id.lay_products);
		// Tapping row 2 opens 丙. Its top button moves it first even though the screen then
		// finishes without confirm, giving 丙甲乙丁.
		touch(rows.getChildAt(2), 10, 10, 10, 10);
		OrderProductDetailEditActivity pe = follow(e);
		assertEquals("丙", ((TextView) pe.findViewById(R.id.text_order_product_name)).getText().toString());
		pe.findViewById(R.id.btn_top).performClick();
		pe.finish();
		back(e, pe);
		assertEquals("丙甲乙丁", names(e));
		// Row 1 is now 甲; deleting it after the dialog leaves 丙乙丁.
		touch(rows.getChildAt(1), 10, 10, 10, 10);
		pe = follow(e);
		pe.findViewById(R.id.btn_delete).performClick();
		confirm();
		back(e, pe);
		assertEquals("丙乙丁", names(e));
		// Row 2, 丁, is renamed 戊, moved to the top and confirmed, giving 戊丙乙.
		touch(rows.getChildAt(2), 10, 10, 10, 10);
		OrderProductDetailEditActivity up = follow(e);
		type(up, R.id.text_order_product_name, "戊");
		up.findViewById(R.id.btn_top).performClick();
		up.findViewById(R.id.btn_confirm).performClick();
		waitFor(up::isFinishing);
		back(e, up);
		assertEquals("戊丙乙", names(e));
		touch(rows.getChildAt(0), 10, 10, 10, 10);
		OrderProductDetailEditActivity same = follow(e);
		// The first product's top button is hidden.
		assertEquals(View.GONE, same.findViewById(R.id.btn_top).getVisibility());
		same.finish();
		back(e, same);
		View row = rows.getChildAt(1);
		// A leftward drag from x 300 to 100 on row 1 (丙) reveals its delete button. Clicking it
		// removes the product without a dialog, leaving 戊乙 and 2 rows.
		touch(row, 300, 10, 250, 10, 100, 10, 100, 10);
		row.findViewById(R.id.btn_task_delete).performClick();
		assertEquals("戊乙", names(e));
		assertEquals(2, rows.getChildCount());
	}
}
