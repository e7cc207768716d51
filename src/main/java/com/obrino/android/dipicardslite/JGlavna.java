/*
 * Main activity that owns the current JGame, shows a banner ad and routes menu choices. Each
 * choice that changes state (new game, reset, quit) goes through confirmDialog, which runs the
 * matching Runnable only after Ok. init replaces the game: it detaches the old game's broadcast
 * receiver and pending handler work, then creates a new JGame and registers its card-played
 * receiver. onDestroy saves and tears the same pieces down.
 */
package com.obrino.android.dipicardslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.TreeSet;

public class JGlavna extends Activity {
	
	Intent intent;
	JGame game;
	
	/**
	 * Deletes all stored game data before building a fresh game, so the new JGame starts without
	 * saved state.
	 */
	Runnable resetGame=new Runnable(){

		@Override
		public void run() {
			game.game_sql.dropAll();
			init();
		}
	};
	/**
	 * init comes first so newGame runs on the freshly built JGame rather than on the one being
	 * replaced.
	 */
	Runnable newGame=new Runnable(){

		@Override
		public void run() {
			init();
			game.newGame();
			
		}
	};
	/**
	 * finish leads to onDestroy, where the game is saved before the database closes.
	 */
	Runnable endGame=new Runnable(){

		@Override
		public void run() {
			finish();
			
		}
	};
	
	public void confirmDialog(String tit, String msg, final Runnable proc){
		 new AlertDialog.Builder(JGlavna.this)
        .setIcon(android.R.drawable.ic_dialog_alert)
         .setTitle(tit)
         .setMessage(msg)
         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {

     			// The Handler binds to the UI thread's looper here, so proc runs on that thread
     			// after the click callback returns; Cancel passes null and only closes the dialog.
     			Handler hh=new Handler();
     			hh.post(proc);
                 }
             })
         .setNegativeButton("Cancel", null)
         .show();

	}

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init and before findViewById looks up adLayoutID.
        setContentView(R.layout.glavna);
        init();


        // Create the adView
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

        // Lookup the LinearLayout that holds the ad
        LinearLayout al = (LinearLayout)findViewById(R.id.adLayoutID);

        // Add the adView to it
        al.addView(adView);

        // Initiate a generic request to load it with an ad
        AdRequest ad = new AdRequest();
       // TreeSet keeps the ad keywords sorted and free of duplicates.
       TreeSet<String> set=new TreeSet<String>();
       set.add("card");
       set.add("game");
       set.add("application");
       set.add("gioco");
       set.add("cards");
        ad.setKeywords(set);
        adView.loadAd(ad);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// true marks the item as handled; unknown ids fall through to the superclass result.
    	boolean ret=false;
        switch (item.getItemId()) {
    	case R.id.new_game:
    		confirmDialog("New Game","You are about to begin a new game!",newGame);
    		ret=true;
    		break;
    	case R.id.options:
    		game.optionsDialogShow();
    		ret=true;
    		break;
        case R.id.help:
            game.helpDialogShow("main.html");
            ret = true;
            break;
        case R.id.quit:
            confirmDialog("Quit","Exiting the application.\nAll data will be stored.", endGame);
            ret = true;
            break;
        case R.id.reset:
        		confirmDialog("Reset Game","You are about to reset all the game data on the phone!", resetGame);
            ret=true;
            break;
        default:
            ret=super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }    
    
	 public void init(){
				 		if(game!=null) {
				 			// Android's unregisterReceiver throws if the receiver is not
				 			// registered, so this runs only when a previous init registered one.
				 			unregisterReceiver(game.PCreceiver);
				 			// The replaced game's play loop and the computer's poller stop with it.
				 			game.tHandler.removeCallbacks(game.partidaTask);
				 			game.p2.mHandler.removeCallbacksAndMessages(null);
				 		}
				 		game=new JGame(1,this);
				 		// The receiver is an inner class of JGame, so it is created from the new
				 		// game instance and handles broadcasts for that game.
				 		game.PCreceiver=game.new playedCardReceiver();
				 		registerReceiver(game.PCreceiver,new IntentFilter(JGame.CARD_PLAYED_DETECTED));
	 }

		/**
		 * The save must run before closeDB. Removing partidaTask and the computer's poller stops
		 * them from firing after the activity is gone.
		 */
		@Override
		public void onDestroy() { 
			super.onDestroy(); 
		   //This method is called when 
		   //the activity is finally finished 
		        game.saveGame();
		        // Shown with the activity context while the activity is being destroyed.
		        Toast.makeText(this, "saved", Toast.LENGTH_SHORT).show();
		        
	       	 	game.tHandler.removeCallbacks(game.partidaTask);
	       	 	game.p2.mHandler.removeCallbacksAndMessages(null);
	       	 	game.game_sql.closeDB();
	       	 	// Pairs with the registration made in the last init call.
	       	 	unregisterReceiver(game.PCreceiver);
		  
		}

}
