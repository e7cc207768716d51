/*
 * Checks Licence, the first screen. Refusing or cancelling the EULA closes the app without
 * starting anything. Once the EULA is accepted, a later launch goes straight to JSplash without
 * asking again. A subclass that reports the full edition runs the licence check, gets an
 * access-denied alert and is sent to the market. A cached key is accepted only when its second
 * stored entry matches it.
 */
package com.obrino.android.dipicardslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /** The same activity under the full edition's rules. */
    public static class FullLicence extends Licence {
        @Override
        public boolean isFreeVersion() {
            // Returning false switches Licence onto the full-edition path: the licence check, the
            // cached-key test and the market redirect.
            return false;
        }
    }

    @Test
    public void eulaRefusedOrCancelledClosesAndOnceAcceptedIsNotAskedAgain() {
        Licence refused = Robolectric.buildActivity(Licence.class).setup().get();
        // The negative button both finishes the activity and starts nothing, so the app simply
        // closes.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        Licence cancelled = Robolectric.buildActivity(Licence.class).setup().get();
        // Back on the dialog counts as a cancel; wait(0) then runs the main-looper work that the
        // cancel queued.
        ShadowDialog.getLatestDialog().onBackPressed();
        App.wait(0);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // App.start accepts the EULA on a Licence of its own; the acceptance must outlast that
        // instance for the next one to skip the prompt.
        App.start();
        Dialog eula = ShadowDialog.getLatestDialog();
        Licence again = Robolectric.buildActivity(Licence.class).setup().get();
        // No new dialog was shown, so the latest dialog is still the earlier EULA object.
        assertSame(eula, ShadowDialog.getLatestDialog());
        App.next(again, JSplash.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void theFullEditionIsRefusedAndSentToTheMarket() {
        Licence full = Robolectric.buildActivity(FullLicence.class).setup().get();
        // The first dialog ever shown is the progress dialog. By the time setup returns it has
        // already been dismissed, and the access-denied alert is the latest dialog.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Checking the licence…", shadowOf(waiting).getTitle());
        assertFalse(waiting.isShowing());
        assertEquals(full.getString(R.string.access_denied),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Pressing the alert's positive button opens an ACTION_VIEW market search for the full
        // edition's package and then finishes.
        App.press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:com.obrino.android.dipicards", market.getDataString());
        assertTrue(full.isFinishing());
    }

    @Test
    public void aCachedKeyThatDoesNotMatchItsObfuscatedCopyIsRefused() {
        Licence full = Robolectric.buildActivity(FullLicence.class).setup().get();
        // Mode 0 is private access to the preferences file named by PREFERENCES_EULA, the same
        // file Licence reads.
        SharedPreferences settings = full.getSharedPreferences(Licence.PREFERENCES_EULA, 0);
        settings.edit().putString(Licence.ACCESS_KEY, "key-a")
                .putString(Licence.OBFU_ACCESS_KEY, full.obfuscator.obfuscate("key-b")).commit();
        assertFalse(full.isCachedLicense());
        // The second entry now holds key-a untransformed, which must also be refused. The second
        // entry has to be the transformed form of the same key.
        settings.edit().putString(Licence.OBFU_ACCESS_KEY, "key-a").commit();
        assertFalse(full.isCachedLicense());
    }
}
