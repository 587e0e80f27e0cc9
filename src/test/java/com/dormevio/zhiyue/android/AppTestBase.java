package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.server.ZhiyueServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the app in Robolectric against the server stand-in, started in-process on the port AppParams names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ZhiyueServer server;

	@Before
	public void startServer() {
		// The port is whatever follows the last colon, so SERVER_URL must end in the port number:
		// "...:8080" gives 8080.
		server = ZhiyueServer.start(Integer.parseInt(AppParams.SERVER_URL.replaceAll(".*:", "")));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Waits 15 s at most. The condition is checked after every looper drain, so one that is
		// already true returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// Gives background threads time to finish and post before the next drain.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts a screen shows, one per visible TextView, in layout order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty TextViews add no line. Every text ends in '\n', so callers match "a\nb\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
