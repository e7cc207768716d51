package com.obrino.android.dipicardslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would: from the launcher activity, through its own screens. */
class App {
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Object parent, int id) {
        TextView view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : ((Activity) parent).findViewById(id);
        return view.getText().toString();
    }

    /** The activity that from started, created with the intent it was given. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Presses a button of the newest dialog, an AlertDialog. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        wait(0);
    }

    /** Licence, its EULA accepted, then the splash, up to the main screen. */
    static ActivityController<JGlavna> start() {
        Licence licence = Robolectric.buildActivity(Licence.class).setup().get();
        press(DialogInterface.BUTTON_POSITIVE);
        JSplash splash = next(licence, JSplash.class).get();
        wait(2000);
        return next(splash, JGlavna.class);
    }

    /** Picks an item of the menu that JGlavna inflates. */
    static void menu(JGlavna main, int id) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(id));
    }

    /** Taps the card at position in the hand gallery, then OK. */
    static void play(JGlavna main, int position) {
        Gallery gallery = main.findViewById(R.id.cards1);
        gallery.performItemClick(null, position, position);
        main.findViewById(R.id.but1).performClick();
    }

    /** Takes a card of that rank out of the undealt piles or the computer's hand. */
    static JCard take(JGame g, int rank) {
        for (JHand pile : new JHand[] {g.p1.cards, g.p2.cards, g.p2.hand}) {
            for (Object card : pile) {
                if (((JCard) card).handValue == rank) {
                    pile.remove(card);
                    return (JCard) card;
                }
            }
        }
        throw new AssertionError("no card of rank " + rank);
    }

    /** Puts cards of these ranks into pile, taken as take does. */
    static void put(JGame g, JHand pile, int... ranks) {
        for (int rank : ranks) {
            pile.add(take(g, rank));
        }
    }

    /**
     * Leaves one trick to play, both cards down: the highest card for winner, the lowest for the
     * other, every other card already in winner's taken pile; then the play loop's next tick ends
     * the set.
     */
    static void lastTrick(JGame g, JPlayer winner) {
        JPlayer loser = winner == g.p1 ? g.p2 : g.p1;
        JHand rest = new JHand(new ArrayList<JCard>());
        for (JPlayer p : new JPlayer[] {g.p1, g.p2}) {
            for (JHand pile : new JHand[] {p.cards, p.hand, p.deck, p.taken}) {
                rest.addAll(pile);
                pile.clear();
            }
        }
        rest.order();
        loser.deck.add(rest.remove(0));
        winner.deck.add(rest.remove(rest.size() - 1));
        winner.taken.addAll(rest);
        settle(g);
    }

    /** Marks both players as having played, then lets the play loop's next tick judge the table. */
    static void settle(JGame g) {
        g.p1.sit = 1;
        g.p2.sit = 1;
        wait(1200);
    }

    /** Presses OK on the hand-won dialog when it shows. */
    static void handWonOk(JGame g) {
        if (g.HandWonDialog.isShowing()) {
            g.HandWonDialog.findViewById(R.id.HandWonButton).performClick();
            wait(0);
        }
    }

    /** Plays the first card, trick after trick, until a dialog other than hand-won shows. */
    static Dialog playSet(JGlavna main) {
        for (int turn = 0; turn < 100; turn++) {
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown == main.game.HandWonDialog && shown.isShowing()) {
                handWonOk(main.game);
            } else if (shown != null && shown.isShowing()) {
                return shown;
            } else {
                play(main, 0);
                wait(2200);
            }
        }
        throw new AssertionError("the set did not end");
    }

    /** Sets mode, winning post and bet in the options dialog and presses its OK. */
    static void options(JGlavna main, int mode, int post, int bet) {
        menu(main, R.id.options);
        Dialog options = main.game.optionsDialog;
        ((Spinner) options.findViewById(R.id.Spinner02)).setSelection(mode);
        ((Spinner) options.findViewById(R.id.WPSpinner)).setSelection(post);
        ((SeekBar) options.findViewById(R.id.SeekBar01)).setProgress(bet);
        options.findViewById(R.id.OptionsOkButton).performClick();
    }
}
