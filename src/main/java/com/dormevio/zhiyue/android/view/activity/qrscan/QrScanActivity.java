/*
 * Lets the user get QR text either from an external scanner app, launched by intent action and
 * read back in onActivityResult, or by typing it and pressing OK. Both paths trim the text and
 * meet in onScanned. onScanned writes the text into the field, classifies it with
 * QrScanActivityFactory.parseQrMeta, and then opens a browser page, switches to a sub-app, or
 * shows text in the result view. The header title comes from the launching intent, with a default
 * string when that is blank.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 扫一扫: 扫码交给设备上的扫码程序（或手工输入），结果按 parseQrMeta 分类处理
 */
public class QrScanActivity extends FrameActivity {
    /**
     * Action and result-extra key of the external scanner. The action is passed to
     * startActivityForResult, and the extra is read from the returned data.
     */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /**
     * Matched in onActivityResult so that only the result of this page's own scan request is
     * handled.
     */
    static final int REQUEST_SCAN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan);
        initSlidingMenu();
        String title = QrScanActivityFactory.getTitle(getIntent());
        ((TextView) findViewById(R.id.header_title)).setText(StringUtils.isNotBlank(title) ? title
                : getString(R.string.qr_scan_title));

        findViewById(R.id.qr_btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app on the device handles the scan action, startActivityForResult
                    // throws ActivityNotFoundException. That is turned into a notice instead of a
                    // crash.
                    startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
                } catch (ActivityNotFoundException e) {
                    notice(R.string.qr_scan_no_scanner);
                }
            }
        });
        findViewById(R.id.qr_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as blank and gets the
                // empty-input notice.
                String text = ((EditText) findViewById(R.id.qr_edit_text)).getText().toString().trim();
                if (StringUtils.isBlank(text))
                    notice(R.string.qr_scan_input_empty);
                else
                    onScanned(text);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns a result code other than RESULT_OK, and data may be null. Both
        // cases, and a blank result, are ignored.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra(EXTRA_SCAN_RESULT);
            if (StringUtils.isNotBlank(text))
                onScanned(text.trim());
        }
    }

    /**
     * Writes the text back into the field so a scanned value can be seen and edited, then
     * dispatches on the parsed type. Only the region-app branch of APP finishes this activity.
     */
    void onScanned(String text) {
        ((EditText) findViewById(R.id.qr_edit_text)).setText(text);
        TextView result = (TextView) findViewById(R.id.qr_text_result);
        QrScanActivityFactory.QrMeta qrMeta = QrScanActivityFactory.parseQrMeta(text, true);
        switch (qrMeta.getType()) {
        case APP:
            // 地区类应用切换到扫到的子应用；否则打开它的网页
            if (((ZhiyueApplication) getApplication()).getBaseAppParams().appType() == AppParams.AppType.REGION) {
                SquareSplashActivityFactory.start(this, qrMeta.getMeta());
                finish();
            } else {
                InternalBrowserFactory.start(this, text, text, false, false, null, false);
            }
            break;
        case ARTICLE:
            InternalBrowserFactory.start(this, getString(R.string.qr_scan_article), text, false, false, null, false);
            break;
        case NORMAL_URL:
            InternalBrowserFactory.start(this, text, text, false, false, null, false);
            break;
        case COUPON:
            // Coupons are not opened; the parsed meta is formatted into the result text.
            result.setText(getString(R.string.qr_scan_coupon, qrMeta.getMeta()));
            break;
        default:
            // For any other type with a URL base in the launching intent, the text is URL-encoded
            // as UTF-8 and appended to the base. For example, "a b&c" becomes base plus "a+b%26c".
            // Without a URL base, the raw text is shown in the result view.
            String urlBase = QrScanActivityFactory.getUrlBase(getIntent());
            if (StringUtils.isNotBlank(urlBase)) {
                try {
                    InternalBrowserFactory.start(this, text, urlBase + URLEncoder.encode(text, "UTF-8"), false,
                            false, null, false);
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                result.setText(getString(R.string.qr_scan_text, text));
            }
            break;
        }
    }
}
