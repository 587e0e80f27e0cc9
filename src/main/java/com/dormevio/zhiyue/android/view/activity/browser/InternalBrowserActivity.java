/*
 * In-app WebView page with a header title and a progress indicator. Before loading the intent's
 * URL, it either clears all cookies or sets a token cookie for the server, as the intent asks.
 * Every navigation and page start goes through checkDone. checkDone catches the sign-in finish
 * path, maps its result parameter to an activity result and finishes the page once. The back key
 * steps through web history before leaving.
 */
package com.dormevio.zhiyue.android.view.activity.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * 内置浏览器。第三方账号登录页结束时转到 {server}/sns/done?result=ok|dup：
 * ok 返回 RESULT_OK，dup（该账号已绑定别的用户）返回 RESULT_DEDUPLICATE，其它返回 RESULT_CANCELED
 */
public class InternalBrowserActivity extends FrameActivity {
    public static final String SNS_DONE_PATH = "/sns/done";
    /**
     * Custom result code returned when the result parameter is dup.
     */
    public static final int RESULT_DEDUPLICATE = 10;

    WebView webView;
    boolean fixedTitle;
    /**
     * Guards checkDone so the result is set and finish is called only once. The done URL can reach
     * both shouldOverrideUrlLoading and onPageStarted.
     */
    boolean done = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_browser);
        initSlidingMenu();
        fixedTitle = InternalBrowserFactory.isFixedTitle(getIntent());
        ((TextView) findViewById(R.id.header_title)).setText(InternalBrowserFactory.getTitle(getIntent()));

        // Without the flag, all cookies are cleared, so no earlier web session carries over.
        if (!InternalBrowserFactory.isNeedCookie(getIntent())) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            // 登录页据此绑定到已登录的用户（未登录时为空）
            User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
            // An anonymous user's cookie carries no token; a signed-in user's carries their token.
            CookieManager.getInstance().setCookie(AppParams.SERVER_URL,
                    ZhiyueApi.HEADER_TOKEN + "=" + (user.isAnonymous() ? "" : user.getToken()));
        }

        webView = (WebView) findViewById(R.id.browser_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the done URL itself.
                return checkDone(url);
            }

            // Newer platform versions call this overload; both overloads forward to checkDone.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return checkDone(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Catches the done URL when it arrives without going through
                // shouldOverrideUrlLoading, as with the initial loadUrl. Any other URL shows the
                // spinner.
                if (!checkDone(url))
                    findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With a fixed title from the intent, page titles are ignored.
                if (!fixedTitle)
                    ((TextView) findViewById(R.id.header_title)).setText(title);
            }
        });
        webView.loadUrl(InternalBrowserFactory.getUrl(getIntent()));
    }

    /** 登录页结束的地址: 设结果并关闭 */
    boolean checkDone(String url) {
        Uri uri = Uri.parse(url);
        // Only the path is compared. For example, a URL with path /sns/done and result=dup yields
        // RESULT_DEDUPLICATE, and one with no result yields RESULT_CANCELED.
        if (!SNS_DONE_PATH.equals(uri.getPath()))
            return false;
        if (!done) {
            done = true;
            String result = uri.getQueryParameter("result");
            if ("ok".equals(result))
                setResult(RESULT_OK);
            else if ("dup".equals(result))
                setResult(RESULT_DEDUPLICATE);
            else
                setResult(RESULT_CANCELED);
            finish();
        }
        // Returns true even on repeat calls, so later loads of the done URL stay blocked and show
        // no spinner.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the base menu handling is reached only when there is
        // no history left.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
