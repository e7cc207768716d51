/*
 * Models one playing card: its rank (handValue) for sorting and comparison, its point value
 * (gameValue), its image ids, its play state and the ImageView that shows it. getView and setView
 * rebuild that view from the visible flag on each call, so addListener must run after them to
 * attach to the current view. A click during game phase 1 moves a card from the player's deck into
 * the hand and re-sorts the hand. absPoint gives a separate strength scale that JHand uses.
 */
package com.obrino.android.dipicardslite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

public class JCard implements Comparable<JCard> {
	
    public Context mContext;
	/**
	 * 0 after init or reset, 1 once chosen or moved into a hand, 2 once JHand.setPlayed marks it;
	 * at 2 the click listener does nothing.
	 */
	public short played;
	public int handValue; //the rank of the card, used for ordering and comparison
	public int gameValue; //Points in the game
	Toast toast;
	public ImageView iv;
	public JPlayer player;
	public JGame game;
	public int listenerMode;
	public String name;
	String field;
	/**
	 * -1 while the card belongs to no hand; the JHand add methods set it to the hand's sqlID and
	 * JHand.clear sets it back to -1.
	 */
	int handID;
	/**
	 * 1 shows frontId; any other value shows backId in the views built below.
	 */
	public int visible;
	public int handPosition;
	public int frontId;
	public int backId;

	public JCard() {		
	}
	public JCard(String f, JGame g, int bid,int fid, int hval, int gval){
		field=f;
		game=g;
    	this.mContext=g.act;
		this.backId=bid;
		this.frontId=fid;
		this.handValue=hval;
		this.gameValue=gval;
		this.listenerMode=0;
		this.handID=-1;
		init();
	}
	
	/**
	 * A new card starts face up (visible 1) and unplayed; reset later turns it face down.
	 */
	private void init(){
		this.played=0;
		visible=1;
		iv = new ImageView(mContext);
  	  toast=new Toast(mContext);
  	  toast.setGravity(Gravity.RIGHT, 0, 0);
  	  toast.setDuration(Toast.LENGTH_LONG);
	}
	
	/**
	 * Each call replaces iv with a fresh 80x100 dp view, so a listener set on the previous view is
	 * lost; res is the background resource drawn behind the image.
	 */
	public void setView(int res){
		iv = new ImageView(mContext);

		if (visible==1){
			iv.setImageResource(this.frontId);
		} else {
			iv.setImageResource(this.backId);
		}
		// Sizes scale by screen density: at density 1.5 this is 120x150 pixels.
		iv.setLayoutParams(new Gallery.LayoutParams((int) (80*mContext.getResources().getDisplayMetrics().density), (int) (100*mContext.getResources().getDisplayMetrics().density)));
	  	iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(res);
	}

	public ImageView getView(int res){
		iv = new ImageView(mContext);
		
		if (visible==1) {
			iv.setImageResource(this.frontId);
		} else {
			iv.setImageResource(this.backId);
		}
		iv.setLayoutParams(new Gallery.LayoutParams((int) (80*mContext.getResources().getDisplayMetrics().density), (int) (100*mContext.getResources().getDisplayMetrics().density)));
		iv.setBackgroundResource(res);
		return iv;
	}
	public ImageView getView(){
		iv = new ImageView(mContext);
		if (visible==1) {
			iv.setImageResource(this.frontId);
		} else {
			iv.setImageResource(this.backId);
		}
		// The smaller 60x80 dp variant, with 2 dp padding on top and right, is the one
		// JHand.getLinearView lays out in a row.
		iv.setLayoutParams(new Gallery.LayoutParams((int) (60*mContext.getResources().getDisplayMetrics().density), (int) (80*mContext.getResources().getDisplayMetrics().density)));
		iv.setPadding(0,(int) (2*mContext.getResources().getDisplayMetrics().density),(int) (2*mContext.getResources().getDisplayMetrics().density), 0);
		return iv;
	}
	/**
	 * position indexes player.deck as it was when the views were built; the card moved is the one
	 * at that index, while the played test reads this card's own state.
	 */
	public void addListener(final int position){
	  	iv.setOnClickListener(new View.OnClickListener() {
				JCard jc;
	  			 @Override
					public void onClick(View v) {
	  				 // Only phase 1 reacts, and the phase is decremented after the move, so one
	  				 // click moves one card.
	  				 switch(game.fase_di_gioco){
	  				 case 1:
	  		  				 if (played!=2){
	  		  				 player.game.removeAllViews();
	  		  				 jc=(JCard)player.deck.get(position);
	  		  				 jc.played=1;
	  		  				 jc.handID=player.hand.sqlID;
	  		  				 player.deck.remove(position);
	  		  				 
	  		  				 player.hand.add(jc);
	  		  				 // Sorting keeps the hand ascending by handValue through compareTo.
	  		  				 player.hand.order();
	  		  				 game.fase_di_gioco--;
	  		  				 player.game.restoreAllViews(0);
	  		  				 }
	  		  				 break;
	  				 }
	  			 }
	  		});
	}
	
	public void setContext(Context c){
		mContext=c;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public int getBackId(){
		return backId;
	}
	public int getFrontId(){
		return frontId;
	}
	public void setChosen(){
		played = 1;
	}
	public void turnCard(boolean b){
		if (b) visible=1;
		else visible=0;
	}
	/**
	 * Face down and unplayed; JMazzo.resetMazzo applies this to every card of the deck.
	 */
	public void reset(){
		this.played=0;
		this.visible=0;
	}
	
	@Override
	public int compareTo(JCard another) {
		// Ascending by handValue; equal ranks give 0, and since Collections.sort is stable they
		// keep their prior order.
		if (another.handValue==this.handValue) return 0;
		else if(another.handValue>this.handValue) return -1;
		else return 1;
	}
	
	public JCard clone(){
		// A shallow copy made without the other constructor, so init does not run and the copy
		// shares the same ImageView, Toast, game and player objects as the original.
		JCard ret=new JCard();
		ret.backId=this.backId;
		ret.field=this.field;
		ret.frontId=this.frontId;
		ret.game=this.game;
		ret.gameValue=this.gameValue;
		ret.handID=this.handID;
		ret.handPosition=this.handPosition;
		ret.handValue=this.handValue;
		ret.iv=this.iv;
		ret.listenerMode=this.listenerMode;
		ret.mContext=this.mContext;
		ret.name=this.name;
		ret.played=this.played;
		ret.player=this.player;
		ret.toast=this.toast;
		ret.visible=this.visible;
		return ret;
	}
	/**
	 * Re-ranks handValue for strength: 4 to 10 give 1 to 7, 3 gives 8, 11 to 13 give 9 to 11, 2
	 * gives 12 and 1 gives the top value 13; any other value gives 0.
	 */
	public int absPoint(){
		int v=0;
		switch(handValue){
		case 1:
			v=13;
			break;
		case 2:
			v=12;
			break;
		case 3:
			v=8;
			break;
		case 4:
			v=1;
			break;
		case 5:
			v=2;
			break;
		case 6:
			v=3;
			break;
		case 7:
			v=4;
			break;
		case 8:
			v=5;
			break;
		case 9:
			v=6;
			break;
		case 10:
			v=7;
			break;
		case 11:
			v=9;
			break;
		case 12:
			v=10;
			break;
		case 13:
			v=11;
			break;
		}
		return v;
	}
}
