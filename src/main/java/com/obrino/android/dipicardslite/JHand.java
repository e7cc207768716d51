/*
 * A hand or pile of JCard objects kept in a raw ArrayList and tied to a database id (sqlID). The
 * overridden add, addAll and clear keep each card's handID equal to the id of the hand holding it,
 * or -1 once cleared. Query methods return positions or values by handValue, gameValue or
 * absPoint, and the getLevelNPosition methods pick a card index for the computer from random bands
 * of the hand, depending on how many cards the game's first player still holds. ImageAdapter and
 * getLinearView turn the cards into views.
 */
package com.obrino.android.dipicardslite;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressWarnings("rawtypes")
public class JHand extends ArrayList{
	

	int sqlID;
	JGame game;
	int tipo;
	int playerID;
	int gameID;
	public JHand(int id,JGame g, int t){
		this.sqlID=id;
		this.game=g;
		this.gameID=this.game.sqlID;
		this.tipo=t;
	}
	/**
	 * Builds a hand from a plain list; game stays null and sqlID stays 0, so the added cards get
	 * handID 0.
	 */
	public JHand(List<JCard> c){
		if (this.size()>0) this.clear();
			this.addAll(c);
		
	}
	
	public ImageAdapter getAdapter(Context con){
		return new ImageAdapter(con);
	}
	/**
	 * Each card's small view is created before its listener is attached, because getView replaces
	 * the card's ImageView. Mode 1 wires the deck-to-hand click with the card's index, mode 2 logs
	 * its values, any other mode adds no listener; an empty hand gives an empty layout.
	 */
	public LinearLayout getLinearView(Context con, int mode){
		LinearLayout lv=new LinearLayout(con);
		int i=0;
		if (this.size()>0) {
  			for(final Object ob:this){
  				final JCard jc=(JCard)ob;
 				lv.addView(jc.getView());
  				switch (mode){
  					case 1:
  						jc.addListener(i);
  						i++;
  						break;
  					case 2:
  						jc.iv.setOnClickListener(new View.OnClickListener() {
  							@Override
  							public void onClick(View v) {
  								game.debug("H Points: "+jc.handValue+" G Points: "+jc.gameValue);
  							}
	  					});
  						break;
  				}
  			}
    	return lv;
		} else return lv;
	}
	
	public int HandPoints(){
		int res=0;
		for(Object ob:this){
			JCard jc=(JCard)ob;
			res+=jc.handValue;
		}
		return res;
	}
	/**
	 * Sums the first cc ranks, or returns -1 when cc exceeds the size: with ranks [1,5,9], cc 2
	 * gives 6, cc 4 gives -1 and cc 0 gives 0.
	 */
	public int HandPoints(int cc){
		int n=0;
		for(int i=0; i<cc; i++){
			if (cc>this.size()) {
				n=-1; break;
			}
			JCard jc=(JCard)this.get(i);
			n+=jc.handValue;
		}
		return n;
	}
	public int maxHandPoints(){
		int res=0;
		for(Object ob:this){
			JCard jc=(JCard)ob;
			if (res<jc.handValue) res=jc.handValue;
		}
		return res;
	}
	public int GamePoints(){
		int res=0;
		for(Object ob:this){
			JCard jc=(JCard)ob;
			res+=jc.gameValue;
		}
		return res;
	}
	public void shuffle(){
		Collections.shuffle(this, new Random(new Date().getTime()));
	}
	public void setPlayed(int pos){
		JCard j=(JCard)this.get(pos);
		// Played state 2 makes JCard's click listener ignore the card.
		j.played=2;
	}
	public void setPlayed(){
		for(Object ob:this){
			JCard j=(JCard)ob;
			j.played=2;
		}
	}
	public void order(){
		Collections.sort(this);
	}
	
