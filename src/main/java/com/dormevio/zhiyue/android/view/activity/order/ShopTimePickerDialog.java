/*
 * Shows a dialog with a 24-hour time picker preset from an "HH:mm" string, and on confirm passes
 * the chosen time back to a callback as "HH:mm". parse turns the incoming text into an hour and
 * minute with clamping. The confirm handler formats the picker's values back with two digits each.
 * Cancel only closes the dialog and does not call back.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;

/**
 * 选择营业时间（时:分，24小时制）
 */
public class ShopTimePickerDialog {

    public static void createDialog(Activity activity, LayoutInflater inflater, String time,
                                      final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.time_picker_title);
        // The layout is inflated with no parent, since setContentView attaches it to the dialog.
        View root = inflater.inflate(R.layout.shop_time_picker_dialog, null);
        final TimePicker picker = (TimePicker) root.findViewById(R.id.time_picker);
        picker.setIs24HourView(true);
        int[] hm = parse(time);
        picker.setHour(hm[0]);
        picker.setMinute(hm[1]);
        root.findViewById(R.id.time_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With a null callback the dialog still closes, and the choice is dropped.
                if (callback != null) {
                    // Values are zero-padded, so hour 9 and minute 5 become "09:05", the same form
                    // parse reads.
                    callback.handle(String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
                }
            }
        });
        root.findViewById(R.id.time_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    /** "HH:mm" -> {时, 分}；无法解析时为 0:00 */
    static int[] parse(String time) {
        int[] hm = new int[]{0, 0};
        if (time != null) {
            // Only the first two colon-separated parts are used, so "08:30:15" gives 8:30, and a
            // string without a colon stays 0:00.
            String[] parts = time.trim().split(":");
            try {
                if (parts.length >= 2) {
                    // Values are clamped, so "25:70" becomes 23:59 and "-1:-5" becomes 0:00.
                    hm[0] = Math.min(23, Math.max(0, Integer.parseInt(parts[0].trim())));
                    hm[1] = Math.min(59, Math.max(0, Integer.parseInt(parts[1].trim())));
                }
            } catch (NumberFormatException e) {
                // If the minute fails to parse after the hour succeeded, the hour is reset too, so
                // "10:xx" gives 0:00.
                hm[0] = 0;
                hm[1] = 0;
            }
        }
        return hm;
    }

    public interface ConfirmCallback {
        void handle(String time);
    }
}
