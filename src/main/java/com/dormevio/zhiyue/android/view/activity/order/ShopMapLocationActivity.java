/*
 * Lets the user type a longitude and latitude, prefilled from the values the caller passed, and
 * returns them to the caller. startForResult, the two getters and finishWith all use the same
 * SHOP_LNG and SHOP_LAT keys, so the getters read both the launch intent and the result. confirm
 * is the only place that sets RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 商户位置：没有可用的地图包，由用户填写经纬度后返回；两项都留空表示不设位置
 */
public class ShopMapLocationActivity extends FrameActivity {

    static final String SHOP_LNG = "shopLng";
    static final String SHOP_LAT = "shopLat";

    EditText textLng;
    EditText textLat;

    public static void startForResult(Activity activity, String lng, String lat, int requestCode) {
        Intent intent = new Intent(activity, ShopMapLocationActivity.class);
        intent.putExtra(SHOP_LNG, lng);
        intent.putExtra(SHOP_LAT, lat);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Works on both the launch intent and the result intent, because both use the same key.
     */
    public static String getShopLng(Intent data) {
        return data.getStringExtra(SHOP_LNG);
    }

    public static String getShopLat(Intent data) {
        return data.getStringExtra(SHOP_LAT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_map_location);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.map_location_title);
        textLng = (EditText) findViewById(R.id.map_location_lng);
        textLat = (EditText) findViewById(R.id.map_location_lat);
        // A null extra leaves the field empty.
        textLng.setText(getShopLng(getIntent()));
        textLat.setText(getShopLat(getIntent()));

        findViewById(R.id.map_location_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        String lng = textLng.getText().toString().trim();
        String lat = textLat.getText().toString().trim();
        // Two blank fields return two empty strings, meaning no location. If one field is blank
        // and the other is filled, validation below fails, because parsing a blank value throws.
        if (StringUtils.isBlank(lng) && StringUtils.isBlank(lat)) {
            finishWith("", "");
        } else if (isCoordinate(lng, 180) && isCoordinate(lat, 90)) {
            finishWith(lng, lat);
        } else {
            // The screen stays open on invalid input so the user can correct it.
            notice(R.string.map_location_invalid);
        }
    }

    private static boolean isCoordinate(String value, double max) {
        try {
            double d = Double.parseDouble(value);
            // parseDouble also accepts forms such as "1e2", "NaN" and "Infinity"; the NaN test and
            // the range bounds reject the last two.
            return !Double.isNaN(d) && d >= -max && d <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void finishWith(String lng, String lat) {
        Intent data = new Intent();
        data.putExtra(SHOP_LNG, lng);
        data.putExtra(SHOP_LAT, lat);
        // The values are returned as the trimmed strings that were typed, not as numbers.
        setResult(RESULT_OK, data);
        finish();
    }
}
