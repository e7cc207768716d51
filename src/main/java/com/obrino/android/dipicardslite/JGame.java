/*
 * Runs a two-player card game on one Android screen. Players and game state are loaded from a
 * SQLite database through JSql, cards are dealt from a JMazzo into each JPlayer's piles, and
 * hands, played cards and scores are drawn into views taken from the activity. partidaTask reposts
 * itself on tHandler every second and waits until both players' sit flags equal 1. It then reveals
 * the played cards and, through takeCardsTask or endOfSetTask, awards the trick, deals again or
 * settles points and credit, showing dialogs whose buttons call newSet or newGame to redeal and
 * save. The player taps a card in the gallery, which arms but1, and but1 plays that card.
 */
package com.obrino.android.dipicardslite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import java.util.Locale;

public class JGame{
	/**
	 * Bounds how many level names the options spinner offers, through getLevelArray. Rises by one
	 * when p1 wins a game against an opponent at this level, and init caps it at 5.
	 */
	public int gameLevel=0;	//livello intellettivo di giocatore 2
	/**
	 * Starts at 255 and is written to and read back from the help column of the game row.
	 */
	public int help=255;
	
	
	/**
	 * Reset to 0 by newSet and by the set-won button, and persisted with the game row.
	 */
	public int fase_di_gioco;
	/**
	 * Every task is posted on this handler. Each post is preceded by removeCallbacks on the same
	 * Runnable, so at most one copy is pending.
	 */
	Handler tHandler = new Handler();
	/**
	 * Id of the game row that saveGame updates. loadGame replaces it with the id of the newest
	 * row.
	 */
	public int sqlID;
	/**
	 * Counts finished sets. It is incremented by the set-won button and persisted.
	 */
	public int setNumber=0;
	/**
	 * Cards dealt to each hand per deal. newSet sets it to 5 in modes 0 and 1, and to the whole of
	 * p1's card pile in mode 2.
	 */
	public int handNr;
	/**
	 * Holds 52 cards, and newSet replaces it each set. For each card, field names its database
	 * column and handID names the pile that holds it.
	 */
	private JMazzo mazzo;
	public JPlayer p1;
	public JPlayer p2;
	/**
	 * Bet staked on each set. It comes from the options seek bar, and checkMoney lowers it to p1's
	 * money when p1 cannot cover it.
	 */
	public float puntata=50;
	/**
	 * Result of the last set for p1, as computed by setMoney and shown by setWonUpdate. It may be
	 * negative.
	 */
	public float vincita1=0;
	public float vincita2=0;
	/**
	 * A game ends once either player's TotalPoints reaches this value. The options dialog offers
	 * 30, 50, 80 and 100.
	 */
	public int distancePoints;
	/**
	 * 0, 1 and 2 select the Arcade, Semi Pro and Pro dealing rules in newSet.
	 */
	public int gameMode;
	public JSql game_sql;
	public JGlavna act;
	public TextView main_titleTV;
	public TextView GameTextView;
	public TextView p1_name;
	public TextView p2_name;
	public TextView level_tv;
	public LinearLayout layTitle;
	public LinearLayout layLower;
	public LinearLayout layPlayers;
	public LinearLayout layTable;
	/**
	 * deck1 shows p1's played cards and deck2 shows p2's. In the constructor deck1 is found under
	 * R.id.deck2 and deck2 under R.id.deck1.
	 */
	public LinearLayout deck1;
	public LinearLayout deck2;
	/**
	 * Gallery index of the card the player last tapped. but1 plays this card, and the gallery
	 * selection is restored to it after each redraw.
	 */
	public int cardGalleryPosition;
	AlertDialog confirmDialog;
	/**
	 * Set when the player picks a card while p1.sit is 0. but1 plays the card only while this is
	 * true, then clears it.
	 */
	boolean played=false;
	Dialog helpDialog;
	Dialog HandWonDialog;
	Dialog SetWonDialog;
	Toast toast;
	Toast toast2;
	Dialog optionsDialog;
	/**
	 * Rows of the stat1 panel. writePoints fills Tv1 to Tv4 for the opponent p2 and Tv5 to Tv8 for
	 * p1.
	 */
	public TextView Tv1;
	public TextView Tv2;
	public TextView Tv3;
	public TextView Tv4;
	public TextView Tv5;
	public TextView Tv6;
	public TextView Tv7;
	public TextView Tv8;
	public LinearLayout stat1;
	/**
	 * The order of steps matters. The database and mazzo must exist before init, because loadGame
	 * writes handIDs into mazzo's cards and loadCards sorts them into the players' piles. The
	 * dialogs are built after init because the options dialog reads p1.name and p2.level. The
	 * repeating partidaTask is posted last.
	 */
	public JGame(int game_id,JGlavna glavna){
		sqlID=game_id;
		distancePoints=100;
		puntata=50;
		setNumber=0;
		gameMode=0;
		gameLevel=0;
		help=255;
		act=glavna;
		game_sql=new JSql(act);
		game_sql.init();
		mazzo=new JMazzo(this);	
		// If any lookup or cast throws, the trace is printed and every view field after that point
		// stays null.
		try{		
			deck1=(LinearLayout)act.findViewById(R.id.deck2);
			deck2=(LinearLayout)act.findViewById(R.id.deck1);
			cardGallery=(Gallery)act.findViewById(R.id.cards1);
			but1=(Button)act.findViewById(R.id.but1);
			GameTextView=(TextView)act.findViewById(R.id.GameTextView);
			main_titleTV=(TextView)act.findViewById(R.id.mainApplicationTitleTV_ID);
			// The inflated stats panel replaces whatever BaseStatLayout held, so only one panel is
			// on screen.
			stat1=new LinearLayout(act);
	        LayoutInflater li = act.getLayoutInflater();
	        li.inflate(R.layout.stat1, stat1);
	        Tv1 = (TextView)stat1.findViewById(R.id.TextView01);
	        Tv2 = (TextView)stat1.findViewById(R.id.TextView02);
	        Tv3 = (TextView)stat1.findViewById(R.id.TextView03);
	        Tv4 = (TextView)stat1.findViewById(R.id.TextView04);
	        Tv5 = (TextView)stat1.findViewById(R.id.TextView05);
	        Tv6 = (TextView)stat1.findViewById(R.id.TextView06);
	        Tv7 = (TextView)stat1.findViewById(R.id.TextView07);
	        Tv8 = (TextView)stat1.findViewById(R.id.TextView08);
	        LinearLayout LinLay=(LinearLayout)act.findViewById(R.id.BaseStatLayout);
	        LinLay.removeAllViews();
	        LinLay.addView(stat1);
			layTable=(LinearLayout)act.findViewById(R.id.lin_lay);
		}
        catch (Exception e1) {
			e1.printStackTrace();
		}	
		
		// This toast gets no view here. The gallery's tap handler gives it a card preview before
		// each show.
		toast=new Toast(act);
		toast.setGravity(Gravity.RIGHT, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast2=Toast.makeText(act,"Premi OK!",Toast.LENGTH_SHORT);
		toast2.setGravity(Gravity.TOP, 0, 0);
		toast2.setDuration(Toast.LENGTH_SHORT);
	 
		init();
		
		handWon_dialog_init();
        setWon_dialog_init();
        helpDialogInit();
        options_dialog_init();
		try {
			tHandler.removeCallbacks(partidaTask);
			tHandler.post(partidaTask);
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * loadPlayers must run before loadGame. loadGame either calls newGame, which resets both
	 * players, or calls loadCards, which fills their piles.
	 */
	public void init() {
		loadPlayers();
		loadGame();
		// If either value exceeds 5, both are set to 5. For example, gameLevel 6 with p2.level 3
		// leaves both at 5.
		if (gameLevel>5 || p2.level>5){
			gameLevel=5;
			p2.level=5;
		}
		p1.setAdvPlayer(p2);
		p2.setAdvPlayer(p1);
        cardGallery.setAdapter(p1.getImageAdapter(act,p1.hand));
        // Opens on the middle card. A 5-card hand gives index 2.
        cardGalleryPosition = p1.hand.size()/2;
        cardGallery.setSelection(cardGalleryPosition);
        
        deck2.addView(p2.deck.getLinearView(act,1));
        deck1.addView(p1.deck.getLinearView(act,1));
        // Starts in the picking state: gallery taps are live and the play button is hidden.
        writePoints();
        activateGallery(1);
        activateButton(0);
        
    	// The switch has no cases and the method returns false, so touches on the table are not
    	// consumed.
    	layTable.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
				   }			
				return false;
				
			}
    	});
	}

	/**
	 * Must be paired with restoreAllViews. Calling restoreAllViews without first calling this adds
	 * a second copy of each played deck.
	 */
	public void removeAllViews() {
		deck1.removeAllViews();
		deck2.removeAllViews();
	}
	/**
	 * Rebuilds both played-deck views and resets the gallery to its own adapter so that it redraws
	 * the current hand. A position past the end selects the card before it: after the last card of
	 * 5 (index 4) is played, 4 cards remain and index 3 is selected.
	 */
	public void restoreAllViews(int position) {
		try {
			deck1.addView(p1.deck.getLinearView(act,1));
			deck2.addView(p2.deck.getLinearView(act,1));
	        JHand.ImageAdapter im=((JHand.ImageAdapter)cardGallery.getAdapter());
	        cardGallery.setAdapter(im);
	        if(position<im.getCount() && position>=0){
	        	cardGallery.setSelection(position);
	        }
	        else 
	        	cardGallery.setSelection(position-1);
			writePoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rewrites the title, the stats panel and the game text from current state. Every span starts
	 * at the summed lengths of the text before it and covers one value. Any exception is printed
	 * and stops the remaining updates.
	 */
	public void writePoints() {
		try {
			int [] pp1=p1.situation();
			int [] pp2=p2.situation();			
	        String GM=getGameMode(gameMode);
	        String DP=Integer.toString(distancePoints);
	        String tit="Game Mode: "+GM+" || Winning post: "+DP;
	        
	        main_titleTV.setText(tit, TextView.BufferType.SPANNABLE);
	        Spannable str1 = (Spannable) main_titleTV.getText();
	        // The mode name begins at 11, the length of "Game Mode: ". With mode "Pro" and 50
	        // points, the mode span covers 11 to 14 and the points span covers the last 2
	        // characters.
	        str1.setSpan(new ForegroundColorSpan(0xff330066),tit.length()-DP.length(),tit.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        str1.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), tit.length()-DP.length(), tit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
	        str1.setSpan(new ForegroundColorSpan(0xff330066),11,GM.length()+11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        str1.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 11, GM.length()+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			
			Tv1.setText("And. "+getLevel(p2.level));
			
			String a="Game points: ";
			String b=""+p2.TotalPoints;
			String c=a+b;
			Tv2.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp1 = (Spannable) Tv2.getText();
			sp1.setSpan(new StyleSpan(Typeface.BOLD), a.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			a="Set points: ";
			b=""+p2.taken.GamePoints();
			c=a+b;
			Tv3.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp2 = (Spannable) Tv3.getText();
			sp2.setSpan(new StyleSpan(Typeface.BOLD), a.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			a="Credit: ";
			b=""+p2.getMoney();
			c=a+b;
			Tv4.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp3 = (Spannable) Tv4.getText();
			sp3.setSpan(new StyleSpan(Typeface.BOLD), a.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			Tv5.setText(p1.name);
			
			a="Game points: ";
			b=""+p1.TotalPoints;
			c=a+b;
			Tv6.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp4 = (Spannable) Tv6.getText();
			sp4.setSpan(new StyleSpan(Typeface.BOLD), a.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			a="Set points: ";
			b=""+p1.taken.GamePoints();
			c=a+b;
			Tv7.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp5 = (Spannable) Tv7.getText();
			sp5.setSpan(new StyleSpan(Typeface.BOLD), a.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			a="Credit: ";
			b=""+p1.getMoney();
			c=a+b;
			Tv8.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp6 = (Spannable) Tv8.getText();
			sp6.setSpan(new StyleSpan(Typeface.BOLD), a.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			

			String opponent_label="Opponent: ";
			String opponent=p2.name;
			String level_label="\nIntellectual level: ";
			String level=getLevel(p2.level);
			String bet_label="\nBet: ";
			// Math.round gives an int, which is widened to float before Float.toString, so a bet
			// of 50 is shown as "50.0$".
			String bet=Float.toString(Math.round(puntata))+"$";
			String cardsleft_label=" || Cards left: ";
			// Sums the first entry of each player's situation() array and the sizes of both hands.
			String cardsleft=Integer.toString(pp1[0]+pp2[0]+p1.hand.size()+p2.hand.size());
			
			String all=opponent_label+opponent+level_label+level+bet_label+bet+
			cardsleft_label+cardsleft;
			GameTextView.setText(all, TextView.BufferType.SPANNABLE);
			Spannable str = (Spannable) GameTextView.getText();
			str.setSpan(new ForegroundColorSpan(0xffffff00),opponent_label.length(),(opponent_label.length()+opponent.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), opponent_label.length(),(opponent_label.length()+opponent.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			str.setSpan(new ForegroundColorSpan(0xffffff00),(opponent_label.length()+opponent.length()+level_label.length()),(opponent_label.length()+opponent.length()+level_label.length()+level.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), (opponent_label.length()+opponent.length()+level_label.length()),(opponent_label.length()+opponent.length()+level_label.length()+level.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			str.setSpan(new ForegroundColorSpan(0xffffff00),(opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()),(opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()+bet.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), (opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()),(opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()+bet.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			str.setSpan(new ForegroundColorSpan(0xffffff00),(opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()+bet.length()+cardsleft_label.length()),(opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()+bet.length()+cardsleft_label.length()+cardsleft.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), (opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()+bet.length()+cardsleft_label.length()),(opponent_label.length()+opponent.length()+level_label.length()+level.length()+bet_label.length()+bet.length()+cardsleft_label.length()+cardsleft.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the options dialog once. The listeners hold the local view references found here.
	 * Values are applied only when OK is pressed, and Cancel only dismisses the dialog.
	 */
	public void options_dialog_init() {
		optionsDialog=new Dialog(act);
		optionsDialog.setContentView(R.layout.options);
		optionsDialog.setTitle("Game options");
		String s=p1.name;
    	Button but=(Button)optionsDialog.findViewById(R.id.OptionsOkButton);
    	Button cancelBut=(Button)optionsDialog.findViewById(R.id.OptionsCancelButton);
    	Spinner spinGMode=(Spinner)optionsDialog.findViewById(R.id.Spinner02);
    	Spinner spinWP=(Spinner)optionsDialog.findViewById(R.id.WPSpinner);
    	TextView puntView=(TextView)optionsDialog.findViewById(R.id.TextView04);
    	SeekBar seekPunt=(SeekBar)optionsDialog.findViewById(R.id.SeekBar01);
    	EditText playerTE=(EditText)optionsDialog.findViewById(R.id.Player_name_EditText);
    	Spinner spinLevel=(Spinner)optionsDialog.findViewById(R.id.Spinner01);   	
    	// Offers only the first gameLevel+1 level names, so the spinner position equals the level
    	// number stored in p2.level.
    	String[] al=getLevelArray(gameLevel);
    	ArrayAdapter<String> aa = new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item, al);
    	aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinLevel.setAdapter(aa);
    	spinLevel.setSelection(p2.level);
    	spinLevel.setPrompt("Opponent's intellectual level: ");
    	spinLevel.setOnItemSelectedListener(new OnItemSelectedListener() {
			 
			// Moves focus to OK after a level is picked.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				but.requestFocus();
			  }
			
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
    	ArrayAdapter<String> adapterGMode = new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item);
    	for(int x=0;x<3;x++)
    		adapterGMode.add(getGameMode(x));
    	adapterGMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinGMode.setAdapter(adapterGMode);
    	spinGMode.setSelection(gameMode);
    	spinGMode.setPrompt("Game mode: ");
    	
    	ArrayAdapter <Integer> adapterWP = new ArrayAdapter<Integer>(act,android.R.layout.simple_spinner_item);
    	adapterWP.add(30);
    	adapterWP.add(50);
    	adapterWP.add(80);
    	adapterWP.add(100);
    	adapterWP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinWP.setAdapter(adapterWP);
    	// The Integer item is unboxed and compared by value. If distancePoints matches none of the
    	// four entries, the spinner stays on its first entry, 30.
    	for(int i=0;i<spinWP.getCount();i++) {
    		if((Integer)spinWP.getItemAtPosition(i)==distancePoints) {
    			spinWP.setSelection(i); break;
    		}
    	}
    	spinWP.setPrompt("Winning post:");
    			
    	
    	// The maximum is p1's money truncated to an int.
    	seekPunt.setMax((int)p1.money);
    	seekPunt.setProgress((int)puntata);
    	puntView.setText("Bet amount (drag the bar below): "+seekPunt.getProgress()+" C");
    	seekPunt.setOnSeekBarChangeListener(
    			new SeekBar.OnSeekBarChangeListener() {
    				  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    					  puntView.setText("Bet amount (drag the bar below): "+seekPunt.getProgress()+" C");   					  
    				  }
    				  public void onStartTrackingTouch(SeekBar seekBar) {
    				  }
    				  public void onStopTrackingTouch(SeekBar seekBar) {
    				  }
    			});
    	// The seek bar clamps its progress to its maximum, so this can lower the bet. With a bet
    	// of 50 and money of 30.7, the maximum is 30, the progress is 30 and puntata becomes 30.
    	puntata=seekPunt.getProgress();
  
    	playerTE.setText(s);
    	playerTE.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
			        // Enter on key down only clears focus from the name field and consumes the
			        // key. Other keys pass through.
			        if(event.getAction() == KeyEvent.ACTION_DOWN) {
			            switch(keyCode) 
			            {
			                case KeyEvent.KEYCODE_ENTER:
			                	playerTE.clearFocus();
			                    return true;
			                    default:
			                    	return false;
			            }
			        }
					return false;
			}
    		});
    	
    	// Applies the choices and then starts a new game with them. newGame already deals, saves
    	// the players and saves the game; the save calls after it write the state once more.
    	but.setOnClickListener(new OnClickListener()  {
    		public void onClick(View view) {
    			p1.name=playerTE.getText().toString();
    			p2.level=spinLevel.getSelectedItemPosition();
    			gameMode=spinGMode.getSelectedItemPosition();
    			distancePoints=(Integer)spinWP.getSelectedItem();
    			
    			puntata=seekPunt.getProgress();
    			newGame();
    			writePoints();
    			p1.savePlayer();
				p2.savePlayer();
				saveGame();

    			optionsDialog.dismiss();
		}
    	});
    	cancelBut.setOnClickListener(new OnClickListener()  {
    		public void onClick(View view) {
    			optionsDialog.dismiss();
		}
    	});
	}
	/**
	 * Money and gameLevel change after the dialog is built, so the seek bar maximum and the level
	 * list are refreshed before each show.
	 */
	public void optionsDialogShow() {
    	SeekBar seekPunt=(SeekBar)optionsDialog.findViewById(R.id.SeekBar01);
    	seekPunt.setMax((int)p1.money);
    	Spinner spinLevel=(Spinner)optionsDialog.findViewById(R.id.Spinner01);   	
    	String[] al=getLevelArray(gameLevel);
    	ArrayAdapter<String> aa = new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item, al);
    	aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinLevel.setAdapter(aa);
    	spinLevel.setSelection(p2.level);
    	optionsDialog.show();
	}
	/**
	 * Uses mojDialog so the back key cannot close the dialog. Only its button closes it, and the
	 * button then posts pripravi to redraw the table.
	 */
	public void handWon_dialog_init() {
        //Dialog for handwon
    	HandWonDialog=new mojDialog(act);
    	HandWonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HandWonDialog.setContentView(R.layout.handwon);
    	Button but=(Button)HandWonDialog.findViewById(R.id.HandWonButton);
    	but.setOnClickListener(new OnClickListener()  {
    		public void onClick(View view) {
    			HandWonDialog.dismiss();
    			tHandler.removeCallbacks(pripravi);
        		tHandler.post(pripravi);
		}
    	});
	}
	/**
	 * Reads the hand points that decide the trick and the game points that the winner collects. It
	 * must run before takeCards moves the decks. With hand points 7 against 4 and game points 2
	 * and 3, p1 is shown as winning 5 game points.
	 */
	public void handWonUpdate() {
		toast.cancel();
		toast2.cancel();
        HorizontalScrollView s1=new HorizontalScrollView(act);
        HorizontalScrollView s2=new HorizontalScrollView(act);
        
        s1.addView(p1.deck.getLinearView(act,1));
        s2.addView(p2.deck.getLinearView(act,1));
        
        LinearLayout carte1=(LinearLayout)HandWonDialog.findViewById(R.id.HandWonLayout);
        LinearLayout carte2=(LinearLayout)HandWonDialog.findViewById(R.id.HandWonLayout2);
        carte1.removeAllViews();
        carte2.removeAllViews();
        // The opponent's cards go in the upper row and p1's cards in the lower row.
        carte1.addView(s2);
        carte2.addView(s1);
                
		TextView P1tv=(TextView)HandWonDialog.findViewById(R.id.HandWonP1TextV);
		TextView P2tv=(TextView)HandWonDialog.findViewById(R.id.HandWonP2TextV);
		TextView Wintv=(TextView)HandWonDialog.findViewById(R.id.HandWonWinnerTextV);
		int pt1=p1.deck.HandPoints();
		int pt2=p2.deck.HandPoints();
		int pg1=p1.deck.GamePoints();
		int pg2=p2.deck.GamePoints();
		
		String p1name=p1.name+" hand pt: ";
		String p1hpt=""+pt1;
		String p1gamept="; game pt: ";
		String p1gpt=""+pg1;
		String p1All=p1name+p1hpt+p1gamept+p1gpt;

        P1tv.setText(p1All, TextView.BufferType.SPANNABLE);
        Spannable str1 = (Spannable) P1tv.getText();
        str1.setSpan(new ForegroundColorSpan(0xffffff00),p1All.length()-p1gpt.length(),p1All.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str1.setSpan(new StyleSpan(Typeface.BOLD), p1All.length()-p1gpt.length(),p1All.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        str1.setSpan(new ForegroundColorSpan(0xffffff00),p1name.length(),p1name.length()+p1hpt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str1.setSpan(new StyleSpan(Typeface.BOLD), p1name.length(),p1name.length()+p1hpt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        
		
		
        String p2name=p2.name+" hand pt: ";
		String p2hpt=""+pt2;
		String p2gamept="; game pt: ";
		String p2gpt=""+pg2;
		String p2All=p2name+p2hpt+p2gamept+p2gpt;
		
		P2tv.setText(p2All, TextView.BufferType.SPANNABLE);
		Spannable str2 = (Spannable) P2tv.getText();
		str2.setSpan(new ForegroundColorSpan(0xffffff00),p2All.length()-p2gpt.length(),p2All.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str2.setSpan(new StyleSpan(Typeface.BOLD), p2All.length()-p2gpt.length(),p2All.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		str2.setSpan(new ForegroundColorSpan(0xffffff00),p2name.length(),p2name.length()+p2hpt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str2.setSpan(new StyleSpan(Typeface.BOLD), p2name.length(),p2name.length()+p2hpt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		if(pt1>pt2) Wintv.setText(p1.name+" won "+(pg1+pg2)+" game points");
		else if(pt1<pt2) Wintv.setText(p2.name+" won "+(pg1+pg2)+" game points");
		else Wintv.setText("The points are even for both players - each takes his own: "+pg2);
				
		HandWonDialog.show();
	}
    /**
     * The button counts the set, deals a new one and restarts partidaTask, which endOfSetTask had
     * removed. Removing the task before posting it avoids a second loop when newSet has already
     * posted one.
     */
    public void setWon_dialog_init() {
    //Dialog for SetWon
    	SetWonDialog=new mojDialog(act);

    	SetWonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SetWonDialog.setContentView(R.layout.setwon);
    	Button but=(Button)SetWonDialog.findViewById(R.id.SetWonButton);
    	but.setOnClickListener(new OnClickListener()  {
    		public void onClick(View view) {
    			SetWonDialog.dismiss();
    			setNumber++;
		    	newSet();
		    	fase_di_gioco=0;
		    	tHandler.removeCallbacks(partidaTask);
		    	tHandler.post(partidaTask);
			}
    	});
    }
    /**
     * Disables gallery taps while the summary is shown, then lists both taken piles in sorted
     * order. The set winner is chosen by game points in the taken piles, and the winner's vincita
     * is shown with two decimals.
     */
    public void setWonUpdate() {
		toast.cancel();
		toast2.cancel();
        activateGallery(0);
    	HorizontalScrollView s1=new HorizontalScrollView(act);
        HorizontalScrollView s2=new HorizontalScrollView(act);
        LinearLayout hwLayout=(LinearLayout)SetWonDialog.findViewById(R.id.SetWonLayout);
        TextView P1tv=(TextView)SetWonDialog.findViewById(R.id.SetWonP1TextV);
		TextView P2tv=(TextView)SetWonDialog.findViewById(R.id.SetWonP2TextV);
		TextView Wintv=(TextView)SetWonDialog.findViewById(R.id.SetWonWinnerTextV);
		TextView p1tw=new TextView(act);
		p1tw.setText("Cards taken by "+p1.name+": "+p1.taken.size());
		TextView p2tw=new TextView(act);
		p2tw.setText("Cards taken by "+p2.name+": "+p2.taken.size());
		p1.taken.order();
		p2.taken.order();
		s1.addView(p1.taken.getLinearView(act,1));
        s2.addView(p2.taken.getLinearView(act,1));
        hwLayout.removeAllViews();
        hwLayout.addView(p2tw);
		hwLayout.addView(s2);
		hwLayout.addView(p1tw);
        hwLayout.addView(s1);
		int pt1=p1.taken.GamePoints();
		int pt2=p2.taken.GamePoints();
		
		String a=p1.name+" Game pt: ";	
		String b=""+pt1;
		String c=a+b;
		P1tv.setText(c, TextView.BufferType.SPANNABLE);
		Spannable sp1 = (Spannable) P1tv.getText();
		sp1.setSpan(new ForegroundColorSpan(0xffffff00),c.length()-b.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp1.setSpan(new StyleSpan(Typeface.BOLD), c.length()-b.length(),c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		a=p2.name+" Game pt: ";
		b=""+pt2;
		c=a+b;
		P2tv.setText(c, TextView.BufferType.SPANNABLE);
		Spannable sp2 = (Spannable) P2tv.getText();
		sp2.setSpan(new ForegroundColorSpan(0xffffff00),c.length()-b.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new StyleSpan(Typeface.BOLD), c.length()-b.length(),c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		if(pt1>pt2) {
			a=p1.name+" has won ";
			// Locale.US makes the decimal separator a point regardless of device locale.
			b=String.format(Locale.US, "%.2f", vincita1)+"$";
			c=a+b;
			Wintv.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp3 = (Spannable) Wintv.getText();
			sp3.setSpan(new ForegroundColorSpan(0xffffff00),a.length(),a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp3.setSpan(new StyleSpan(Typeface.BOLD), a.length(),a.length()+b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		else if(pt2>pt1) {
			a=p2.name+" has won ";
			b=String.format(Locale.US, "%.2f", vincita2)+"$";
			c=a+b;
			Wintv.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp3 = (Spannable) Wintv.getText();
			sp3.setSpan(new ForegroundColorSpan(0xffffff00),a.length(),a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp3.setSpan(new StyleSpan(Typeface.BOLD), a.length(),a.length()+b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		else {			
			a="Draw! Each player scored ";
			b=""+pt1;
			c=a+b+" points, no winners this time.";
			Wintv.setText(c, TextView.BufferType.SPANNABLE);
			Spannable sp3 = (Spannable) Wintv.getText();
			sp3.setSpan(new ForegroundColorSpan(0xffffff00),a.length(),a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp3.setSpan(new StyleSpan(Typeface.BOLD), a.length(),a.length()+b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}

		SetWonDialog.show();
    }
    /**
     * The dialog cannot be cancelled, so one of its buttons must be used. Exit resets the game,
     * clears the decks, stops the loop and finishes the activity.
     */
    public AlertDialog endOfGameDialog(JPlayer wp,JPlayer lp) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(wp.name+" has won the game!");
    	builder.setMessage(wp.name+" points: "+wp.TotalPoints
    					  +" \n"
    					  +lp.name+" points: "+lp.TotalPoints);
		builder.setCancelable(false);
		builder.setPositiveButton("New Game", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                newGame();
            }
         });
		builder.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    newGame();
			    removeAllViews();
			    tHandler.removeCallbacks(partidaTask);
			    act.finish();
			}
		});
		return builder.create();
    }
	/**
	 * A new dialog is built on each call. Both buttons start a new game, and Exit also stops the
	 * loop and closes the activity.
	 */
	public void gameWonDialog(JPlayer wp,JPlayer lp) {
		Dialog dl=new Dialog(act);
		dl.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dl.setContentView(R.layout.gamewon);
		Button OKbut=(Button)dl.findViewById(R.id.GameWonOkButton);
		Button Exitbut=(Button)dl.findViewById(R.id.GameWonExitButton);
		OKbut.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				newGame();
    			dl.dismiss();
    		}
    	});
		Exitbut.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				newGame();
    			removeAllViews();
    			dl.dismiss();
    			tHandler.removeCallbacks(partidaTask); 			
    			act.finish();
    		}
    	});
		TextView P1tv=(TextView)dl.findViewById(R.id.GameWonP1TextV);
		TextView P2tv=(TextView)dl.findViewById(R.id.GameWonP2TextV);
		TextView Gentv=(TextView)dl.findViewById(R.id.GameWonWinnerTextV);
		String a,b,c,d,e;//strings temporaneus per il TextView
		a=wp.name;
		b=" has won the game!";
		d="";
		// The note is added only when p1 wins against a level below 5. endOfSetTask calls this
		// before raising the level, so the level checked is the one just beaten.
		if(wp==p1 && p2.level<5) d=" You can now play against stronger opponents.";
		c=a+b+d;
		Gentv.setText(c,BufferType.SPANNABLE);
		Spannable sp1=(Spannable) Gentv.getText();
		sp1.setSpan(new ForegroundColorSpan(0xffffff00), 0,a.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp1.setSpan(new StyleSpan(Typeface.BOLD),0,a.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		a=wp.name+" points: ";
		b=wp.TotalPoints+"";
		c="; credit: ";
		d=wp.getMoney();
		e=a+b+c+d;
		P1tv.setText(e,BufferType.SPANNABLE);
		Spannable sp3=(Spannable) P1tv.getText();
		sp3.setSpan(new ForegroundColorSpan(0xffffff00), a.length(),a.length()+b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp3.setSpan(new StyleSpan(Typeface.BOLD),a.length(),a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The credit span runs from the end of the line back over the money text, and d holds that
		// text here.
		sp3.setSpan(new ForegroundColorSpan(0xffffff00),e.length()-d.length(),e.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp3.setSpan(new StyleSpan(Typeface.BOLD),e.length()-d.length(),e.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		a=lp.name+" points: ";
		b=lp.TotalPoints+"";
		c="; credit: ";
		d=lp.getMoney();
		e=a+b+c+d;
		P2tv.setText(e,BufferType.SPANNABLE);
		Spannable sp2=(Spannable) P2tv.getText();
		sp2.setSpan(new ForegroundColorSpan(0xffffff00), a.length(),a.length()+b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new StyleSpan(Typeface.BOLD),a.length(),a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new ForegroundColorSpan(0xffffff00),e.length()-d.length(),e.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new StyleSpan(Typeface.BOLD),e.length()-d.length(),e.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		dl.show();
    }
	public void genericDialog(String tit,String msg) {
		new AlertDialog.Builder(act)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(tit)
        .setMessage(msg)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        })
        .show();    			 
	}
	/**
	 * The help dialog is built once at full width. If the package info cannot be read, the heading
	 * keeps its layout text. Closing the dialog saves the game.
	 */
	public void helpDialogInit() {
		helpDialog=new Dialog(act,R.style.Dialog_Fullscreen);
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		helpDialog.setContentView(R.layout.help);
	    helpDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		TextView tv=(TextView)helpDialog.findViewById(R.id.HelpDialogTextView);
		try {
			tv.setText("DiPiCards "+act.getPackageManager().getPackageInfo("com.obrino.android.dipicardslite", PackageManager.GET_META_DATA).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

    	Button but=(Button)helpDialog.findViewById(R.id.helpButton);
    	but.setOnClickListener(new OnClickListener()  {
    		public void onClick(View view) {
    			saveGame();
    			helpDialog.dismiss();
    		}
    	});


	}
	public void helpDialogShow(String url) {
		WebView helpwebview=(WebView)helpDialog.findViewById(R.id.helpDialogTextView);
		// url is a path inside the app's assets folder.
		helpwebview.loadUrl("file:///android_asset/"+url);
		helpDialog.show();
	}
	public void helpDialogShow(int id) {
		String s=act.getResources().getString(id);
		WebView helpwebview=(WebView)helpDialog.findViewById(R.id.helpDialogTextView);
		// The string resource is loaded as HTML in UTF-8.
		helpwebview.loadData(s, "text/html", "utf-8");
		helpDialog.show();
	}
	public void setMainTitle(String s) {
		main_titleTV.setText(s,TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Returns the last space-separated word as a number, so "Level 3" gives 3. A last word that is
	 * not a number throws NumberFormatException.
	 */
	public int getLevel(String s) {
		String t[]=s.split(" ");
		return(Integer.parseInt(t[t.length-1]));
	}
	/**
	 * Looks the name up in the level_options array. An index at or past the array's end gives an
	 * empty string.
	 */
	public String getLevel(int i) {
		String s="";
		String a[]=act.getResources().getStringArray(R.array.level_options);
		if(i<a.length) s=a[i];
		return(s);
	}
	/**
	 * Returns the first i+1 level names. 5, any larger value and any negative value all fall to
	 * the full list of six.
	 */
	public String[] getLevelArray(int i) {
    	String[] s={"Bacteria"};
		switch(i) {
    		case 0: s=new String[]{"Bacteria"};break;
    		case 1: s=new String[]{"Bacteria","Insect"};break;
    		case 2: s=new String[]{"Bacteria","Insect","Mammal"};break;
    		case 3: s=new String[]{"Bacteria","Insect","Mammal","Ape"};break;
    		case 4: s=new String[]{"Bacteria","Insect","Mammal","Ape","Human"};break;
    		case 5: s=new String[]{"Bacteria","Insect","Mammal","Ape","Human","Genius"};break;
    		default: s=new String[]{"Bacteria","Insect","Mammal","Ape","Human","Genius"};break;
    	}
		return s;
	}
	/**
	 * Any value other than 1 or 2 gives "Arcade".
	 */
	public String getGameMode(int i) {
    	String m="Arcade";
		switch(i)
    	{
    		case 0: m="Arcade"; break;
    		case 1: m="Semi Pro"; break;
    		case 2: m="Pro"; break;
    		default: m="Arcade"; break;
    	}
    	return(m);
	}
	/**
	 * Updates the row for sqlID if one exists and inserts a new row otherwise. Each of the 52
	 * cards has its own column, named by field and holding its handID. On SQLException the
	 * database is closed. Both players are saved whether or not the SQL succeeded.
	 */
	public void saveGame() {
		try {
			game_sql.openDB();
			int i;
			String sql="SELECT * from game where id="+sqlID;
			Cursor c = game_sql.db.rawQuery(sql, null);
			i=c.getCount();
			if (i<=0) { //crea new
				sql="INSERT INTO game (level,gamemode,distancepoints,fase_di_gioco,hand_nr,set_number, puntata, help, ";
				// Column names and values are added in the same card order, so the j-th column
				// receives the j-th handID.
				for(int j=0;j<52;j++) sql+=mazzo.cards.get(j).field+",";
				sql+="modificato,creato) VALUES (";
				sql+=gameLevel+","+gameMode+","+distancePoints+","+fase_di_gioco+","+handNr+","+setNumber+","+puntata+","+help+",";
				for(int j=0;j<52;j++) sql+=mazzo.cards.get(j).handID+",";
				sql+="current_timestamp,current_timestamp)";
			} else { //aggiorna esistente
				sql="UPDATE game SET level="+gameLevel+",gamemode="+gameMode+",distancepoints="+distancePoints+",fase_di_gioco="+fase_di_gioco+",hand_nr="+handNr+",set_number="+setNumber+",puntata="+puntata+",help="+help+",";
				for(JCard jc: mazzo.cards) sql+=jc.field+"="+jc.handID+",";
				sql+="modificato=current_timestamp WHERE id="+sqlID;
			}
			game_sql.db.execSQL(sql);
			c.close();
			game_sql.closeDB();
		} catch (SQLException e)
	  	{
	  		e.printStackTrace();
	  		game_sql.closeDB();
	  	}
		p1.savePlayer();
		p2.savePlayer();
	}
	/**
	 * If checkMoney refuses, newSet changes nothing, but both players are still reset and the game
	 * is still saved.
	 */
	public void newGame() {
		p1.newGame();
		p2.newGame();
		newSet();
		saveGame();
	}
	/**
	 * Takes the row with the highest ID. If the table is empty, a new game starts instead.
	 */
	public void loadGame() {
		try {
			game_sql.openDB();
			String sql="SELECT * from game ORDER BY ID desc LIMIT 1";
			Cursor c = game_sql.db.rawQuery(sql, null);
			int i=c.getCount();
			if (i==0) {
				newGame();
			} else {
				c.moveToFirst();
				// Columns are read by position: 0 is the id, 3 to 10 are the settings, and 11 to
				// 62 hold the 52 card handIDs. Columns 1 and 2 are skipped.
				sqlID=c.getInt(0);
				gameLevel=c.getInt(3);
		    	gameMode=c.getInt(4);
		    	distancePoints=c.getInt(5);
		    	fase_di_gioco=c.getInt(6);
		    	handNr=c.getInt(7);
		    	setNumber=c.getInt(8);
		    	puntata=c.getFloat(9);
		    	help=c.getInt(10);
				for(int j=0;j<52;j++) 
			    	mazzo.cards.get(j).handID=c.getInt(j+11);
				loadCards();
			}
			c.close();	  	
			game_sql.closeDB();
		} catch (SQLException e)
	  	{
	  		e.printStackTrace();
	  		game_sql.closeDB();
	  	}
	}
	/**
	 * The first player row is loaded into p1 and the second into p2. With fewer rows, the
	 * remaining player keeps what its constructor set.
	 */
	public void loadPlayers() {
		p1=new JPlayer(1,1,this,act);
		p2=new JPlayer(2,0,this,act);
		try {
			game_sql.openDB();
			String sql="SELECT * from player";
			Cursor c = game_sql.db.rawQuery(sql, null);
			int i=c.getCount();
			if (i>0) {
				if(c.moveToNext()) {
					p1.loadPlayer(c.getInt(0));
				}
				if(c.moveToNext()) {
					p2.loadPlayer(c.getInt(0));
				}
			}
			c.close();	  	
			game_sql.closeDB();
		} catch (SQLException e)
	  	{
	  		e.printStackTrace();
	  		game_sql.closeDB();
	  	}
	}
	/**
	 * Each card goes to the first pile, in the order listed, whose sqlID equals the card's handID.
	 * A card matching no pile is left out of all of them.
	 */
	public void loadCards() {
		int id;
		p1.clearCards();
		p2.clearCards();
		for(JCard jc : mazzo.cards) {
			id=jc.handID;
			if (p1.cards.sqlID==id) p1.cards.add(jc);
			else if (p1.hand.sqlID==id) p1.hand.add(jc);
			else if (p1.deck.sqlID==id) p1.deck.add(jc);
			else if (p1.taken.sqlID==id) p1.taken.add(jc);
			else if (p2.cards.sqlID==id) p2.cards.add(jc);
			else if (p2.hand.sqlID==id) p2.hand.add(jc);
			else if (p2.deck.sqlID==id) p2.deck.add(jc);
			else if (p2.taken.sqlID==id) p2.taken.add(jc);
		}
		p1.hand.order();
		p2.hand.order();
	}
	/**
	 * Runs only when checkMoney allows it. A fresh deck is dealt under the rules of gameMode, both
	 * hands are filled and sorted, and the redraw task and the game loop are posted.
	 */
	public void newSet() {
		if(checkMoney()) {
			removeAllViews();
			fase_di_gioco=0;
			p1.newSet();
			p2.newSet();
	    	mazzo=new JMazzo(this);
	        switch(gameMode) {
	        	case 0:
	        		// Mode 0 shuffles the whole deck before dealing. Mode 1 deals the deck
	        		// unshuffled and then shuffles each player's pile.
	        		mazzo.shuffleCards();
	        		mazzo.giveCards(p1,p2);
	        		handNr=5;
	        		break;
	        	case 1:
	        		mazzo.giveCards(p1,p2);
	        		p1.cards.shuffle();
	        		p2.cards.shuffle();
	        		handNr=5;
	        		break;
	        	case 2:
	        		mazzo.giveCards(p1,p2);
	        		// Mode 2 deals without shuffling and sets handNr to p1's whole pile, so one
	        		// deal takes every card. Any other mode keeps the previous handNr.
	        		handNr=p1.cards.size();
	        		break;
	        	default:
	        	break;
	        }
	        p1.dealHands(handNr);
	        p2.dealHands(handNr);
	        p1.hand.order();
	        p2.hand.order();
	        restoreAllViews(p1.hand.size()/2);
			tHandler.removeCallbacks(pripravi);
	    	tHandler.post(pripravi);
	    	
		    tHandler.removeCallbacks(partidaTask);
		    tHandler.post(partidaTask);
		}
	}
	/**
	 * Repeats every 1000 ms until removed. Once both sit flags are 1, the played cards are
	 * revealed and redrawn.
	 */
	public Runnable partidaTask = new Runnable() {
		int d1,h1;
		Handler hh;
		public void run() {
			if(p1.sit==1 && p2.sit==1){
				flipCards();
				removeAllViews();
				restoreAllViews(cardGalleryPosition);
		    	d1=p1.deck.size();
				h1=p1.hand.size();
				// With fewer than 2 cards in p1's played deck and cards left in hand, the sit
				// flags are cleared and play continues without scoring. After one card each (d1 is
				// 1) the player picks again; at 2, takeCardsTask is scheduled.
				if(d1<2 && h1>=1) {
					p1.sit=0;
					p2.sit=0;

					activateGallery(1);					
				}
				else {
					hh=new Handler();
					// takeCardsTask runs 100 ms later, inside the 1000 ms repeat, and clears the
					// sit flags before the next check. The same trick is therefore not resolved
					// twice.
					hh.postDelayed(takeCardsTask, 100);
				}
			}
			tHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * While p1 still holds cards, the higher hand total takes both played decks. Then both players
	 * are dealt up to handNr again. With an empty hand, endOfSetTask runs instead.
	 */
	private Runnable takeCardsTask=new Runnable() {
		public void run() {
			activateButton(0);
			if(p1.hand.size()>=1){
				if(p1.deck.HandPoints()>p2.deck.HandPoints()) {
					handWonUpdate();
					p1.takeCards(p1.deck);
					p1.takeCards(p2.deck);
				}				
				else if(p1.deck.HandPoints()<p2.deck.HandPoints()) {
					handWonUpdate();
					p2.takeCards(p1.deck);
					p2.takeCards(p2.deck);
				}
				else {
					// On a tie, neither player takes the decks. The cards stay in the played decks
					// for the next comparison, and only a redraw is posted.
					Handler h=new Handler();
					h.post(pripravi);					
	        	}
				p1.sit=0;
				p2.sit=0;
				p1.dealHands(handNr);
				p2.dealHands(handNr);
			}
			else {
				Handler h=new Handler();
				h.post(endOfSetTask);
			}
		}
	};
	/**
	 * Stops the loop, runs giveToDeck for both players and scores the last trick, with each player
	 * keeping their own deck on a tie. Set points are then added to the totals and credit is
	 * settled. A game that is won returns early; otherwise the set summary is shown.
	 */
	private Runnable endOfSetTask=new Runnable() {
		public void run() {
			activateButton(0);
			tHandler.removeCallbacks(partidaTask);
			
			p1.giveToDeck();
			p2.giveToDeck();
    		if(p1.deck.HandPoints()>p2.deck.HandPoints()) {
    			handWonUpdate();
        		p1.takeCards(p1.deck);
        		p1.takeCards(p2.deck);
        	}				
        	else if(p1.deck.HandPoints()<p2.deck.HandPoints()) {
        		handWonUpdate();
        		p2.takeCards(p1.deck);
    	        p2.takeCards(p2.deck);
        	}
        	else {
        		handWonUpdate();
        		p1.takeCards(p1.deck);
        		p2.takeCards(p2.deck);
        	}
    		
    		// Entry 6 of each player's situation() is added to TotalPoints.
    		p1.TotalPoints+=p1.situation()[6];
		    p2.TotalPoints+=p2.situation()[6];
		    setMoney();	      
		    
	    	// The winner needs more points than the other player, not just the target. Equal
	    	// totals at or above the target show a notice, and the game goes on to another set.
	    	if(p1.TotalPoints>=distancePoints || p2.TotalPoints>=distancePoints){
	        	if(p1.TotalPoints>p2.TotalPoints){
	        		p1.won++;
	        		p2.lost++;
	        		HandWonDialog.dismiss();
	        		gameWonDialog(p1,p2);
	    			activateGallery(0);
	    			// The level is raised only when p1 beat the highest unlocked level. With
	    			// gameLevel 2 and p2.level 2, both become 3.
	    			if(gameLevel<6)
	    				if(p2.level==gameLevel){
	    					gameLevel++;
	    					p2.level=gameLevel;
	    				}
	    			// Returning skips the set summary. The loop stays stopped until a dialog
	    			// button starts a new game, which posts the loop again through newSet.
	    			return;
	        	}	
		        else if(p1.TotalPoints!=p2.TotalPoints){
		        	p2.won++;
		        	p1.lost++;
		        	HandWonDialog.dismiss();
	        		gameWonDialog(p2,p1);
		        	removeAllViews();
		        	activateGallery(0);
		        	return;
	        	}
	        	else genericDialog("Even score","Play one more set to find out who is the winner!");
	        }
	        HandWonDialog.dismiss();
	        removeAllViews();
	        setWonUpdate();
	        restoreAllViews(cardGalleryPosition);	        	
	        activateGallery(1);
		}
	};
	/**
	 * Redraws the table and reopens gallery taps for the next pick.
	 */
	private Runnable pripravi=new Runnable() {
		public void run() {
			removeAllViews();				
			activateGallery(1);
			restoreAllViews(cardGalleryPosition);
		}
	};
 
	
	public void debug(String s) {
		main_titleTV.setText(s);
	}
    /**
     * Declared here but assigned in the constructor, before init uses them.
     */
    public Gallery cardGallery;
    public Button but1;
	/**
	 * Points still held in either player's cards, hand and played deck are split equally and added
	 * to each player's taken points. Each player gets that share of the total times the bet, minus
	 * half the bet. With a total of 60, a bet of 50 and taken points of 40 and 20, p1 gets +8.33
	 * and p2 gets -8.33.
	 */
	public void setMoney() {
    	int manca1=(p1.deck.GamePoints()+p1.hand.GamePoints()+p1.cards.GamePoints());
    	int manca2=(p2.deck.GamePoints()+p2.hand.GamePoints()+p2.cards.GamePoints());
    	// Divided as a float, so an odd total keeps its half point: 11 left over gives 5.5.
    	float manca=(manca1+manca2)/2f;
    	float tp=mazzo.getAllGamePoints();
    	float p1p=p1.taken.GamePoints()+manca;
    	float p2p=p2.taken.GamePoints()+manca;
    	float vin1=puntata/tp*p1p;
    	float vin2=puntata/tp*p2p;
    	vincita1=vin1-puntata/2;
    	vincita2=vin2-puntata/2;
    	p1.money+=vincita1;
    	p2.money+=vincita2;
    	p1.savePlayer();
		p2.savePlayer();
    }
	/**
	 * Sets visible to 1 on every card in both played decks before they are redrawn.
	 */
	public void flipCards() {
		for(Object jc:p1.deck)
			((JCard)jc).visible=1;
		for(Object jc:p2.deck)
			((JCard)jc).visible=1;
	}
	/**
	 * Mode 0 removes the tap listener. Mode 1 installs a listener that previews the tapped card in
	 * a toast, remembers its position and shows the play button. Other values change nothing.
	 */
	public void activateGallery(int mode) {
		switch(mode) {
			case 0:
				cardGallery.setOnItemClickListener(null);
				break;
			case 1:
				cardGallery.setOnItemClickListener(new OnItemClickListener(){
					public void onItemClick(AdapterView parent, View v, int position, long id)
					{	
						removeAllViews();
						LinearLayout lv=new LinearLayout(act);
				        lv.setOrientation(LinearLayout.VERTICAL);
				        lv.setBackgroundColor(0xff6622ff);
				        lv.setMinimumWidth(120);
				        lv.setGravity(Gravity.CENTER_HORIZONTAL);
				        lv.setPadding(3,6,3,3);

				        if(position<p1.hand.size() && position>=0){
							JCard jc=(JCard)p1.hand.get(position);
							TextView t1=new TextView(act);
							TextView t2=new TextView(act);
	
							String a="Hand Points: ";
							String b=""+jc.handValue;
							String c=a+b;
							t1.setText(c, TextView.BufferType.SPANNABLE);
							Spannable sp1 = (Spannable) t1.getText();
							sp1.setSpan(new ForegroundColorSpan(0xffffff00),c.length()-b.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp1.setSpan(new StyleSpan(Typeface.BOLD), c.length()-b.length(),c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
							
							a="Game Points: ";
							b=""+jc.gameValue;
							c=a+b;
							t2.setText(c, TextView.BufferType.SPANNABLE);
							Spannable sp2 = (Spannable) t2.getText();
							sp2.setSpan(new ForegroundColorSpan(0xffffff00),c.length()-b.length(),c.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp2.setSpan(new StyleSpan(Typeface.BOLD), c.length()-b.length(),c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
									
							lv.addView(jc.getView(0));
							lv.addView(t1);
							lv.addView(t2);
							toast.setView(lv);
							toast.show();
							
							cardGalleryPosition=position;
							// A pick counts as a play only while p1 has not yet acted. Otherwise a
							// short wait message is shown, and the button stays inert because
							// played is false.
							if(p1.sit==0) played=true;
							else Toast.makeText(act,"Awaiting for action",Toast.LENGTH_SHORT).show();
							restoreAllViews(position);
							activateButton(1);
						}
				}});
			break;
		}
	}
	/**
	 * Mode 0 hides the button and removes its listener. Mode 1 shows it and plays the remembered
	 * card when played is set.
	 */
	public void activateButton(int mode) {
		switch(mode) {
		case 0:
			but1.setVisibility(Button.INVISIBLE);
			but1.setOnClickListener(null);
			break;
		case 1:
			but1.setVisibility(Button.VISIBLE);
			but1.setOnClickListener(new OnClickListener(){
	    		public void onClick(View v) {
	    			toast.cancel();
	    			toast2.cancel();
	    			if(played) {
		    			removeAllViews();
		    			// Plays p1's card at the remembered gallery index. Taps and the button
		    			// then stay disabled until partidaTask or pripravi reopens the gallery.
		    			p1.playCard(0,cardGalleryPosition,0);
		    			restoreAllViews(cardGalleryPosition);
		    			played=false;
		    			activateGallery(0);
		    			activateButton(0);
	    			}
				}
	    	});
			break;
		}
	}
	/**
	 * Refills the opponent's credit to 500 whenever it is at or below 0. Returns true only when p1
	 * has credit left, first lowering the bet to p1's money if needed: money 30 with a bet of 50
	 * makes the bet 30.
	 */
	public boolean checkMoney() {
		if(p2.money<=0) {
			p2.money=500;
			genericDialog("Warning!","You broke the bank! We're on the way to get more funds...");
		}
		if(p1.money>0) {
			if(p1.money<puntata) {
				genericDialog("Warning!","The bet amount is greater than what you own;\nit will be downsized accordingly");
				puntata=p1.money;
			}
			return(true);
		} else {
			genericDialog("Warning!","You are bankrupt! You can't play anymore\nuntil you start from scratch by resetting the application (menu option)!");
		}
		return(false);
	}
	/**
	 * onBackPressed does nothing, so the back key cannot dismiss these dialogs.
	 */
	public class mojDialog extends Dialog {
		public mojDialog(Context context) {
			super(context);
		}
		public void onBackPressed() {}
	}
	playedCardReceiver PCreceiver;
	/**
	 * Action name for the card-played broadcast that playedCardReceiver handles.
	 */
	public static final String CARD_PLAYED_DETECTED="com.obrino.android.dipicardslite.CARD_PLAYED";
	public class playedCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the p_type extra, defaulting to 0, and writes it into the title through debug.
			int p_type=intent.getIntExtra("p_type",0);
			debug("event received: "+p_type);
		}  
	}
};
