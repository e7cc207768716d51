/*
 * Builds and starts the Licence activity under Robolectric and checks that its EULA dialog
 * appears. It then takes the JGlavna activity that App.start() returns and checks the opening
 * table: five cards in the cards1 gallery, the game mode and winning-post title, the opponent, bet
 * and cards-left text, two credit labels and the player name.
 */
package com.obrino.android.dipicardslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void eulaAcceptedLeadsThroughSplashToADealtTable() {
        Robolectric.buildActivity(Licence.class).setup();
        // getLatestAlertDialog returns the most recently shown dialog, so this holds only while
        // the EULA is the last dialog that setup() opens.
        ShadowAlertDialog eula = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("EULA", eula.getTitle());
        // Only the opening heading is checked, so the body of the agreement can change without
        // failing the test.
        assertTrue(eula.getMessage().toString().startsWith("DiPiCards Lite - End User Licence Agreement"));

        JGlavna main = App.start().get();
        assertEquals(5, ((Gallery) main.findViewById(R.id.cards1)).getAdapter().getCount());
        assertEquals("Game Mode: Arcade || Winning post: 100", App.text(main, R.id.mainApplicationTitleTV_ID));
        assertEquals("Opponent: Android\nIntellectual level: Bacteria\nBet: 50.0$ || Cards left: 52",
                App.text(main, R.id.GameTextView));
        assertEquals("Credit: 500.00$", App.text(main, R.id.TextView08));
        assertEquals("Credit: 500.00$", App.text(main, R.id.TextView04));
        assertEquals("Player 1", App.text(main, R.id.TextView05));
    }
}
