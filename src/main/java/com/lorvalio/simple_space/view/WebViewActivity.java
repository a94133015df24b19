/*
 * Shows a page in a WebView under a title, with a back button, both taken from the starting
 * Intent. Without an "open_id" extra the "url" extra is loaded with GET; with one, openid,
 * nickname and avatar are URL-encoded and sent as a form POST body to that URL. If UTF-8 encoding
 * is reported unsupported it falls back to a plain GET.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页（用户协议、隐私政策、问题反馈等）
 * 传入 open_id 时，以 POST 方式把 openid、nickname、avatar 提交给反馈页面
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button shares NoDoubleClickTool's global timer, so a tap within 500 ms
                // of any other accepted tap is ignored.
                if (NoDoubleClickTool.isFastDoubleClick()) {
                    return;
                }
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        String openId = getIntent().getStringExtra("open_id");
        if (TextUtils.isEmpty(openId)) {
            webView.loadUrl(url);
        } else {
            try {
                // Each value is percent-encoded as UTF-8 so characters such as & or = in a
                // nickname cannot split the form fields; the extras "nickname" and "headimgurl"
                // are sent as nickname and avatar.
                String postData = "openid=" + URLEncoder.encode(openId, "UTF-8")
                        + "&nickname=" + URLEncoder.encode(getIntent().getStringExtra("nickname"), "UTF-8")
                        + "&avatar=" + URLEncoder.encode(getIntent().getStringExtra("headimgurl"), "UTF-8");
                // After encoding the string is plain ASCII, so getBytes with the default charset
                // yields the same bytes; postUrl sends them as the POST body.
                webView.postUrl(url, postData.getBytes());
            } catch (UnsupportedEncodingException e) {
                webView.loadUrl(url);
            }
        }
    }
}
