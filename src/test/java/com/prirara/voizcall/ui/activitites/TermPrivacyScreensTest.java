/*
 * Checks that TermPrivacyActivity and TermsPrivacyFragment both load the URL passed under
 * "WebViewUrl" in a WebView behind a progress dialog. Both go through the same checkLoading steps,
 * and the fragment test also checks that removing the fragment dismisses the dialog.
 */
package com.prirara.voizcall.ui.activitites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.prirara.voizcall.R;
import com.prirara.voizcall.ui.fragments.TermsPrivacyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermPrivacyScreensTest {
    /**
     * The page address each screen is handed and must load back.
     */
    private static final String TERMS = "https://terms.test/privacy";

    /** The page loads with the progress dialog up; it goes when the page finishes, and a followed link brings it back. */
    private static void checkLoading(WebView webView) {
        // The first load is the handed URL exactly.
        assertEquals(TERMS, shadowOf(webView).getLastLoadedUrl());
        // The most recent dialog is the progress dialog shown when loading started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, TERMS);
        assertFalse(progress.isShowing());
        // Returning true means the client loads the link itself in the same WebView, so the last
        // loaded URL becomes the "#more" address.
        assertTrue(client.shouldOverrideUrlLoading(webView, TERMS + "#more"));
        assertTrue(progress.isShowing());
        assertEquals(TERMS + "#more", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void activityLoadsTheHandedUrlBehindItsProgressDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermPrivacyActivity.class).putExtra("WebViewUrl", TERMS);
        TermPrivacyActivity activity = Robolectric.buildActivity(TermPrivacyActivity.class, intent).setup().get();
        checkLoading(activity.findViewById(R.id.web_view));
    }

    @Test
    public void fragmentLoadsTheHandedUrlBehindItsProgressDialog() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        TermsPrivacyFragment fragment = new TermsPrivacyFragment();
        Bundle args = new Bundle();
        args.putString("WebViewUrl", TERMS);
        fragment.setArguments(args);
        // Adding to android.R.id.content puts the fragment's view in the activity, so
        // host.findViewById can reach web_view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        checkLoading(host.findViewById(R.id.web_view));
        // Leaving while a page loads takes the progress dialog down with the view.
        Dialog progress = ShadowDialog.getLatestDialog();
        // commitNow removes the fragment and tears down its view at once, before the dialog is
        // checked.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(progress.isShowing());
    }
}
