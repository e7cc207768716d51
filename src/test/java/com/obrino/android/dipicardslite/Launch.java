/*
 * Boots the app from the package's launch intent, builds each activity that the one before it
 * starts, and prints what the last screen shows; it asserts nothing. Each activity gets three
 * seconds of main-looper time, so delayed starts such as the splash's two-second handler fire
 * before the next started intent is read. The chain ends when an activity starts nothing more. At
 * that point a showing AlertDialog is printed by title and message; otherwise the text of a fixed
 * set of main-screen views is printed.
 */
package com.obrino.android.dipicardslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the manifest's launcher activity, then each activity that it
 * starts, with the main looper running; prints what the screen then shows. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity; a null intent here would skip
        // the loop entirely.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume with the intent it was
            // launched with.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Three seconds is longer than the splash's 2000 ms delay, so its posted Runnable has
            // already run by the time the next started activity is read.
            App.wait(3000);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getClass().getSimpleName());
        // The dialog counts only while it is showing; one that was shown earlier and then
        // dismissed falls through to the text views.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            System.out.println(shown.getTitle() + "\n" + shown.getMessage());
        } else {
            // These ids are the title, player and game text views that MenuTest reads on JGlavna;
            // each must resolve to a TextView in the last activity's layout.
            for (int id : new int[] {R.id.mainApplicationTitleTV_ID, R.id.TextView05, R.id.TextView06,
                    R.id.TextView07, R.id.TextView08, R.id.TextView01, R.id.TextView02, R.id.TextView03,
                    R.id.TextView04, R.id.GameTextView}) {
                System.out.println(((TextView) activity.findViewById(id)).getText());
            }
        }
    }
}