	/**
	 * Index of the first card with the highest rank, since a tie does not replace it; 0 for an
	 * empty hand.
	 */
	public int getHighestPosition(){
		int pos=0;
		JCard t1=null;
		for (int i=0; i<this.size(); i++){
			JCard t2=(JCard)this.get(i);
			if (t1==null || t1.handValue < t2.handValue) {
				t1=t2;
				pos=i;
			}
			
		}
		return pos;

	}
	/**
	 * Finds the card whose rank is above hv by the smallest margin: with ranks [4,9,7] and hv 6 it
	 * returns index 2. When no card ranks above hv it falls back to the weakest card by absPoint.
	 */
	public int getJustHigherPosition(int hv){
		int pos=-1;
		int dif=50,cp,cpos=0;
		for(Object ob:this){
			cp=((JCard)ob).handValue;
			if ((cp-hv)>0 && (cp-hv)<dif) {
				dif=cp-hv;
				pos=cpos;
			}
			cpos++;
		}
		if (pos==-1) pos=getAbsLowestPosition();
		return pos;
	}
	public int getLowestPosition(){
		int pos=0;
		JCard t1=null;
		for (int i=0; i<this.size(); i++){
			JCard t2=(JCard)this.get(i);
			if (t1==null || t1.handValue > t2.handValue) {
				t1=t2;
				pos=i;
			}
			
		}
		return pos;
	}
	/**
	 * cp starts at 13 and the test is strict, so a card whose absPoint is 13 (rank 1) is never
	 * picked: ranks [1,2,4] map to 13, 12, 1 and give index 2, while a hand of only rank 1 cards,
	 * or an empty one, gives 0.
	 */
	public int getAbsLowestPosition(){
		int pos=0,pp=0, cp=13;
		for(Object ob:this){
			if (((JCard)ob).absPoint() < cp){
				pos=pp;
				cp=((JCard)ob).absPoint();
			}
			pp++;
		}
		return pos;
	}
	public int getRandomNoPoint(){
		ArrayList<Integer> posList=new ArrayList<Integer>(); 
		int pp=0;
		for(Object ob:this){
			if (((JCard)ob).gameValue==0) posList.add(pp);
			pp++;
		}
		if (posList.size()>0){
			// Rounding random*(n-1) gives the first and last candidates half the weight of the
			// others: with 3 candidates, index 0 below 0.25, 1 up to 0.75, 2 above.
			int n=(int)Math.round(Math.random()*(posList.size()-1));
			return posList.get(n);
		} else return getRandomMiddlePosition();
	}
	public int getMiddlePosition(){
		return this.size()/2;
	}
	/**
	 * Returns the top rank value, not a position; 0 when empty.
	 */
	public int getMaxHandPoints(){
		JCard t1=null; int p=0;
		for (int i=0; i<this.size(); i++){
			JCard t2=(JCard)this.get(i);
			if (t1==null || t1.handValue < t2.handValue) {
				t1=t2;
				p=t1.handValue;
			}
		}
		return p;
	}
	public int getMinHandPoints(){
		JCard t1=null; int p=0;
		for (int i=0; i<this.size(); i++){
			JCard t2=(JCard)this.get(i);
			if (t1==null || t1.handValue > t2.handValue) {
				t1=t2;
				p=t1.handValue;
			}
		}
		return p;
	}
	/**
	 * First index whose rank exceeds hp, which in a hand sorted by order() is the lowest card
	 * beating hp; when none does, the last index, or -1 for an empty hand.
	 */
	public int	returnHighestFromHandPosition(int hp){
		int ret=-1,pos=0;
		for(Object ob:this){
			if (((JCard)ob).handValue>hp) {
				ret=pos;
				break;
			}
			pos++;
		}
		if (ret==-1) ret=this.size()-1;
		return ret;
	}
	/**
	 * The three band methods split the hand with lb = size/3 in integer division: for 10 cards the
	 * low band is 0..3, the middle 3..6 and the high 6..9, the high one capped at size-1.
	 */
	public int getRandomLowPosition(){

		int lb=Math.round(this.size()/3);
		return (int)Math.round(Math.random()*lb);
	}

	public int getRandomMiddlePosition(){
		int lb=Math.round(this.size()/3);
		return ((int)Math.round(Math.random()*lb))+lb;
	}
	public int getRandomHighPosition(){

		int lb=Math.round(this.size()/3);
		return Math.min(((int)Math.round(Math.random()*lb))+lb*2, this.size()-1);
	}

	
	public int getRandomPosition(){
		
		// An empty hand makes this 0 or -1, and the check maps -1 to 0.
		int pos=(int) Math.round(Math.random()*(this.size()-1));
		
		if (pos<0 || pos>=this.size()) pos=0;
		return pos;

	}
	
	public int getLevel2Position(){

		int pos;
		// A full hand (size equal to game.handNr) draws from the high band; otherwise any
		// position.
		if (this.size()==game.handNr) pos=getRandomHighPosition();
		else pos=getRandomPosition();
		return pos;

	}

	public int getLevel6Position(){
		int pos;
		// Keyed on how many cards p1 still holds: 1 gives the middle band, more than 2 the high
		// band, 0 or 2 the middle band.
		if (game.p1.deck.size()==1) pos=getRandomMiddlePosition();
		else if (game.p1.deck.size()>2) pos=getRandomHighPosition();
		else pos=getRandomMiddlePosition();
		
		return pos;
	}

	public int getLevel3Position(){
		return getRandomMiddlePosition();

	}

