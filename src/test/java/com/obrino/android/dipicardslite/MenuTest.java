/*
 * Drives JGlavna's menu items (options, help, new game, quit, reset) and the storage behind them.
 * Each test starts through App.start and uses App.menu and dialog buttons. It then checks the
 * screen, the JGame fields and what game_sql holds. state flattens a game into one string, so a
 * game can be compared whole before and after being saved and reloaded. Several tests check that a
 * replaced or destroyed game stops its timed loops and that the card-played receiver follows the
 * current game.
 */
package com.obrino.android.dipicardslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The same action is used to send test broadcasts and to count the receivers registered for
     * it.
     */
    static final Intent CARD_PLAYED = new Intent(JGame.CARD_PLAYED_DETECTED);

    /** Settings, players and every pile, each pile as a sorted list of its cards. */
    static String state(JGame g) {
        // The string holds mode, winning post, bet and level, then each player's name, level,
        // total points, money and four piles. For example, a fresh default game reads "0 100 50.0
        // 0 | Player 1 0 0 500.00$ | ..." with the pile lists after each player.
        String s = g.gameMode + " " + g.distancePoints + " " + g.puntata + " " + g.gameLevel;
        for (JPlayer p : new JPlayer[] {g.p1, g.p2}) {
            s += " | " + p.name + " " + p.level + " " + p.TotalPoints + " " + p.getMoney();
            for (JHand pile : new JHand[] {p.cards, p.hand, p.deck, p.taken}) {
                List<Integer> cards = new ArrayList<Integer>();
                for (Object card : pile) {
                    cards.add(((JCard) card).frontId);
                }
                // Sorting the frontIds makes the string depend only on which cards a pile holds,
                // not on their order in it.
                Collections.sort(cards);
                s += " " + cards;
            }
        }
        return s;
    }

    @Test
    public void optionsOkStartsANewGameWithThemAndCancelChangesNothing() {
        JGlavna main = App.start().get();
        JGame g = main.game;
        App.menu(main, R.id.options);
        Dialog options = g.optionsDialog;
        assertTrue(options.isShowing());
        // Spinner01 has one entry at the start; PlayTest sees it grow to two once gameLevel
        // reaches 1.
        assertEquals(1, ((Spinner) options.findViewById(R.id.Spinner01)).getCount());
        assertEquals(3, ((Spinner) options.findViewById(R.id.Spinner02)).getCount());
        Spinner post = options.findViewById(R.id.WPSpinner);
        assertEquals("30 50 80 100", post.getItemAtPosition(0) + " " + post.getItemAtPosition(1) + " "
                + post.getItemAtPosition(2) + " " + post.getItemAtPosition(3));
        assertEquals(500, ((SeekBar) options.findViewById(R.id.SeekBar01)).getMax());
        ((EditText) options.findViewById(R.id.Player_name_EditText)).setText("Ann");
        // Mode 1 is "Semi Pro", post position 1 is 50 and the bet is 120. Pressing OK must apply
        // all three, plus the edited name, to the screen and to game_sql.
        App.options(main, 1, 1, 120);
        assertFalse(options.isShowing());
        assertEquals("Game Mode: Semi Pro || Winning post: 50", App.text(main, R.id.mainApplicationTitleTV_ID));
        assertEquals("Ann", App.text(main, R.id.TextView05));
        assertTrue(App.text(main, R.id.GameTextView).contains("Bet: 120.0$"));
        assertEquals(50, g.game_sql.getDistancePoints());
        assertEquals(1, g.game_sql.getGameMode());
        assertEquals("Ann", g.game_sql.getPlayer(1));

        App.menu(main, R.id.options);
        ((EditText) options.findViewById(R.id.Player_name_EditText)).setText("Bob");
        post.setSelection(3);
        // Cancel must drop both the typed name and the post moved to 100, keeping "Ann" and 50.
        options.findViewById(R.id.OptionsCancelButton).performClick();
        assertFalse(options.isShowing());
        assertEquals("Ann 50", g.p1.name + " " + g.distancePoints);
    }

    @Test
    public void helpShowsTheVersionAndItsPageAndItsButtonSavesAndCloses() throws Exception {
        JGlavna main = App.start().get();
        JGame g = main.game;
        App.menu(main, R.id.help);
        assertTrue(g.helpDialog.isShowing());
        assertEquals("DiPiCards 1.0", App.text(g.helpDialog, R.id.HelpDialogTextView));
        WebView page = g.helpDialog.findViewById(R.id.helpDialogTextView);
        assertEquals("file:///android_asset/main.html", shadowOf(page).getLastLoadedUrl());
        // open throws if the asset the help page loads is not packaged, which makes the URL check
        // meaningful.
        main.getAssets().open("main.html").close();
        // The field is set directly, with no options dialog, so only the help button's click can
        // be what writes 80 to game_sql.
        g.distancePoints = 80;
        g.helpDialog.findViewById(R.id.helpButton).performClick();
        assertFalse(g.helpDialog.isShowing());
        assertEquals(80, g.game_sql.getDistancePoints());
    }

    @Test
    public void newGameOnceConfirmedDealsAfreshWithTotalsAtZero() {
        JGlavna main = App.start().get();
        JGame old = main.game;
        // With player 1 winning every card, the set gives all 36 game points, so TotalPoints is 36
        // before the new-game prompt.
        App.lastTrick(old, old.p1);
        old.SetWonDialog.findViewById(R.id.SetWonButton).performClick();
        App.menu(main, R.id.new_game);
        // Declining leaves the very same JGame in place, its totals untouched.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        assertSame(old, main.game);
        assertEquals(36, old.p1.TotalPoints);

        App.menu(main, R.id.new_game);
        // Confirming replaces main.game with a new JGame. That game has zero totals and a freshly
        // dealt five-card hand, and the gallery's adapter shows p1.hand.
        App.press(DialogInterface.BUTTON_POSITIVE);
        JGame g = main.game;
        assertNotSame(old, g);
        assertEquals(0, g.p1.TotalPoints + g.p2.TotalPoints);
        assertEquals("Game points: 0", App.text(main, R.id.TextView06));
        Gallery gallery = main.findViewById(R.id.cards1);
        assertEquals(5, gallery.getAdapter().getCount());
        assertSame(g.p1.hand.get(0), ((JHand.ImageAdapter) gallery.getAdapter()).getCard(0));
        // The replaced game's poller and play loop must be dead, not merely unreferenced.
        assertTheLoopsHaveStopped(old);
    }

    @Test
    public void quitOnceConfirmedFinishesAndTheGameIsSavedOnDestroy() {
        ActivityController<JGlavna> controller = App.start();
        JGlavna main = controller.get();
        main.game.p1.name = "Zed";
        App.menu(main, R.id.quit);
        // Confirming quit only finishes the activity; the save happens later, when the controller
        // destroys it.
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // The name set on the live player must reach the database through the destroy-time save.
        assertEquals("Zed", main.game.game_sql.getPlayer(1));
        assertTheLoopsHaveStopped(main.game);
    }

    /** Neither the computer's poller nor the play loop answers a played card any more. */
    static void assertTheLoopsHaveStopped(JGame g) {
        // Setting p1.sit marks a played card. A running computer poller would answer by setting
        // p2.sit within these 3000 ms.
        g.p1.sit = 1;
        App.wait(3000);
        assertEquals(0, g.p2.sit);
        // With both sits at 1, a running play loop would judge the table and reset them to 0.
        // PlayTest shows sits back at 0 after each trick.
        g.p2.sit = 1;
        App.wait(2000);
        assertEquals(1, g.p1.sit);
    }

    @Test
    public void resetDropsAllDataAndStartsAfreshWithDefaultPlayers() {
        JGlavna main = App.start().get();
        JGame old = main.game;
        // Mode 2, post 30, bet 200. With player 2 winning all 36 points, player 1 ends at 500 +
        // 200*0/36 - 100 = 400.
        App.options(main, 2, 0, 200);
        App.lastTrick(old, old.p2);
        assertEquals(400f, old.p1.money, 0.01);
        App.menu(main, R.id.reset);
        App.press(DialogInterface.BUTTON_POSITIVE);
        JGame g = main.game;
        assertNotSame(old, g);
        assertEquals("0 100 50.0 0 | Player 1 0 0 500.00$ | Android 0 0 500.00$",
                state(g).replaceAll(" \\[[^]]*\\]", ""));
        assertEquals(5, g.p1.hand.size());
    }

    @Test
    public void aGameClosedAndStartedAgainComesBackAsItWas() {
        ActivityController<JGlavna> first = App.start();
        JGlavna main = first.get();
        ((EditText) main.game.optionsDialog.findViewById(R.id.Player_name_EditText)).setText("Ann");
        App.options(main, 1, 2, 75);
        // Equal points leave a trick's cards for one more each, which then takes them: play on
        // past a won trick until a card lies on the table.
        for (int card = 0; card < 10 && (card < 3 || main.game.p2.deck.isEmpty()); card++) {
            App.play(main, 0);
            App.wait(2200);
            App.handWonOk(main.game);
        }
        assertFalse(main.game.p2.deck.isEmpty());
        String before = state(main.game);
        // Destroying saves the game. The new JGlavna is built directly, not through Licence and
        // the splash, and must load that saved state.
        first.pause().stop().destroy();
        JGlavna again = Robolectric.buildActivity(JGlavna.class).setup().get();
        assertEquals(before, state(again.game));
        // Mode 1, post index 2 (80), bet 75 and the typed name all survive the reload.
        assertTrue(before.contains("1 80 75.0 0 | Ann"));
    }

    @Test
    public void aPlayerRowIsInsertedOnceThenUpdatedAndReadBackByColumn() {
        JGame g = App.start().get().game;
        JPlayer saved = new JPlayer(5, 1, g, g.act);
        // The apostrophe in the name must survive the SQL write and read unchanged.
        saved.name = "O'Brien";
        saved.level = 3;
        saved.TotalPoints = 42;
        saved.won = 2;
        saved.lost = 1;
        saved.savePlayer();
        saved.money = 99.25f;
        // The second save, after money changed, must update the row written by the first rather
        // than add a new one.
        saved.savePlayer();
        JPlayer loaded = new JPlayer(6, 1, g, g.act);
        loaded.loadPlayer(5);
        assertEquals("O'Brien 3 42 2 1 99.25$", loaded.name + " " + loaded.level + " " + loaded.TotalPoints
                + " " + loaded.won + " " + loaded.lost + " " + loaded.getMoney());
        JPlayer missing = new JPlayer(7, 1, g, g.act);
        // Loading an id that has no row leaves the player at its defaults: "Player 1" with
        // 500.00$.
        missing.loadPlayer(7);
        assertEquals("Player 1 500.00$", missing.name + " " + missing.getMoney());
        // db can be queried only between openDB and closeDB.
        g.game_sql.openDB();
        Cursor rows = g.game_sql.db.rawQuery("SELECT id FROM player", null);
        assertEquals(3, rows.getCount());
        rows.close();
        g.game_sql.closeDB();
    }

    @Test
    public void aCardPlayedBroadcastReachesTheCurrentGameUntilDestroy() {
        ActivityController<JGlavna> controller = App.start();
        JGlavna main = controller.get();
        main.sendBroadcast(new Intent(CARD_PLAYED).putExtra("p_type", 7));
        App.wait(0);
        // The receiver writes the broadcast's p_type extra into the title view.
        assertEquals("event received: 7", App.text(main, R.id.mainApplicationTitleTV_ID));

        App.menu(main, R.id.new_game);
        App.press(DialogInterface.BUTTON_POSITIVE);
        // After a new game there is still exactly one receiver for the action, so the replaced
        // game's receiver was unregistered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(CARD_PLAYED).size());
        main.sendBroadcast(new Intent(CARD_PLAYED).putExtra("p_type", 3));
        App.wait(0);
        assertEquals("event received: 3", App.text(main, R.id.mainApplicationTitleTV_ID));
        controller.pause().stop().destroy();
        // Destroying the activity leaves no receiver for the action at all.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(CARD_PLAYED).isEmpty());
    }
}
