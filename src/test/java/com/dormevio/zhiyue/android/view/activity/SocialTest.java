/*
 * Checks shop comments and private chat through their screens, reusing MemberCouponTest's static
 * helpers for users, shops, screen launches and toasts. Rows are read through the adapter that
 * LoadMoreListView wraps, and the server is queried afterwards to confirm what was stored. Actions
 * attempted while nobody is signed in lead to the login screen; comments complete after login,
 * while chats send nothing.
 */
package com.dormevio.zhiyue.android.view.activity;

import static com.dormevio.zhiyue.android.view.activity.MemberCouponTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.comment.CommentMeta;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Comments on a shop; a conversation with a user. */
public class SocialTest extends AppTestBase {

	static ListView listView(Activity a, int id) {
		// LoadMoreListView wraps the real ListView, which this returns.
		return ((LoadMoreListView) a.findViewById(id)).getRefreshableView();
	}

	static ListAdapter rows(Activity a, int id) {
		// Unwraps the header and footer adapter so counts and positions cover only data rows.
		return ((HeaderViewListAdapter) listView(a, id).getAdapter()).getWrappedAdapter();
	}

	/** The texts row i shows. */
	static String row(Activity a, int id, int i) {
		// Builds a fresh view for row i with no recycled view and collects its visible texts.
		return texts(rows(a, id).getView(i, null, listView(a, id)));
	}

	/** Taps comment row i and picks item n of its dialog (0 reply, 1 delete); returns the dialog's item count. */
	static int pick(Activity a, int i, int n) {
		// Tapping a row opens an item dialog. Its count is 2 for the user's own comment (reply,
		// delete) and 1 for someone else's.
		rows(a, R.id.list).getView(i, null, listView(a, R.id.list)).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(n);
		return d.getListView().getCount();
	}

	static String input(Activity a) { return ((TextView) a.findViewById(R.id.text)).getText().toString(); }

	static CommentMeta stored(String itemId) throws Exception {
		// Index 0 is the newest comment on the server.
		return model().getApi().getShopComments(itemId, "0", "20").get(0);
	}

