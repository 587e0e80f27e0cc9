package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: launches SplashActivity with the server stand-in running and prints what the first screen shows. */
public class StartAppTest extends AppTestBase {

	@Test
	public void launchOpensOrderTypesFromServer() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(OrderTypeActivity.class.getName(), next.getComponent().getClassName());
		Activity first = Robolectric.buildActivity(OrderTypeActivity.class, next).setup().get();
		ListView list = first.findViewById(R.id.list_type);
		waitFor(() -> list.getAdapter().getCount() == 2);
		String shown = texts(first.getWindow().getDecorView());
		System.out.println("== " + first.getClass().getSimpleName() + " ==\n" + shown);
		assertTrue(shown, shown.contains("预约") && shown.contains("商品"));
	}
}
