/*
 * Provides view helpers for activities: a full-screen loading overlay, a length-limited text field
 * with a live counter, showing or hiding the soft keyboard, and opening the dialer.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class ViewUtils {

	/** 盖在界面上的"加载中"层, 初始隐藏 */
	public static View getLoadingField(Activity activity, String text) {
		// Inflated without a parent and then added over the activity's content at full size;
		// callers show it by making it VISIBLE.
		View field = activity.getLayoutInflater().inflate(R.layout.utils_loading_field, null);
		((TextView) field.findViewById(R.id.utils_loading_text)).setText(text);
		field.setVisibility(View.GONE);
		activity.addContentView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return field;
	}

	/** 限制输入长度为 max, 并在 hint 中显示 "已输入/最多" */
	public static void addTextCountUpdater(final EditText editText, final TextView hint, final int max,
			final Context context) {
		// Replaces any filters already on the field with this single length filter.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
		// Shows the count once right away, so existing text is reflected before the first edit.
		// For max 140 and 12 characters, 12 and 140 are formatted into text_char_count_hint.
		hint.setText(String.format(context.getString(R.string.text_char_count_hint), editText.length(), max));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hint.setText(String.format(context.getString(R.string.text_char_count_hint), s.length(), max));
			}
		});
	}

	public static void hideSoftInputMode(View view, Context context, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A missing service or a null view does nothing.
		if (imm == null || view == null)
			return;
		if (hide)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		else
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 打开拨号界面, tel 形如 "tel:123" */
	public static void startTelephone(Activity activity, String tel) {
		// ACTION_DIAL only fills in the number on the dialer screen; the user places the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
	}

	/** 拨打电话(经拨号界面确认), tel 形如 "tel:123" */
	public static void callTelephone(Activity activity, String tel) {
		// Also only opens the dialer, so it behaves exactly like startTelephone.
		startTelephone(activity, tel);
	}
}
