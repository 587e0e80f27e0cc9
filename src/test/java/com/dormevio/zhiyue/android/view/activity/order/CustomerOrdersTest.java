/*
 * Drives the customer's order screens end to end under Robolectric. A buyer fills a shop's preview
 * page, moves to a confirm screen and places the order. The test then checks what the server holds
 * and what the screens show. The helpers here find views by id and click them; login, shop
 * creation, activity start and screen-text capture come from CustomerShopsTest through the static
 * import. Each test switches user with as() before acting, so shops belong to "owner" and orders
 * to a buyer, and the order lists are read from the server as whichever user is logged in.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static com.dormevio.zhiyue.android.view.activity.order.CustomerShopsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Customer jobs: reservation and product orders, the received and placed orders; their rules. */
public class CustomerOrdersTest extends AppTestBase {

	/**
	 * Opens the preview page for a shop from its title, id and type; open() waits until the page
	 * has set its controller, so callers can touch its fields at once.
	 */
	static OrderPlacePreviewActivity page(OrderItemMeta s) {
		return open(OrderPreviewActivityFactory.buildIntent(ctx(), s.getTitle(), s.getItemId(), s.getType()));
	}

	static LinearLayout fields(Activity a) {
		return a.findViewById(R.id.list_order_fields);
	}

	/**
	 * Writes values into the order form rows by position: value 0 goes to the first row's memo
	 * text, and so on; passing fewer values than there are rows leaves the later rows untouched.
	 */
	static void fill(Activity a, String... values) {
		for (int i = 0; i < values.length; i++)
			((TextView) fields(a).getChildAt(i).findViewById(R.id.text_field_memo)).setText(values[i]);
	}

