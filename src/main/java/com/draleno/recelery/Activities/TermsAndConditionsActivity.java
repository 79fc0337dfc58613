/*
 * Shows the bundled terms-and-conditions page from the app's assets in a WebView and keeps the
 * header title in step with the page the user navigates to; the back icon closes the screen.
 */
package com.draleno.recelery.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draleno.recelery.R;

public class TermsAndConditionsActivity extends AppCompatActivity {
    ImageView ivBack;
    TextView tvTitle;
    private WebView web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_terms_conditions);

        web = findViewById(R.id.web_view);

        // Links followed inside the page load in this same WebView, and the title switches between
        // terms and privacy policy by matching the file name in the URL; other URLs keep the
        // current title.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                if (url.contains("terms_and_conditions.html")){
                    tvTitle.setText(getResources().getString(R.string.terms_conditions));
                }else if(url.contains("privacy_policy.html")){
                    tvTitle.setText(getResources().getString(R.string.privacy_policy));
                }
                return true;
            }
        });
        // Loaded directly, so the client above is not consulted and the title is not changed by
        // it.
        web.loadUrl("file:///android_asset/terms_and_conditions.html");  // Accessing pages from assets file

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
