/*
 * Plays tricks, sets and whole games through the real screen and timers. Piles are rigged with
 * App.put and App.lastTrick to reach exact cases. The cases are trick judging by hand points and
 * ties, set settlement and money, game end at the winning post with a level rise, the computer's
 * card choice per level, dealing per mode, the deck's contents and pile ids, and the money rules
 * between sets. The waits are sized to pass the play loop's and computer's delays: 2200 ms after a
 * card, 1200 ms in settle.
 */
package com.obrino.android.dipicardslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aTrickGoesFaceDownThenToTheHigherHand() {
        JGlavna main = App.start().get();
        JGame g = main.game;
        // The dealt hand goes back to the undealt pile with played reset, and four kings replace
        // it. Player 1's two cards then total 26, above the computer's best of 12 + 12 = 24.
        while (!g.p1.hand.isEmpty()) {
            JCard card = (JCard) g.p1.hand.remove(0);
            card.played = 0;
            g.p1.cards.add(card);
        }
        App.put(g, g.p1.hand, 13, 13, 13, 13);
        App.wait(0);
        Gallery gallery = main.findViewById(R.id.cards1);
        View ok = main.findViewById(R.id.but1);
        // OK stays hidden until a card in the gallery is selected.
        assertEquals(View.INVISIBLE, ok.getVisibility());

        for (int card = 0; card < 2; card++) {
            gallery.performItemClick(null, 0, 0);
            LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
            assertEquals("Hand Points: 13", ((TextView) toast.getChildAt(1)).getText().toString());
            // Selecting a king shows a toast with its hand points (13) and game points (1).
            assertEquals("Game Points: 1", ((TextView) toast.getChildAt(2)).getText().toString());
            assertEquals(View.VISIBLE, ok.getVisibility());
            JCard king = (JCard) g.p1.hand.get(0);
            ok.performClick();
            // The second click must add nothing: the deck grows by exactly one card per trick.
            ok.performClick();
            assertEquals(card + 1, g.p1.deck.size());
            assertSame(king, g.p1.deck.get(card));
            // A card just played lies face down, visible 0.
            assertEquals(0, king.visible);
            App.wait(2200);
            assertTrue(gallery.getHeight() > 0);
            ViewGroup table = main.findViewById(R.id.lin_lay);
            // Only after the first card are both table rows checked to be laid out inside the
            // table.
            for (int row = 0; card == 0 && row < 2; row++) {
                View played = table.getChildAt(row);
                assertTrue(played.getHeight() > 0 && played.getBottom() <= table.getHeight());
            }
        }
        assertTrue(g.HandWonDialog.isShowing());
        // Two kings give 26 hand points and 2 game points.
        assertEquals("Player 1 hand pt: 26; game pt: 2", App.text(g.HandWonDialog, R.id.HandWonP1TextV));
        ViewGroup p1Row = g.HandWonDialog.findViewById(R.id.HandWonLayout2);
        assertEquals(2, ((ViewGroup) ((ViewGroup) p1Row.getChildAt(0)).getChildAt(0)).getChildCount());
        assertEquals("Player 1 won " + g.p1.taken.GamePoints() + " game points",
                App.text(g.HandWonDialog, R.id.HandWonWinnerTextV));
        assertEquals(4, g.p1.taken.size());
        // After the trick is judged, both played pairs go to player 1's taken pile and both hands
        // are refilled to five.
        assertEquals(0, g.p2.taken.size() + g.p1.deck.size() + g.p2.deck.size());
        assertEquals(5, g.p1.hand.size());
        assertEquals(5, g.p2.hand.size());
    }

    @Test
    public void aTrickGoesToTheHigherHandPointsAndStaysOnATie() {
        JGame g = App.start().get().game;
        App.put(g, g.p1.deck, 12, 3);
        App.put(g, g.p2.deck, 13, 4);
        // Hand points are 12 + 3 = 15 against 13 + 4 = 17, so the computer takes all four cards,
        // worth 3 game points.
        App.settle(g);
        assertTrue(g.HandWonDialog.isShowing());
        assertEquals("Android won 3 game points", App.text(g.HandWonDialog, R.id.HandWonWinnerTextV));
        assertEquals(4, g.p2.taken.size());
        App.handWonOk(g);

        App.put(g, g.p1.deck, 11, 2);
        App.put(g, g.p2.deck, 10, 3);
        // Hand points are 11 + 2 = 13 against 10 + 3 = 13, a tie. No dialog appears, both pairs
        // stay on the table, the sits reset to 0 and nothing is taken.
        App.settle(g);
        assertFalse(g.HandWonDialog.isShowing());
        assertEquals(2, g.p1.deck.size());
        assertEquals(2, g.p2.deck.size());
        assertEquals(0, g.p1.sit + g.p2.sit + g.p1.taken.size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aSetPlayedOutIsSettledAndItsOkDealsTheNext() {
        JGlavna main = App.start().get();
        JGame g = main.game;
        // playSet keeps playing the first card and confirming won tricks until another dialog
        // shows, here the set's end.
        Dialog set = App.playSet(main);
        assertSame(g.SetWonDialog, set);
        assertTrue(main.findViewById(R.id.cards1).getHeight() > 0);
        int pt1 = g.p1.taken.GamePoints();
        int pt2 = g.p2.taken.GamePoints();
        // All 52 cards and the deck's 36 game points are shared out, and each total equals that
        // set's points.
        assertEquals(36, pt1 + pt2);
        assertEquals(52, g.p1.taken.size() + g.p2.taken.size());
        assertEquals(pt1, g.p1.TotalPoints);
        assertEquals(pt2, g.p2.TotalPoints);
        assertEquals("Player 1 Game pt: " + pt1, App.text(set, R.id.SetWonP1TextV));
        assertEquals("Android Game pt: " + pt2, App.text(set, R.id.SetWonP2TextV));
        LinearLayout taken = set.findViewById(R.id.SetWonLayout);
        assertEquals("Cards taken by Player 1: " + g.p1.taken.size(),
                ((TextView) taken.getChildAt(2)).getText().toString());
        // Each player pays half the 50 bet and gets back a share in proportion to game points.
        // With pt1 = 20, 500 + 50*20/36 - 25 = 502.78.
        assertEquals(500 + 50f * pt1 / 36 - 25, g.p1.money, 0.01);
        assertEquals(500 + 50f * pt2 / 36 - 25, g.p2.money, 0.01);

        set.findViewById(R.id.SetWonButton).performClick();
        App.wait(0);
        assertEquals(1, g.setNumber);
        assertEquals(5, g.p1.hand.size());
        // The set's OK deals again: five cards to each hand leaves 42 undealt, 21 in each player's
        // pile.
        assertEquals(21, g.p2.cards.size());
        assertEquals(0, g.p1.taken.size() + g.p2.taken.size());
    }

    @Test
    public void playedOnPastALowPostTheGameIsWonAndExitCloses() {
        JGlavna main = App.start().get();
        // Mode 0 with post 30 and bet 50. Sets are played until a dialog other than the set's end
        // shows, at most ten sets.
        App.options(main, 0, 0, 50);
        Dialog shown = App.playSet(main);
        for (int set = 0; set < 10 && shown == main.game.SetWonDialog; set++) {
            shown.findViewById(R.id.SetWonButton).performClick();
            App.wait(0);
            shown = App.playSet(main);
        }
        JGame g = main.game;
        assertTrue(Math.max(g.p1.TotalPoints, g.p2.TotalPoints) >= 30);
        // Exactly one game is recorded, as a win for one side and a loss for the other.
        assertEquals(1, g.p1.won + g.p1.lost);
        assertEquals(g.p1.won, g.p2.lost);
        shown.findViewById(R.id.GameWonExitButton).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theGameEndsAtThePostOnlyWithTotalsApart() {
        JGlavna main = App.start().get();
        JGame g = main.game;
        App.lastTrick(g, g.p1);
        assertEquals("Player 1 has won 25.00$", App.text(g.SetWonDialog, R.id.SetWonWinnerTextV));
        // Player 1 takes all 36 points with a bet of 50, giving 500 + 50 - 25 = 525 against 500 +
        // 0 - 25 = 475.
        assertEquals("525.00$ 475.00$", g.p1.getMoney() + " " + g.p2.getMoney());
        g.SetWonDialog.findViewById(R.id.SetWonButton).performClick();

        // 70 + 36 = 106 passes the default post of 100 while the computer stays at 0, so player 1
        // wins the game. gameLevel and the computer's level rise to 1, and the level spinner gains
        // an entry.
        g.p1.TotalPoints = 70;
        App.lastTrick(g, g.p1);
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals("Player 1 has won the game! You can now play against stronger opponents.",
                App.text(won, R.id.GameWonWinnerTextV));
        assertEquals(2, g.p1.won + g.p2.lost);
        assertEquals(1, g.gameLevel);
        assertEquals(1, g.p2.level);
        App.menu(main, R.id.options);
        assertEquals(2, ((Spinner) g.optionsDialog.findViewById(R.id.Spinner01)).getCount());
        g.optionsDialog.findViewById(R.id.OptionsCancelButton).performClick();
        won.findViewById(R.id.GameWonOkButton).performClick();
        App.wait(0);
        // The game-won OK resets both totals and deals a new hand.
        assertEquals(0, g.p1.TotalPoints + g.p2.TotalPoints);
        assertEquals(5, g.p1.hand.size());

        // The computer reaching 106 wins the game but leaves gameLevel at 1.
        g.p2.TotalPoints = 70;
        App.lastTrick(g, g.p2);
        won = ShadowDialog.getLatestDialog();
        assertEquals("Android has won the game!", App.text(won, R.id.GameWonWinnerTextV));
        assertEquals(2, g.p1.lost + g.p2.won);
        assertEquals(1, g.gameLevel);
        won.findViewById(R.id.GameWonOkButton).performClick();

        // Both totals reach 100, so the post is met but the score is tied. The set ends with an
        // "Even score" alert and no game is won.
        g.p1.TotalPoints = 64;
        g.p2.TotalPoints = 100;
        App.lastTrick(g, g.p1);
        assertTrue(g.SetWonDialog.isShowing());
        assertEquals("Even score",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theComputerAnswersAtEveryLevelAndPlayGoesOn() {
        JGlavna main = App.start().get();
        JGame g = main.game;
        for (int level = 0; level <= 6; level++) {
            // Each level from 0 to 6 must answer two cards, leaving both decks equal and both sits
            // back at 0.
            g.p2.level = level;
            for (int card = 0; card < 2; card++) {
                App.play(main, 0);
                App.wait(2200);
                assertEquals(g.p1.deck.size(), g.p2.deck.size());
                assertEquals(0, g.p1.sit + g.p2.sit);
            }
            App.handWonOk(g);
        }
        assertTrue(g.p1.taken.size() + g.p2.taken.size() > 0);
    }

    @Test
    public void eachLevelRuleChoosesItsCardFromABuiltHand() {
        JGame g = App.start().get().game;
        JHand hand = new JHand(99, g, 2);
        // Each pair is rank and game value at positions 0 to 4. Only positions 1 and 2 carry no
        // game points.
        for (int[] card : new int[][] {{1, 3}, {4, 0}, {7, 0}, {12, 1}, {13, 1}}) {
            JCard c = new JCard();
            c.handValue = card[0];
            c.gameValue = card[1];
            hand.add(c);
        }
        for (int i = 0; i < 40; i++) {
            int any = hand.getRandomPosition();
            assertTrue(any >= 0 && any < 5);
            int middle = hand.getRandomMiddlePosition();
            // Over 40 draws, the middle pick stays in 1..2, the level-2 pick in 2..3, and the
            // no-point pick in 1..2.
            assertTrue(middle == 1 || middle == 2);
            int high = hand.getLevel2Position();
            assertTrue(high == 2 || high == 3);
            int noPoint = hand.getRandomNoPoint();
            assertTrue(noPoint == 1 || noPoint == 2);
        }
        // An argument of 5 gives position 2 (rank 7); an argument of 13 gives position 4 (the
        // king).
        assertEquals(2, hand.returnHighestFromHandPosition(5));
        assertEquals(4, hand.returnHighestFromHandPosition(13));
        // The result is position 1, rank 4, not position 0's rank 1, which carries 3 game points.
        assertEquals(1, hand.getAbsLowestPosition());
        assertEquals(2, hand.getJustHigherPosition(6));
        // Above 6 the answer is position 2 (rank 7). With nothing above 13 the answer is position
        // 1.
        assertEquals(1, hand.getJustHigherPosition(13));
        // clone stamps every card with the hand's id, the 99 passed to the constructor.
        hand.clone();
        for (Object card : hand) {
            assertEquals(99, ((JCard) card).handID);
        }
        hand.remove(4);
        hand.remove(3);
        // With three cards left, the high pick must stay within positions 0..2.
        for (int i = 0; i < 40; i++) {
            assertTrue(hand.getRandomHighPosition() < 3);
        }
    }

    @Test
    public void eachModeDealsItsOwnWay() {
        JGlavna main = App.start().get();
        String[] names = {"Arcade", "Semi Pro", "Pro"};
        int[] hands = {5, 5, 26};
        for (int mode = 0; mode < 3; mode++) {
            // Post position 3 is 100 and the bet is 50. Modes 0, 1 and 2 deal 5, 5 and 26 cards.
            App.options(main, mode, 3, 50);
            JGame g = main.game;
            assertEquals("Game Mode: " + names[mode] + " || Winning post: 100",
                    App.text(main, R.id.mainApplicationTitleTV_ID));
            assertEquals(hands[mode], g.p1.hand.size());
            boolean alternate = true;
            boolean inOrder = true;
            int previous = 0;
            for (JHand pile : new JHand[] {g.p1.cards, g.p1.hand}) {
                for (Object card : pile) {
                    int id = ((JCard) card).frontId;
                    alternate &= (id - R.drawable.c01) % 2 == 0;
                    // Order is checked only along p1.cards, since cards in the hand always pass.
                    inOrder &= pile == g.p1.hand || id > previous;
                    previous = id;
                }
            }
            // From mode 1 on, player 1 holds every other card counted from c01. Only mode 2 leaves
            // its undealt pile in ascending order.
            assertEquals(mode != 0, alternate);
            assertEquals(mode == 2, inOrder);
        }
    }

    @Test
    public void theDeckHoldsThirtySixGamePointsAndEachPileItsOwnId() {
        JGame g = App.start().get().game;
        JMazzo deck = new JMazzo(g);
        assertEquals(52, deck.cards.size());
        assertEquals(36, deck.getAllGamePoints());
        // Fields run c0 to c51 while the last face is drawable c52, one higher.
        assertEquals("c0 c51", deck.cards.get(0).field + " " + deck.cards.get(51).field);
        assertEquals(R.drawable.c52, deck.cards.get(51).frontId);
        int[] ids = {g.p1.cards.sqlID, g.p1.deck.sqlID, g.p1.hand.sqlID, g.p1.taken.sqlID,
            g.p2.cards.sqlID, g.p2.deck.sqlID, g.p2.hand.sqlID, g.p2.taken.sqlID};
        // Player 1's four piles use ids 9 to 12 and player 2's use 17 to 20.
        assertEquals("[9, 10, 11, 12, 17, 18, 19, 20]", java.util.Arrays.toString(ids));
    }

    @Test
    public void moneyRulesLowerTheBetRefillTheBankAndStopTheBankrupt() {
        JGame g = App.start().get().game;
        App.lastTrick(g, g.p1);
        g.p1.money = 30;
        g.p2.money = 0;
        // Player 1's 30 cannot cover the 50 bet, so the bet is lowered to 30. The computer's 0 is
        // refilled to 500, and each case gets its own warning alert.
        g.SetWonDialog.findViewById(R.id.SetWonButton).performClick();
        App.wait(0);
        assertEquals(500f, g.p2.money, 0);
        assertEquals(30f, g.puntata, 0);
        assertEquals(5, g.p1.hand.size());
        String warnings = "";
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog) {
                warnings += org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage() + "|";
            }
        }
        assertTrue(warnings.contains("You broke the bank!"));
        assertTrue(warnings.contains("The bet amount is greater than what you own"));

        App.lastTrick(g, g.p2);
        // Losing with a bet of 30 costs half of it: 30 + 0 - 15 = 15.
        assertEquals(15f, g.p1.money, 0.01);
        g.p1.money = 0;
        g.SetWonDialog.findViewById(R.id.SetWonButton).performClick();
        App.wait(0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With player 1 at 0, the next set is not dealt: an alert shows and player 1 gets no
        // cards.
        assertEquals(0, g.p1.hand.size() + g.p1.cards.size());
    }
}