	static String field(Activity a, int i) {
		return ((TextView) fields(a).getChildAt(i).findViewById(R.id.text_field_memo)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the increase or decrease button of the product row at index product, times times in a
	 * row; callers read the amount and count labels afterwards with text().
	 */
	static void count(Activity page, int product, int id, int times) {
		for (int i = 0; i < times; i++)
			((LinearLayout) page.findViewById(R.id.lay_order_products)).getChildAt(product).findViewById(id).performClick();
	}

	/**
	 * Builds the confirm activity from the intent that from last started, presses its confirm
	 * button and waits for it to finish; the returned controller lets the test destroy it later.
	 * If no intent was started or the order fails, the wait or the toast check fails.
	 */
	static <T extends Activity> ActivityController<T> place(Activity from, Class<T> c) {
		ActivityController<T> conf = Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup();
		click(conf.get(), R.id.btn_confirm);
		waitFor(conf.get()::isFinishing);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		return conf;
	}

	/**
	 * Opens the placed-order list of the given type and blocks until the adapter holds exactly
	 * rows items; in these tests type "0" lists the orders a shop owner received and "1" the
	 * orders a buyer placed.
	 */
	static OrderPlacedListActivity orders(String type, int rows) {
		OrderPlacedListActivity list = start(OrderPlacedListActivity.class,
				new Intent(ctx(), OrderPlacedListActivity.class).putExtra(OrderPlacedListActivity.Type, type));
		waitFor(() -> list.adapter.getCount() == rows);
		return list;
	}

	/**
	 * Asks the adapter for the view at position plus the header count, since the list counts its
	 * header rows before the data; a position equal to the row count lands on the load-more
	 * footer.
	 */
	static View row(OrderPlacedListActivity list, int position) {
		ListView lv = ((LoadMoreListView) list.findViewById(R.id.list_order)).getRefreshableView();
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + position, null, lv);
	}

	/**
	 * Creates a type 2 shop with two products priced 2.50 and 3, the second without a description;
	 * the product ids are joined with ";" to form the products argument.
	 */
	static OrderItemMeta fruitShop() throws Exception {
		String p1 = api().createOrderProduct("", "苹果", "甜", "2.50").getId();
		String p2 = api().createOrderProduct("", "梨", "", "3").getId();
		return shop("2", "水果店", "addr", p1 + ";" + p2);
	}

	@Test
	public void reservationOrderPlacedAndBuyerDataRemembered() throws Exception {
		as("owner");
		OrderItemMeta hair = shop("1", "理发店", "time", "");
		OrderItemMeta wash = shop("1", "洗衣店", "", "");
		as("buyer1");
		OrderPlacePreviewActivity page = page(hair);
		fill(page, "王五", "13812345678", "周六下午");
		// The preview's confirm button only starts the confirm activity; place() then builds that
		// activity from the intent and submits the order.
		click(page, R.id.btn_confirm);
		ActivityController<OrderPlaceConfirmActivity> placed = place(page, OrderPlaceConfirmActivity.class);
		Activity conf = placed.get();
		// The confirm screen shows the shop, the order time and the buyer's three entries in form
		// order.
		assertTrue(shown(conf), shown(conf).contains("理发店\n下单时间：") && shown(conf).contains(
				"我的信息\n姓名:\n王五\n手机:\n13812345678\n预约时间:\n周六下午\n提交订单"));
		placed.destroy(); // done: its list is released, as when the process is killed
		assertTrue(start(OrderPlaceConfirmActivity.class, conf.getIntent()).isFinishing());
		// The newest order in the buyer's placed list (type "1") carries the shop title and the
		// form values keyed name, tel and time.
		OrderOrderMeta o = api().getOrderOrders("1", "0", "20").getItems().get(0);
		assertEquals("理发店 王五 13812345678 周六下午",
				o.getTitle() + " " + o.getData().get("name") + " " + o.getData().get("tel") + " " + o.getData().get("time"));
		// A different shop's page comes up with name and phone already filled from the previous
		// order, which is what "remembered" means here.
		OrderPlacePreviewActivity again = page(wash);
		assertEquals("王五 13812345678", field(again, 0) + " " + field(again, 1));
	}

	@Test
	public void productOrderWithCart() throws Exception {
		as("owner");
		OrderItemMeta s = fruitShop();
		as("buyer1");
		// An earlier order for one pear is placed directly through the manager. It supplies the
		// name, phone and address the confirm screen shows later, yet the new cart still starts at
		// zero.
		model().getOrderManagers().getOrderPlacedListManager().placeOrder(s.getItemId(), "",
				"{\"name\":\"王五\",\"tel\":\"13812345678\",\"addr\":\"南京路2号\"}", s.getProducts().get(1).getId(), "1");
		OrderPlacePreviewActivity page = page(s);
		// Both products start at count 0, and the pear row shows no description.
		assertTrue(shown(page), shown(page).contains("苹果\n￥ 2.50\n甜\n－\n0\n＋\n暂无图片\n梨\n￥ 3\n－\n0\n＋"));
		// Two apples and one pear give 2 × 2.50 + 1 × 3 = 8.00 for 3 items, the values the next
		// check expects.
		count(page, 0, R.id.idc_increase, 2);
		count(page, 1, R.id.idc_increase, 1);
		assertEquals("合计：￥8.00 选好了(3)", text(page, R.id.text_amount) + " " + text(page, R.id.btn_buy));
		// Tapping the first product row opens a detail dialog that repeats its count of 2.
		page.findViewById(R.id.lay_order_products).findViewById(R.id.lay_product_item).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(texts(detail.getWindow().getDecorView()).contains("苹果\n￥ 2.50\n－\n2\n＋\n甜"));
		detail.dismiss();
		click(page, R.id.btn_buy);
		ActivityController<OrderProductPlaceConfirmActivity> placed = place(page, OrderProductPlaceConfirmActivity.class);
		Activity conf = placed.get();
		assertTrue(shown(conf), shown(conf).contains("苹果\n￥ 2.50\n数量：\n2\n甜\n梨\n￥ 3\n数量：\n1\n"
				+ "商品总数：\n3\n合计：￥8.00\n下单信息\n姓名\n王五\n手机\n13812345678\n地址\n南京路2号"));
		placed.destroy();
		assertTrue(start(OrderProductPlaceConfirmActivity.class, conf.getIntent()).isFinishing());
		// Item 0 is the newest order, so the check sees this screen's cart and not the earlier
		// single pear.
		OrderOrderMeta o = api().getOrderOrders("1", "0", "20").getItems().get(0);
		assertEquals(s.getProducts().get(0).getId() + "x2 " + s.getProducts().get(1).getId() + "x1",
				o.getProducts().get(0).getId() + "x" + o.getProducts().get(0).getNum() + " "
						+ o.getProducts().get(1).getId() + "x" + o.getProducts().get(1).getNum());
	}

	@Test
	public void receivedOrderConfirmedShowsConfirmedToItsBuyer() throws Exception {
		as("owner");
		OrderItemMeta s = shop("1", "理发店", "", "");
		as("buyer1");
		api().orderPlace(s.getItemId(), "", "{\"name\":\"王五\",\"tel\":\"13812345678\"}", "", "");
		as("buyer2");
		api().orderPlace(s.getItemId(), "", "{\"name\":\"赵六\",\"tel\":\"13912345678\"}", "", "");
		as("owner");
		// The owner's received list (type "0") shows the newest order first, so row 0 is 赵六 and
		// row 1 is buyer1's 王五.
		OrderPlacedListActivity received = orders("0", 2);
		assertTrue(shown(received), shown(received).contains("收到的订单\n联系人：\n赵六\n待确认\n理发店\n下单时间："));
		row(received, 1).performClick();
		Intent open = shadowOf(received).getNextStartedActivity();
		OrderPlacedDetailActivity detail = start(OrderPlacedDetailActivity.class, open);
		waitFor(() -> detail.findViewById(R.id.body).getVisibility() == View.VISIBLE);
		assertTrue(shown(detail), shown(detail).contains("待确认\n理发店\n下单时间：") && shown(detail).contains(
				"顾客信息\n王五\n昵称：buyer1\n电话：13812345678\n发私信\n确认订单"));
		click(detail, R.id.btn_send_to_customer_message);
		assertEquals(ChattingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		click(detail, R.id.btn_confirm);
		// Confirming opens a dialog whose positive button sends the confirmation; the detail
		// screen then finishes with a result.
		confirm();
		waitFor(detail::isFinishing);
		// The finished detail's result is handed back by hand, so the received list refreshes and
		// marks 王五 as confirmed.
		shadowOf(received).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor(() -> shown(received).contains("王五\n已确认"));
		OrderPlacedDetailActivity again = start(OrderPlacedDetailActivity.class, open);
		waitFor(() -> again.findViewById(R.id.body).getVisibility() == View.VISIBLE);
		// Reopened after confirmation, the detail no longer offers the confirm button.
		assertTrue(shown(again).contains("已确认") && !shown(again).contains("确认订单"));
		as("buyer1");
		// buyer1 sees the confirmed state, while buyer2's order still waits; a buyer's detail
		// shows the owner 张三 and no confirm button.
		assertTrue(shown(orders("1", 1)).contains("我的订单\n店主：\n张三\n已确认\n理发店"));
		as("buyer2");
		OrderPlacedListActivity placed = orders("1", 1);
		assertTrue(shown(placed).contains("张三\n待确认\n理发店"));
		row(placed, 0).performClick();
		OrderPlacedDetailActivity mine = start(OrderPlacedDetailActivity.class, shadowOf(placed).getNextStartedActivity());
		waitFor(() -> mine.findViewById(R.id.body).getVisibility() == View.VISIBLE);
		assertTrue(shown(mine), !shown(mine).contains("确认订单") && shown(mine).contains("张三"));
		click(mine, R.id.btn_send_to_owner_message);
		assertEquals(ChattingActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void requiredFieldsAndMobileNumberStopTheOrder() throws Exception {
		as("owner");
		OrderItemMeta hair = shop("1", "理发店", "", "");
		OrderItemMeta fruit = fruitShop();
		as("buyer2");
		OrderPlacePreviewActivity page = page(hair);
		click(page, R.id.btn_confirm);
		// With nothing filled, the toast asks for the required fields. A five-digit phone passes
		// that check but fails the mobile number check, and no confirm screen is started.
		assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());
		fill(page, "赵六", "12345");
		click(page, R.id.btn_confirm);
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		// The product path checks the same two rules on its confirm screen, whose three fields are
		// name, phone and address.
		OrderPlacePreviewActivity shop = page(fruit);
		count(shop, 0, R.id.idc_increase, 1);
		click(shop, R.id.btn_buy);
		OrderProductPlaceConfirmActivity conf = start(OrderProductPlaceConfirmActivity.class,
				shadowOf(shop).getNextStartedActivity());
		click(conf, R.id.btn_confirm);
		assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());
		fill(conf, "赵六", "12345", "南京路2号");
		click(conf, R.id.btn_confirm);
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt reached the server: buyer2 has no orders.
		assertEquals(0, api().getOrderOrders("1", "0", "20").getItems().size());
	}

	@Test
	public void cartAmountAndCount() throws Exception {
		as("owner");
		OrderItemMeta s = fruitShop();
		as("buyer1");
		OrderPlacePreviewActivity page = page(s);
		// An empty cart refuses to go on, with a toast asking the buyer to choose a product first.
		click(page, R.id.btn_buy);
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		// Decreasing the pear from 0 leaves it at 0, so the totals after the next steps are 3 ×
		// 2.50 + 1 × 3 = 10.50 for 4 items.
		count(page, 1, R.id.idc_decrease, 1);
		count(page, 0, R.id.idc_increase, 3);
		count(page, 1, R.id.idc_increase, 1);
		assertEquals("合计：￥10.50 选好了(4)", text(page, R.id.text_amount) + " " + text(page, R.id.btn_buy));
		// Now the apple goes to 2 and the pear is decreased twice from 1. Its count stops at 0,
		// giving 2 × 2.50 = 5.00 for 2 items.
		count(page, 0, R.id.idc_decrease, 1);
		count(page, 1, R.id.idc_decrease, 2);
		assertEquals("合计：￥5.00 选好了(2)", text(page, R.id.text_amount) + " " + text(page, R.id.btn_buy));
		click(page, R.id.btn_buy);
		Activity conf = start(OrderProductPlaceConfirmActivity.class, shadowOf(page).getNextStartedActivity());
		// No pear row appears between the apple and the totals, so the pear with count 0 is left
		// off the confirm screen.
		assertTrue(shown(conf), shown(conf).contains("苹果\n￥ 2.50\n数量：\n2\n甜\n商品总数：\n2\n合计：￥5.00"));
	}

	@Test
	public void placedListPagesByNext() throws Exception {
		as("owner");
		OrderItemMeta s = shop("1", "理发店", "", "");
		as("buyer1");
		// 21 orders, so the first page of 20 leaves one for the next request.
		for (int i = 0; i < 21; i++)
			api().orderPlace(s.getItemId(), "", "{\"name\":\"王" + i + "\",\"tel\":\"13812345678\"}", "", "");
		OrderPlacedListActivity placed = orders("1", 20);
		// Position 20, one past the last loaded row, is the load-more footer; clicking it loads
		// the 21st order and hides the footer.
		View footer = row(placed, 20).findViewById(R.id.load_more_footer);
		assertEquals("加载更多", texts(footer).trim());
		footer.performClick();
		waitFor(() -> placed.adapter.getCount() == 21);
		assertEquals(View.GONE, footer.getVisibility());
	}
}
