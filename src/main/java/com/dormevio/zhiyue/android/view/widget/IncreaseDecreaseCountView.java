/*
 * Shows a count with minus and plus buttons; taps change it by one, never below zero, and report
 * the new value to the callback, while setCount changes it silently. The minus button is enabled
 * only while the view is enabled and the count is above zero.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 数量选择: －  n  ＋ (不小于 0); 点击增减时回调新的数量
 */
public class IncreaseDecreaseCountView extends LinearLayout {

    public interface CountViewCallback {
        void handle(int count);
    }

    int count = 0;
    CountViewCallback callback;
    final View btnDecrease;
    final View btnIncrease;
    final TextView textCount;

    public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.increase_decrease_count_view, this, true);
        btnDecrease = findViewById(R.id.idc_decrease);
        btnIncrease = findViewById(R.id.idc_increase);
        textCount = (TextView) findViewById(R.id.idc_count);
        btnDecrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 a tap on minus does nothing, and showCount also disables it.
                if (isEnabled() && count > 0) {
                    changeCount(count - 1);
                }
            }
        });
        btnIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    changeCount(count + 1);
                }
            }
        });
        showCount();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Negative input is clamped, e.g. setCount(-3) shows 0.
        this.count = Math.max(0, count);
        showCount();
    }

    public void setCallBack(CountViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The button fields are still null if this runs before the constructor has found them, so
        // such a call only changes the view itself.
        if (btnIncrease != null) {
            btnIncrease.setEnabled(enabled);
            showCount();
        }
    }

    private void changeCount(int newCount) {
        setCount(newCount);
        if (callback != null) {
            // Reports the clamped field, e.g. count 1 and a tap on minus gives 0.
            callback.handle(count);
        }
    }

    private void showCount() {
        textCount.setText(String.valueOf(count));
        btnDecrease.setEnabled(isEnabled() && count > 0);
    }
}
