/*
 * Shows a web page, such as terms or privacy text, whose address arrives in the "WebViewUrl"
 * fragment argument. A SpotsDialog spinner is shown when the view is created and each time a link
 * is followed, and myWebClient hides it when a page finishes loading. Links open inside the same
 * WebView rather than another app. If no arguments were given, nothing loads and the spinner stays
 * up until onDestroyView hides it.
 */
package com.prirara.voizcall.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.prirara.voizcall.R;

import dmax.dialog.SpotsDialog;

public class TermsPrivacyFragment extends Fragment {

    private Context context;
    private SpotsDialog spotDialog;

    public TermsPrivacyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_terms_privacy, container, false);

        // Built with the attached context, so the view must not be created before onAttach.
        spotDialog = new SpotsDialog(context, R.style.CustomSpotDialog);
        showDialog();
        Bundle bundle = getArguments();
        if (bundle != null) {

            String login_url = bundle.getString("WebViewUrl");

            WebView help = view.findViewById(R.id.web_view);
            help.loadUrl(login_url);
            // JavaScript is enabled and the client set right after loadUrl.
            help.getSettings().setJavaScriptEnabled(true);
            help.setWebViewClient(new myWebClient());
        }

        return view;
    }

    /**
     * Inner (non-static) class so it can call the fragment's showDialog and hideDialog.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        //Show loader on url load
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Load the url in this WebView
            showDialog();
            view.loadUrl(url);
            // Returning true after loading the URL here keeps navigation in this WebView and puts
            // the spinner up for each followed link.
            return true;
        }

        // Called when all page resources loaded
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a spinner still showing, for example when the page never finished, so it does
        // not outlive the view.
        hideDialog();
    }

    private void showDialog() {

        // The isShowing check keeps repeated calls, from creation and from each followed link,
        // from showing it twice.
        if (spotDialog != null && !spotDialog.isShowing()) {
            spotDialog.show();
        }
    }

    private void hideDialog() {

        if (spotDialog != null && spotDialog.isShowing()) {
            spotDialog.dismiss();
        }
    }

}
