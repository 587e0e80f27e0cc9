/*
 * These tests call OrderAsyncTask methods with anonymous callbacks that write into a four-slot
 * array through done. call polls until the last slot is set, so results are read only after the
 * callback has run, whether it brought a result or an exception. The other tests cover the QR
 * screen from typed and scanned text, parseQrMeta's classification over a table of inputs, and how
 * ActivityManager tracks the top screen.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager.Status;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.browser.InternalBrowserActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory.QRType;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** OrderAsyncTask's status, batch products and a user's shops; the QR screen; ActivityManager. */
public class PublicCallsTest extends AppTestBase {

	static ZhiyueModel model() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel();
	}

	static String shop(String title) throws Exception {
		// The title is the ninth argument and the other arguments are blank; the new item's id is
		// returned.
		return model().getApi().orderSimpleCreate("1", "", "", "", "", "", "", "", title, "", "", "", "", "", "", "",
				"", "", "", "").getItemId();
	}

	/** Runs a call of OrderAsyncTask and waits for what its callback got: {exception, result, count, done}. */
	static Object[] call(Consumer<Object[]> start) {
		Object[] got = new Object[4];
		start.accept(got);
		// Only done sets the last slot, so the wait also ends when the callback reports an
		// exception.
		waitFor(() -> got[3] != null);
		return got;
	}

	static void done(Object[] got, Exception e, Object result, int count) {
		got[0] = e;
		got[1] = result;
		got[2] = count;
		got[3] = true;
	}

	static Object[] createProducts(OrderAsyncTask task, OrderProductPostMeta... posts) {
		return call(g -> task.createProducts(Arrays.asList(posts), null, new OrderAsyncTask.OrderProductsCallback() {
			public void handle(Exception e, int[] indexes, List<OrderProductMeta> r) {
				// The products callback gives no count, so 0 fills that slot.
				done(g, e, r, 0);
			}

			public void onBegin() {
			}
		}));
	}

	@Test
	public void statusProductsAndUserShops() throws Exception {
		OrderAsyncTask task = new OrderAsyncTask(model());
		model().getUserManager().register("owner", "secret1", "店主");
		String a = shop("甲店"), b = shop("乙店");
		// Only b is liked, so the status map below expects 0 for a and 1 for b.
		model().getApi().orderLike(b);
		Object[] one = call(g -> task.getStatus(b, new OrderAsyncTask.StatusCallback() {
			public void handle(Exception e, Status s) {
				done(g, e, s, 0);
			}

			public void onBegin() {
			}
		}));
		assertTrue(((Status) one[1]).isLiked());
		Object[] many = call(g -> task.getStatus(Arrays.asList(a, b), new MapTask.MapCallback() {
			public void handle(Exception e, Map<String, String> m) {
				done(g, e, m, 0);
			}

			public void onBegin() {
			}
		}));
		// The map is compared through toString, so a must come before b.
		assertEquals("{" + a + "=0, " + b + "=1}", many[1].toString());

		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		// The five bytes written here are checked against the served image's length below, showing
		// that the file was uploaded unchanged.
		Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 7 });
		// This image id is reused by the second product, which has no draft.
		String uploaded = model().uploadImage(new byte[] { 'G', 'I', 'F', 8 }).getMessage();
		List<OrderProductMeta> made = (List<OrderProductMeta>) createProducts(task,
				new OrderProductPostMeta(new ImageDraftImpl(image.getPath(), true), "", "洗剪吹", "剪发", "30"),
				new OrderProductPostMeta(null, uploaded, "烫发", "", "120.5"))[1];
		// Prices come back with two decimals: "30" becomes 30.00 and "120.5" becomes 120.50.
		assertEquals("洗剪吹 30.00 烫发 120.50 " + uploaded, made.get(0).getName() + " " + made.get(0).getPrice() + " "
				+ made.get(1).getName() + " " + made.get(1).getPrice() + " " + made.get(1).getImageId());
		try (InputStream in = new URL(AppParams.SERVER_URL + "/img/" + made.get(0).getImageId()).openStream()) {
			assertEquals(5, in.readAllBytes().length);
		}
		// A name of a single space is rejected, and the callback's exception carries the message.
		Object[] bad = createProducts(task, new OrderProductPostMeta(null, uploaded, " ", "", "1"));
		assertEquals("请填写商品名称", ((Exception) bad[0]).getMessage());

		String owner = model().getUserId();
		// After logout, the owner's shops are loaded by id without anyone being signed in.
		model().logout();
		Object[] shops = call(g -> task.loadUserShops(owner, true, true, new GenericAsyncTask.Callback<OrderItemMetas>() {
			public void handle(Exception e, OrderItemMetas r, int count) {
				done(g, e, r, count);
			}

			public void onBegin() {
			}
		}));
		OrderItemMetas list = (OrderItemMetas) shops[1];
		// 乙店 is expected first, although it was created second.
		assertEquals("乙店 甲店", list.getItems().get(0).getTitle() + " " + list.getItems().get(1).getTitle());
	}

	@Test
	public void qrScreenActsOnWhatItReads() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QrScanActivityFactory.start(host, null, "扫码签到");
		QrScanActivity qr = Robolectric.buildActivity(QrScanActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		assertEquals("扫码签到", ((TextView) qr.findViewById(R.id.header_title)).getText().toString());
		((TextView) qr.findViewById(R.id.qr_edit_text)).setText("coupon://C9");
		qr.findViewById(R.id.qr_btn_ok).performClick();
		// Typed text is handled by the OK button without any scan.
		assertEquals("优惠券：C9", ((TextView) qr.findViewById(R.id.qr_text_result)).getText().toString());
		qr.findViewById(R.id.qr_btn_scan).performClick();
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		assertEquals(QrScanActivity.ACTION_SCAN, scan.getAction());
		// Plays the scanner by returning a scan result to the QR screen.
		shadowOf(qr).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(QrScanActivity.EXTRA_SCAN_RESULT, "http://m.example/weizhan/article/3/77/"));
		Intent article = shadowOf(qr).getNextStartedActivity();
		assertEquals("文章 http://m.example/weizhan/article/3/77/",
				InternalBrowserFactory.getTitle(article) + " " + InternalBrowserFactory.getUrl(article));
	}

	@Test
	public void qrMetaKinds() {
		// The trailing slash decides between ARTICLE and NORMAL_URL. A single numeric segment
		// after /a/ or /preview/ gives APP, while a word or two segments gives NORMAL_URL. A
		// coupon scheme gives COUPON, and an ftp link gives NOT_URL.
		String[][] cases = { { "http://m.example/weizhan/article/3/77/", "ARTICLE 77" },
				{ "http://m.example/weizhan/article/3/77", "NORMAL_URL http://m.example/weizhan/article/3/77" },
				{ "https://m.example/a/12345", "APP 12345" }, { "http://m.example/preview/678", "APP 678" },
				{ "http://m.example/a/shop", "NORMAL_URL http://m.example/a/shop" },
				{ "http://m.example/a/1/2", "NORMAL_URL http://m.example/a/1/2" },
				{ "coupon://C9", "COUPON C9" }, { "ftp://m.example", "NOT_URL ftp://m.example" } };
		for (String[] c : cases) {
			QrScanActivityFactory.QrMeta m = QrScanActivityFactory.parseQrMeta(c[0], true);
			assertEquals(c[1], m.getType() + " " + m.getMeta());
		}
		// With the second argument false, the same /a/ link is only a NORMAL_URL.
		assertEquals(QRType.NORMAL_URL, QrScanActivityFactory.parseQrMeta("https://m.example/a/12345", false).getType());
	}

	@Test
	public void activityManagerTracksOpenScreens() {
		ActivityController<QrScanActivity> first = Robolectric.buildActivity(QrScanActivity.class).setup();
		ActivityController<InternalBrowserActivity> second = Robolectric.buildActivity(InternalBrowserActivity.class)
				.setup();
		ActivityManager manager = ActivityManager.getInstance();
		// The most recently created screen is reported as top.
		assertSame(second.get(), manager.getTopActivity());
		second.pause().stop().destroy();
		// Destroying the top screen makes the earlier one top again.
		assertSame(first.get(), manager.getTopActivity());
		assertTrue(manager.containAndRemove(first.get()));
		// containAndRemove returns true once and then false, because the first call removed the
		// screen.
		assertFalse(manager.containAndRemove(first.get()));
	}
}
