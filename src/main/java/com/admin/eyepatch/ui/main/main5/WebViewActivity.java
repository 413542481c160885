/*
 * Shows a web page in a WebView. The title comes from the "title" extra when one is present.
 * initData loads the bundled yinsi.html asset for flag 1 or 2, and the "webUrl" extra otherwise.
 * JavaScript and DOM storage are on, and zoom works without on-screen controls. Links open inside
 * the view, a progress bar follows loading, and the Back key steps back through the page history
 * before leaving the screen.
 */
package com.admin.eyepatch.ui.main.main5;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        // Without a "title" extra, the title field is left unchanged.
        if (mIntent.getStringExtra("title")!=null){
            title = mIntent.getStringExtra("title");
        }

        return R.layout.activity_web_view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.pb);
    }

    @Override
    public void initData() {
        String url;
        int flag = mIntent.getIntExtra("flag", 0);
        // Flags 1 and 2 load the same bundled asset; a missing flag reads as 0 and uses webUrl.
        if (flag == 1 || flag == 2) {
            url = "file:///android_asset/yinsi.html";
        } else {
            url = mIntent.getStringExtra("webUrl");
        }
//        需要启用 Javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);//设置是否可以缩放
        settings.setBuiltInZoomControls(true);//设置支持缩放
        settings.setDisplayZoomControls(false);//隐藏缩放控件
        // Pages loaded from file URLs may not read other file URLs or content from other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl(url);
//        当用户点击连接后，希望覆盖strUrl地址操作，则覆盖这个方法，并且返回true
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view adds it to this view's history, which
                // onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears for any lower value, so each new navigation
                // shows it again.
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar.setVisibility(View.GONE);
                } else {
                    // 加载中
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while there is history; only when none is left does
        // the key reach the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
