/*
 * Models one side of a two-player card game: four card piles, score and money counters, and the
 * player's row in the player table. Cards flow from cards into hand through dealHands, from hand
 * into deck through playCard (returnCard undoes this), and into taken through takeCards. For the
 * computer player (tipo 0), init starts a Handler task that checks every second whether the
 * opponent has played while this player has not, then picks a card with the strategy chosen by
 * level. The sit flag is shared between the two players and drives that check. savePlayer and
 * loadPlayer go through the game's JSql connection.
 */
package com.obrino.android.dipicardslite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class JPlayer {
    
    /**
     * Picks the strategy in playCard(): 0 to 5 map to PlayLevelOne through PlayLevelSix, 6 also
     * uses PlayLevelSix, and any other value plays a random card face down.
     */
    public int level;
    /**
     * 0 marks the computer player: it gets the name "Android" and init starts the polling task for
     * it.
     */
    private int tipo;
    
    public JGame  game;
    public JPlayer opponent;
    
    public JHand cards;
    public JHand deck;
    public JHand hand;
    public JHand taken;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that builds the
     * player, and the polling task runs on that thread.
     */
    Handler mHandler = new Handler();
       
    public float  money;
    public int won;
    public int lost;
    /**
     * 0 until this player plays a card in the current hand. playCard with mode 0 sets it to 1, and
     * dealHands and newSet set it back to 0.
     */
    public int sit;
    public int TotalPoints = 0;
    
    private Context mContext;
    /**
     * Row id in the player table. init also derives the pile ids from it, and savePlayer replaces
     * it after an insert.
     */
    int     sqlID;
    
    public String  name;
    
    /**
     * game and sqlID are assigned before init runs because init builds the piles from both.
     */
    public JPlayer(int id, int t, JGame g, Context c) {
        sqlID = id;
        tipo = t;
        won = 0;
        lost = 0;
        money = 500;
        sit = 0;
        if (t == 0) {
            name = "Android";
        } else {
            name = "Player 1";
        }
        level = 0;
        mContext = c;
        game = g;
        init();
    }
    
    public void init() {
        // Pile ids keep the player id in the high bits and the pile number 1 to 4 in the low three
        // bits. For example, sqlID 2 gives 16, so the piles get 17, 18, 19 and 20.
        cards = new JHand((sqlID << 3) ^ 1 , game, 0);
        deck  = new JHand((sqlID << 3) ^ 2 , game, 1);
        hand  = new JHand((sqlID << 3) ^ 3 , game, 2);
        taken = new JHand((sqlID << 3) ^ 4 , game, 3);
        
        if (tipo == 0) {
            try {
                // Removing the callback first means that calling init again leaves a single
                // polling loop, with its first run 2000 ms later.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mHandler.postDelayed(mUpdateTimeTask, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setAdvPlayer(JPlayer p) {
        opponent = p;
    }
    
    public void setName(String n) {
        name = n;
    }
    
    public void setLevel(int n) {
        level = n;
    }
    
    public String getMoney() {
        // The US locale forces a dot as the decimal separator, so 500 becomes "500.00$".
        return String.format(Locale.US,"%.2f",money)+"$";
    }
    
    /**
     * Mode 0 moves the card at pos from hand to the end of deck, marks it played with visibility
     * vis, re-tags its pile id and sets sit. Mode 1 only shows a toast, and any other mode does
     * nothing. If get throws, for example on a bad pos, nothing is changed and sit keeps its
     * value.
     */
    public void playCard( int mode, int pos, int vis ) {
        switch(mode) {
        case 0:
            try {
                JCard temp = (JCard) hand.get(pos);
                temp.visible      = vis;
                temp.played       = 1;
                temp.listenerMode = 1;
                temp.handID       = deck.sqlID;
                hand.remove(pos);
                deck.add(temp);
                sit = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1:
            Toast.makeText(mContext, "La mano è già stata giocata!", Toast.LENGTH_SHORT).show();
            break;
        }
    }
    
    /**
     * Undoes a play: the card at pos in deck becomes visible and unplayed, goes to the front of
     * hand, and hand is then re-ordered. pos must be a valid index in deck.
     */
    public void returnCard( int pos ) {
        if (deck.size() > 0) {
            JCard temp = (JCard) deck.get(pos);
            temp.visible      = 1;
            temp.played       = 0;
            deck.remove(pos);
            temp.handID       = hand.sqlID;
            hand.add(0, temp);
            hand.order();
        }
    }
    
    /**
     * Stamps each card with this player, the game, an unplayed state and the cards pile id, then
     * replaces the contents of cards. Every element must be a JCard, or the cast throws.
     */
    public void setCards(ArrayList h){
        for (Object c : h) {
            ((JCard) c).player = this;
            ((JCard) c).game   = game;
            ((JCard) c).played = 0;
            ((JCard) c).handID = cards.sqlID;
        }
        cards.clear();
        cards.addAll(h);
    }
    
    /**
     * Replaces the hand object itself, so later deals, plays and strategies work on h.
     */
    public void setHand(JHand h){
        hand = h;
    }
    
    public BaseAdapter getImageAdapter(Context con, JHand h) {
        return h.getAdapter(con);
    }
    
    // Polls every second and lets the computer player answer once the opponent has played
    private Runnable mUpdateTimeTask = new Runnable() {
        // opponent must be set through setAdvPlayer before the first run. The views are removed
        // before the move and restored at the saved gallery position after it.
        public void run() {
            if ((sit == 0)&&(opponent.sit == 1)) {
                game.removeAllViews();
                
                playCard();
                
                game.restoreAllViews(game.cardGalleryPosition);
            }
            // The task re-posts itself whether or not it played, so it keeps firing every second
            // until init's removeCallbacks cancels it.
            mHandler.postDelayed(this, 1000);
        }
    };
    
    /**
     * If the chosen strategy plays nothing (a gameMode other than 0 to 2), sit stays 0 and the
     * polling task tries again one second later.
     */
    public void playCard() {
        switch (level){
        case 0:
            PlayLevelOne();
            break;
        case 1:
            PlayLevelTwo();
            break;
        case 2:
            PlayLevelThree();
            break;
        case 3:
            PlayLevelFour();
            break;
        case 4:
            PlayLevelFive();
            break;
        case 5:
            PlayLevelSix();
            break;
        case 6:
            PlayLevelSix();
            break;
        default:
            playCard(0, hand.getRandomPosition(), 0);
            break;
        }
        
    }
    
    /**
     * Walks cards from the end toward the front, moving cards into hand until hand holds nr cards.
     * It stops at the first card whose played flag is not 0 and returns how many cards moved. For
     * example, with 10 cards, 1 in hand and nr 3, it moves cards[9] and cards[8] and returns 2.
     * Walking backward keeps the lower indices valid after each remove.
     */
    public int dealHands(int nr){
        int i = 0;
        sit = 0;
        for(int j=cards.size()-1;j>=0;j--){
            if (hand.size() < nr)  {
                JCard jc = (JCard) cards.get(j);
                if (jc.played != 0 ) {
                    break;
                }
                jc.played = 2;
                jc.handID = hand.sqlID;
                hand.add(jc);
                cards.remove(j);
                i++;
            }
        }
        // Sorts by JCard's natural ordering so the hand is in order after each deal.
        Collections.sort(hand);
        return i;
    }
    
    public void takeCards(JHand c){
        // Moves every card of c into taken in reverse order, leaving c empty. Removing from the
        // back keeps the remaining indices valid.
        for(int i=c.size()-1;i>=0;i--) {
            JCard jc = (JCard) c.get(i);
            jc.handID = taken.sqlID;
            taken.add(jc);
            c.remove(i);
        }
    }
    
    /**
     * Unlike playCard, this leaves each card's handID, played and visible fields unchanged.
     */
    public void giveToDeck(){
        for(int i=hand.size()-1;i>=0;i--) {
            JCard jc = (JCard) hand.get(i);
            deck.add(jc);
            hand.remove(i);
        }
    }
    
    /**
     * Snapshot for callers: 0 to 3 are the sizes of cards, hand, deck and taken, and 4 is the
     * number of cards not yet taken. 5 is the hand's HandPoints, 6 to 9 are the GamePoints of
     * taken, cards, hand and deck, and 10 sums the game points of cards, hand and deck.
     */
    public int [] situation(){
        int [] t = new int[11];
        t[0] = 0;
        t[1] = 0;
        t[2] = 0;
        t[3] = 0;
        t[4] = 0;
        t[5] = 0;
        t[6] = 0;
        t[7] = 0;
        
        t[0] = cards.size();
        t[1] = hand.size();
        t[2] = deck.size();
        t[3] = taken.size();
        t[4] = t[0]+t[1]+t[2];
        t[5] = hand.HandPoints();
        t[6] = taken.GamePoints();
        t[7] = cards.GamePoints();
        t[8] = hand.GamePoints();
        t[9] = deck.GamePoints();
        t[10]= t[8]+t[7]+t[9];
        
        return t;
    }
    
    public void clearCards() {
        cards.clear();
        deck.clear();
        taken.clear();
        hand.clear();
    }
    
    public void savePlayer() {
        try{
            game.game_sql.openDB();
            String sql;
            sql = "SELECT * from player where id="+sqlID;
            // The lookup decides between insert and update. Only the name is bound as a parameter,
            // and the numeric fields are concatenated into the statement.
            Cursor c = game.game_sql.db.rawQuery(sql, null);
            int i = c.getCount();
            if (i == 0) {
                sql = "INSERT INTO player(ID,name,level,tipo,totalpoints,won,lost,sit,money,creato,modificato) "+
                        "VALUES("+ sqlID + ",?,"+ level +","+ tipo+","+ TotalPoints +","+ won +","+ lost +","+ sit +","+ money +",current_timestamp,current_timestamp)";
                
                game.game_sql.db.execSQL(sql, new Object[] { name });
                // last_insert_rowid belongs to the connection, and openDB reuses the handle that
                // is still open here, so the id returned is the one from this insert.
                sqlID = game.game_sql.getLastInsertedRowId();
            } else {
                sql = "UPDATE player SET name=?,level="+ level +",tipo="+ tipo+",totalpoints="+ TotalPoints +",won="+ won +",lost="+ lost +",sit="+ sit +",money="+ money +",modificato=current_timestamp WHERE id="+sqlID;
                
                game.game_sql.db.execSQL(sql, new Object[] { name });
            }
            c.close();
            game.game_sql.closeDB();
        } catch (SQLException e) {
            game.game_sql.closeDB();
            e.printStackTrace();
        }
    }
    
    /**
     * Column indexes 1 to 8 follow the column order of the player table created in JSql. If no row
     * matches, sqlID still changes to id while the other fields keep their values.
     */
    public void loadPlayer(int id) {
        try{
            game.game_sql.openDB();
            sqlID = id;
            String sql;
            sql = "SELECT * from player where id="+sqlID;
            Cursor c = game.game_sql.db.rawQuery(sql, null);
            c.moveToFirst();
            
            int i = c.getCount();
            
            if ( i > 0) {
                name        = c.getString(1);
                level       = c.getInt  (2);
                tipo        = c.getInt  (3);
                TotalPoints = c.getInt  (4);
                won         = c.getInt  (5);
                lost        = c.getInt  (6);
                sit         = c.getInt  (7);
                money       = c.getFloat(8);
            }
            c.close();
            
            game.game_sql.closeDB();
        } catch (SQLException e) {
            game.game_sql.closeDB();
            e.printStackTrace();
        }
    }
    
    public void newGame(){
        TotalPoints = 0;
    }
    
    /**
     * Starts a new hand set: it clears the played flag and all four piles, but keeps the score and
     * money.
     */
    public void newSet() {
        sit = 0;
        clearCards();
    }
    
    /**
     * Highest handValue among the cards the opponent has not yet played (its hand and cards
     * piles). It returns 0 when both piles are empty.
     */
    public int getHighestHP(){
        int pt = 0 ;
        for(Object jc : opponent.hand){
            if (pt < ((JCard) jc).handValue) {
                pt = ((JCard) jc).handValue;
            }
        }
        for(Object jc : opponent.cards){
            if (pt < ((JCard) jc).handValue) {
                pt = ((JCard) jc).handValue;
            }
        }
        
        return pt;
    }
    
    /**
     * Plays a random card face down. The three gameMode cases act the same way.
     */
    public void PlayLevelOne(){
        int pos = hand.getRandomPosition();
        switch(game.gameMode) {
        case 0:
            playCard(0, pos, 0);
            break;
        case 1:
            playCard(0, pos, 0);
            break;
        case 2:
            playCard(0, pos, 0);
            break;
        }
    }
    
    public void PlayLevelTwo() {
        int pos = hand.getRandomMiddlePosition();
        switch(game.gameMode) {
        case 0:
            playCard(0, pos, 0);
            break;
        case 1:
            playCard(0, pos, 0);
            break;
        case 2:
            playCard(0, pos, 0);
            break;
        }
    }
    
    public void PlayLevelThree() {
        // Uses the hand's getLevel2Position instead of a random pick.
        int pos = hand.getLevel2Position();
        switch(game.gameMode) {
        case 0:
            playCard(0, pos, 0);
            break;
        case 1:
            playCard(0, pos, 0);
            break;
        case 2:
            playCard(0, pos, 0);
            break;
        }
    }
    
    /**
     * With its own deck empty, it takes a card from getRandomNoPoint. Otherwise it passes the
     * opponent's best remaining handValue to returnHighestFromHandPosition.
     */
    public void PlayLevelFour() {
        int pos;
        if (deck.size() < 1) {
            pos = hand.getRandomNoPoint();
        } else {
            int advMaxPoints = getHighestHP();
            pos = hand.returnHighestFromHandPosition(advMaxPoints);
        }
        switch(game.gameMode) {
        case 0:
            playCard(0, pos, 0);
            break;
        case 1:
            playCard(0, pos, 0);
            break;
        case 2:
            playCard(0, pos, 0);
            break;
        }
    }
    
    public void PlayLevelFive() {
        int pos;
        if(deck.size() < 1) {
            pos = hand.getRandomMiddlePosition();
        } else {
            // Sums the game points already on both played piles. When that sum is below 1, it
            // spends the lowest card instead of competing.
            int tpd = deck.GamePoints() + opponent.deck.GamePoints();
            if (tpd < 1){
                pos = hand.getAbsLowestPosition();
            } else {
                int advMaxPoints = getHighestHP();
                pos = hand.returnHighestFromHandPosition(advMaxPoints);
            }
        }
        switch(game.gameMode) {
        case 0:
            playCard(0, pos, 0);
            break;
        case 1:
            playCard(0, pos, 0);
            break;
        case 2:
            playCard(0, pos, 0);
            break;
        }
    }
    
    public void PlayLevelSix() {
        int pos;
        if(deck.size() < 1) {
            pos = hand.getRandomNoPoint();
        } else {
            int tpd = deck.GamePoints() + opponent.deck.GamePoints();
            if (tpd < 1){
                pos = hand.getAbsLowestPosition();
            } else {
                // Estimates the margin to beat: the opponent deck's HandPoints for this deck's
                // size, plus the opponent hand's best possible points, minus this deck's points.
                // For example, 9 + 7 − 10 = 6, so getJustHigherPosition(6) is used.
                int calcolo = (opponent.deck.HandPoints(deck.size())+
                        opponent.hand.maxHandPoints() )-
                        deck.HandPoints();
                
                pos = hand.getJustHigherPosition(calcolo);
            }
        }
        switch(game.gameMode) {
        case 0:
            playCard(0, pos, 0);
            break;
        case 1:
            playCard(0, pos, 0);
            break;
        case 2:
            playCard(0, pos, 0);
            break;
        }
    }
    
}
