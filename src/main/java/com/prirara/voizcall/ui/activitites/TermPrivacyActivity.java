/*
 * Shows the page whose URL arrives in the WebViewUrl extra in a WebView with JavaScript enabled,
 * and covers loading with a spinner dialog. The dialog is shown before the first load and again
 * for each link the page follows, then hidden when a page finishes. Both showDialog and hideDialog
 * check the dialog's current state first, so repeated calls have no extra effect.
 */
package com.prirara.voizcall.ui.activitites;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.prirara.voizcall.R;

import dmax.dialog.SpotsDialog;

public class TermPrivacyActivity extends AppCompatActivity {

    private SpotsDialog spotDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_privacy);
        spotDialog = new SpotsDialog(this, R.style.CustomSpotDialog);
        showDialog();
        if (getIntent() != null) {
            String strUrl = getIntent().getStringExtra("WebViewUrl");
            WebView wvBrowser = findViewById(R.id.web_view);
            wvBrowser.loadUrl(strUrl);
            wvBrowser.getSettings().setJavaScriptEnabled(true);
            wvBrowser.setWebViewClient(new myWebClient());
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView, and it
            // lets the spinner reappear for each followed link.
            showDialog();
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideDialog();
        }
    }

    private void showDialog() {
        if (spotDialog != null && !spotDialog.isShowing())
            spotDialog.show();
    }

    private void hideDialog() {
        if (spotDialog != null && spotDialog.isShowing())
            spotDialog.dismiss();
    }

}