	public int getLevel5Position(){
		int pos;
		// With p1 holding 1 card: the random high band; more than 2: the single highest card; 0 or
		// 2: the low band.
		if (game.p1.deck.size()==1) pos=getRandomHighPosition();
		else if (game.p1.deck.size()>2) pos=getHighestPosition();
		else pos=getRandomLowPosition();
		
		return pos;
	}
	
	public int getLevel4Position(){
		int pos;
		int p2H=0,p2P=0,p1H=0,p1P=0;
				// Reads the first card of each player's deck; if either deck is empty the
				// exception is printed and the values stay 0.
				try{
					p2H=((JCard)(game.p2.deck.get(0))).handValue;
					p2P=((JCard)(game.p2.deck.get(0))).gameValue;
					p1H=((JCard)(game.p1.deck.get(0))).handValue;
					p1P=((JCard)(game.p1.deck.get(0))).gameValue;
				} catch (Exception e){
					e.printStackTrace();
				}
		// With p1 holding 1 card: the middle band; more than 2: the highest card; 0 or 2: the
		// highest card only when the two first cards together carry game points, else the middle
		// band.
		if (game.p1.deck.size()==1) pos=getRandomMiddlePosition();
		else if (game.p1.deck.size()>2) pos=getHighestPosition();
		else if ((p2P+p1P)>0) pos=getHighestPosition();
		else pos=getRandomMiddlePosition();
		
		return pos;
	}

	

	private void removeCards(){
		try {
			this.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
        int mGalleryItemBackground;
        
        public void init(){
        	
        } 
        public ImageAdapter(Context c) {
	        mContext = c;
	        // The gallery frame is the first attribute of the HelloGallery style, 0 when unset;
	        // the TypedArray is recycled once read.
	        TypedArray a = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
	        mGalleryItemBackground = a.getResourceId(0, 0);
	        a.recycle();
	        init();
	    }
        
        public int getCount() {
	    	// Reports 1 for an empty hand so the gallery still shows the placeholder built in
	    	// getView.
	    	return (JHand.this.size()>0)?JHand.this.size():1;
	    }
	
	    public JCard getCard(int position){
	    	return (JCard)(JHand.this.get(position));
	    }
	    public int getResource(int position){
	    	return (((JCard)(JHand.this.get(position))).frontId  );
	    }

	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public void changeIm(int pos){
	    	
	    }

	    public void removeIm(int pos){
	    	JHand.this.remove(pos);
	    }
	   
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView iv; 
	        if (JHand.this.size()>0 && position >=0 && position < JHand.this.size()){
	        	// A new view is built on every call and convertView is not reused; this also
	        	// replaces the card's own iv.
	        	iv=((JCard)(JHand.this.get(position))).getView(mGalleryItemBackground);
        	} else {
        		// placeholder image for an empty hand
        		iv = new ImageView(mContext);
        		iv.setImageResource(R.drawable.backvoid);
        		iv.setLayoutParams(new Gallery.LayoutParams(
        				(int) (80*mContext.getResources().getDisplayMetrics().density),
        				(int) (100*mContext.getResources().getDisplayMetrics().density)));
        		iv.setScaleType(ImageView.ScaleType.FIT_XY);
        		iv.setBackgroundResource(mGalleryItemBackground);
        	}
        	return iv;
	    } 
    }
	@Override
	public void clear() {
		// Cards leave the hand with handID -1 before the list is emptied.
		for (Object jc:this){
			((JCard)jc).handID=-1;			
		}
		super.clear();
	}
	@Override
	public boolean add(Object jc) {
		// The card is appended first and then stamped with this hand's sqlID.
		boolean b=super.add(jc);
		try {
		((JCard)jc).handID=sqlID;
		} catch(Exception e){
			b=false;
			e.printStackTrace();
		}
		return b;
	}
	@Override
	public void add(int i, Object jc) {
		super.add(i,jc);
		try {
		((JCard)jc).handID=sqlID;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean addAll(Collection objects) {
		try{
			// Stops at the first element that is not a JCard, keeping those added before it, and
			// returns false.
			for(Object jc:objects){
				((JCard)jc).handID=sqlID;
				this.add(jc);
			}
			return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
	}
		
	public JHand clone(){
		// Built through the list constructor, so the copy has no game and sqlID 0, and holds JCard
		// clones stamped with handID 0.
		JHand ret=new JHand(new ArrayList<JCard>());
		for (Object o:this){
			JCard c=((JCard)o).clone();
			ret.add(c);
		}
		return ret;
	}
	public Object remove(int pos){
		// The removed card keeps its handID; only clear resets it.
		return super.remove(pos);
	}
}
