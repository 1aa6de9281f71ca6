/*
 * Follows the app's own chain of screens from the launcher intent. Each activity is built, gets
 * four seconds of looper time, and the intent it starts becomes the next one, until a screen
 * starts none. The last screen is measured and laid out at 1080 by 1920 and drawn into a bitmap.
 * collectTexts walks its views for the texts that are printed.
 */
package com.prirara.voizcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a device would, under Robolectric: the manifest's launcher activity with the
 * app's Application, then each screen that it opens. It prints the screen on top with its visible
 * texts and saves it as target/app-start.png. Run with the README's start command; it is not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The phone's contacts provider, which Robolectric doesn't hold: its stand-in in stubs/.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity, as a device would start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The class name comes from the intent, so every screen in the chain is built the way
            // it was started.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Four seconds covers delayed starts such as the splash's timer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // A null intent ends the loop, leaving screen as the last activity built.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exact sizes so that drawing fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("On screen: " + screen.getClass().getName() + "\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first and keeps shown TextViews with text, Buttons included, in tree
     * order.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
