/*
 * Robolectric tests of the region list screen. regionList builds the activity and waits for its
 * list to load. row renders one row as its name plus a tick. choose clicks a row, checks that the
 * confirm dialog names it, accepts, and waits for the screen to finish. The tests pick a region
 * twice and check the result intent and the reloaded user. They also drive the search dialog
 * through no match, one match and a stopped server.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The region list, choosing a region (confirm -> portalSetRegion), search. */
public class RegionTest extends AppTestBase {

	static ZhiyueModel model() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel();
	}

	static PortalRegionListActivity regionList() {
		PortalRegionListActivity a = Robolectric.buildActivity(PortalRegionListActivity.class).setup().get();
		// Rows load asynchronously, so tests only index rows once the adapter holds seven of them.
		waitFor(() -> a.adapter.getCount() == 7);
		return a;
	}

	/** Row i of the list: its name, and whether it is ticked. */
	static String row(ListAdapter adapter, int i) {
		// A null convertView makes the adapter inflate a fresh row on each call, so the text and
		// tick reflect the adapter's current state rather than a recycled view.
		View v = adapter.getView(i, null, null);
		return ((TextView) v.findViewById(R.id.text_name)).getText()
				+ (v.findViewById(R.id.image_checked).getVisibility() == View.VISIBLE ? " ✓" : "");
	}

	static void choose(Activity a, ListAdapter adapter, int i) {
		// The click goes to move_area, not to the row itself; clicking row 0 as a whole opens the
		// search dialog instead.
		adapter.getView(i, null, null).findViewById(R.id.move_area).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The message must contain the row exactly as row renders it, so a ticked row would need "
		// ✓" in the dialog text too.
		assertTrue(shadowOf(confirm).getMessage().toString(), shadowOf(confirm).getMessage().toString().contains(
				row(adapter, i)));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result code is only read after the activity starts finishing, because the choice is
		// applied after the positive click returns.
		waitFor(a::isFinishing);
	}

	@Test
	public void chooseRegionThenAnother() throws Exception {
		PortalRegionListActivity list = regionList();
		assertEquals("中关村", row(list.adapter, 1));
		choose(list, list.adapter, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(shadowOf(list).getResultIntent().getStringExtra("PORTAL_REGION").contains("望京"));
		// Checks that the choice reached the stored user, not only the result intent.
		assertEquals("r2", model().reloadUser().getRegion().getId());

		// A new activity, so the tick on row 2 can only come from the saved region.
		PortalRegionListActivity again = regionList();
		assertEquals("望京 ✓", row(again.adapter, 2));
		choose(again, again.adapter, 6);
		assertEquals("陆家嘴", model().reloadUser().getRegion().getName());
	}

	@Test
	public void searchRegionsAndItsFailure() {
		PortalRegionListActivity list = regionList();
		list.adapter.getView(0, null, null).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		ListView found = search.findViewById(R.id.region_item_list);
		((TextView) search.findViewById(R.id.edit_key_word)).setText("火星");
		search.findViewById(R.id.text_search).performClick();
		// An unmatched keyword still gives a row, whose no_region_text is shown, rather than an
		// empty adapter.
		waitFor(() -> found.getAdapter().getView(0, null, null).findViewById(R.id.no_region_text)
				.getVisibility() == View.VISIBLE);
		((TextView) search.findViewById(R.id.edit_key_word)).setText("西");
		search.findViewById(R.id.text_search).performClick();
		// Waiting for a single TYPE_ITEM row keeps the earlier no-result row from passing the
		// check.
		waitFor(() -> found.getAdapter().getCount() == 1 && found.getAdapter().getItemViewType(0) == PortalRegionListAdapter.TYPE_ITEM);
		assertEquals("西湖", row(found.getAdapter(), 0));
		// The repeated search for "西" now has no server, so it must end in the failure toast.
		server.stop();
		search.findViewById(R.id.text_search).performClick();
		waitFor(() -> "搜索地区失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