	@Test
	public void commentOnAShop() throws Exception {
		String itemId = shop(user("owner"), "小店");
		ZhiyueApi a = user("甲");
		a.postShopComment(itemId, "好吃", "", "");
		a.postShopComment(itemId, "实惠", "", "");
		user("乙");
		OrderPlacePreviewActivity page = shopPage(itemId);
		assertTrue(shown(page).contains("评论(2)"));
		click(page, R.id.place_preview_comments);
		Intent open = shadowOf(page).peekNextStartedActivity();
		OrderCommentsActivity c = next(page, OrderCommentsActivity.class);
		waitFor(() -> rows(c, R.id.list).getCount() == 2);
		// Rows come newest first, so the later comment "实惠" is in row 0.
		assertTrue(row(c, R.id.list, 0), row(c, R.id.list, 0).matches("甲\n.*\n实惠\n"));
		// anonymous: log in first, then the comment goes
		type(c, R.id.text, "不错");
		click(c, R.id.btn_comment_send);
		// Sending while anonymous starts the login screen instead of posting.
		Intent login = shadowOf(c).getNextStartedActivity();
		assertEquals(VipLoginActivity.class.getName(), login.getComponent().getClassName());
		model().getUserManager().login("乙", "pw1234");
		// Logging in and then returning RESULT_OK makes the screen post the pending comment.
		shadowOf(c).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> rows(c, R.id.list).getCount() == 3);
		assertTrue(row(c, R.id.list, 0).startsWith("乙\n"));
		assertEquals("不错", stored(itemId).getText());
		// reply to 甲
		pick(c, 1, 0);
		assertEquals("回复 甲：", input(c));
		((TextView) c.findViewById(R.id.text)).append("同意");
		click(c, R.id.btn_comment_send);
		waitFor(() -> rows(c, R.id.list).getCount() == 4);
		assertTrue(row(c, R.id.list, 0).endsWith("回复 甲：同意\n"));
		// The server stores the text without the prefix and keeps the addressee as the reply name.
		assertEquals("同意", stored(itemId).getText());
		assertEquals("甲", stored(itemId).getReplyName());
		// delete my first comment
		pick(c, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(c, R.id.list).getCount() == 3);
		assertEquals(3, model().getApi().getShopComments(itemId, "0", "20").getItems().size());
		c.finish();
		// Finishing the comments screen and passing its result back is what updates the page's
		// comment count.
		shadowOf(page).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(shown(page).contains("评论(3)"));
	}

	@Test
	public void commentRules() throws Exception {
		String itemId = shop(user("owner"), "小店");
		user("甲").postShopComment(itemId, "好吃", "", "");
		model().getUserManager().register("乙", "pw1234", "乙");
		OrderPlacePreviewActivity page = shopPage(itemId);
		click(page, R.id.place_preview_comments);
		OrderCommentsActivity c = next(page, OrderCommentsActivity.class);
		waitFor(() -> rows(c, R.id.list).getCount() == 1);
		// nothing typed: refused, nothing sent
		assertEquals("请输入评论内容", toastAfter(() -> click(c, R.id.btn_comment_send)));
		assertEquals(1, model().getApi().getShopComments(itemId, "0", "20").getItems().size());
		// someone else's comment can be replied to, not deleted
		assertEquals(1, pick(c, 0, 0));
		// the reply prefix erased: a plain comment
		type(c, R.id.text, "也来");
		click(c, R.id.btn_comment_send);
		waitFor(() -> rows(c, R.id.list).getCount() == 2);
		assertEquals("", stored(itemId).getReplyName());
		assertTrue(row(c, R.id.list, 0).endsWith("\n也来\n"));
	}

	@Test
	public void chatWithAUser() throws Exception {
		ZhiyueApi other = user("甲");
		model().getUserManager().register("乙", "pw1234", "乙");
		// 甲 sends two messages to the app's signed-in user before the conversation opens.
		other.sendChatMessage(model().getUserId(), "在吗");
		other.sendChatMessage(model().getUserId(), "有货吗");
		Activity h = host();
		ChattingActivityFactory.startChatting(h, "甲", other.getMe().getId());
		ChattingActivity chat = next(h, ChattingActivity.class);
		waitFor(() -> rows(chat, R.id.chat_list).getCount() == 2);
		assertTrue(shown(chat).contains("与甲的私信\n"));
		// The newest message is in row 0, labelled with the sender's name.
		assertTrue(row(chat, R.id.chat_list, 0).matches("甲\n.*\n有货吗\n"));
		type(chat, R.id.chat_text, "有的");
		click(chat, R.id.btn_chat_send);
		waitFor(() -> rows(chat, R.id.chat_list).getCount() == 3);
		// The user's own message is labelled "我".
		assertTrue(row(chat, R.id.chat_list, 0).matches("我\n.*\n有的\n"));
		assertEquals("有的", other.getChatMessages(model().getUserId(), "0", "20").get(0).getText());
	}

	@Test
	public void chatRules() throws Exception {
		// Nobody is signed in on the app in this test.
		ZhiyueApi other = user("甲");
		Activity h = host();
		ChattingActivityFactory.startChatting(h, "甲", other.getMe().getId());
		ChattingActivity chat = next(h, ChattingActivity.class);
		waitFor(() -> shown(chat).contains("还没有私信"));
		// Empty input is refused with a toast before any login check.
		assertEquals("请输入私信内容", toastAfter(() -> click(chat, R.id.btn_chat_send)));
		// anonymous: to the login screen, nothing sent
		type(chat, R.id.chat_text, "在吗");
		click(chat, R.id.btn_chat_send);
		assertEquals(VipLoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent()
				.getClassName());
		// After the redirect to login, the server holds no message.
		assertEquals(0, other.getChatMessages(model().getUserId(), "0", "20").getItems().size());
	}
}
