/*
 * Wraps the app's SQLite database: the constructor creates the game and player tables, and small
 * helpers read or update single values. Each helper opens the connection through openDB, runs one
 * statement, and closes it again. On an exception it prints the stack trace, closes the connection
 * and returns a default value. Read helpers use the first row of the cursor. Apart from bound
 * names, values are concatenated into the SQL text.
 */
package com.obrino.android.dipicardslite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class JSql {
    
    /**
     * Null until openDB runs. It is reopened whenever the previous handle has been closed.
     */
    SQLiteDatabase db = null;
    Context con;
    String dbname;
    
    
    public JSql( Context c) {
        con = c;
        init();
        
    }
    
    public void init() {
        // The database file name comes from a string resource.
        dbname = (String) con.getResources().getText(R.string.dbname);
        
        db = null;
        String sql ="CREATE TABLE IF NOT EXISTS game ("+
                "id integer primary key asc,"+
                "player1 integer, player2 integer, level integer, gamemode integer, distancepoints integer, fase_di_gioco integer,"+
                "hand_nr integer,set_number integer,puntata float,help integer,";
        // Adds 52 integer columns, c0 to c51. Each one ends with a comma, so the timestamp columns
        // that follow close the column list.
        for (int i=0;i<52;i++) {
            sql = sql+"c"+i+" integer,";
        }
        sql = sql+"creato timestamp , "+
                " modificato timestamp) ";
        
        try {
            openDB();
            db.execSQL(sql);
            
            // The column order here fixes the indexes that JPlayer.loadPlayer reads.
            sql ="CREATE TABLE IF NOT EXISTS player ("+
                    "id integer primary key asc,"+
                    "name varchar(50), level integer, tipo integer, totalpoints integer,won integer,lost integer,sit integer,money float,creato timestamp, "+
                    " modificato timestamp) ";
            
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            Toast.makeText(con, "porka zozza nekaj ne dela (JSql)", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * Returns "Player" when the query fails. For example, with no matching row, moveToFirst leaves
     * the cursor before the first row and getString throws.
     */
    public String getPlayer(int id) {
        String s = "Player";
        String sql = "SELECT name FROM player Where id="+id;
        try {
            openDB();
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            s = c.getString(0);
            c.close();
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
        return s;
    }
    
    public void updatePlayer(String s, int id) {
        String sql = "UPDATE player SET modificato=CURRENT_TIMESTAMP, name=? where id="+id;
        try {
            openDB();
            db.execSQL(sql, new Object[] { s });
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * Reads the first game row. It returns 100 when the table is empty or the query fails.
     */
    public int getDistancePoints() {
        int i = 100;
        String sql = "SELECT distancepoints FROM game LIMIT 1";
        try {
            openDB();
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            i = c.getInt(0);
            c.close();
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
        return i;
    }
    
    public void updateDistancePoints(int i) {
        // Has no WHERE clause, so every game row gets the new value.
        String sql = "UPDATE game SET modificato=CURRENT_TIMESTAMP, distancepoints="+i;
        try {
            openDB();
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * Takes the first row's gamemode, or 0 on failure.
     */
    public int getGameMode() {
        int i = 0;
        String sql = "SELECT gamemode FROM game";
        try {
            openDB();
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            i = c.getInt(0);
            c.close();
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
        return i;
    }
    
    public void updateGameMode(int i) {
        String sql = "UPDATE game SET modificato=CURRENT_TIMESTAMP,gamemode="+i;
        try {
            openDB();
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * Returns 0 when the player row is missing or the query fails.
     */
    public int getLevel(int id) {
        int i = 0;
        String sql = "SELECT level FROM player where id="+id;
        try {
            openDB();
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            i = c.getInt(0);
            c.close();
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
        return i;
    }
    
    public void updateLevel(int i, int id){
        String sql = "UPDATE player SET modificato=CURRENT_TIMESTAMP,level="+i+" where id="+id;
        try {
            openDB();
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    public void insertHand(int p,int g,int t) {
        String sql = "INSERT INTO hand (player,game,tipo,creato, modificato) VALUES ("+p+","+g+","+t+",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
        try {
            openDB();
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * last_insert_rowid is per connection, so this gives the right id only while the handle used
     * for the insert is still open. openDB reuses that handle. It returns -1 on failure.
     */
    public int getLastInsertedRowId(){
        int i=-1;
        String sql = "SELECT last_insert_rowid()";
        try {
            openDB();
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            i = c.getInt(0);
            c.close();
            closeDB();
        } catch (Exception e){
            e.printStackTrace();
            closeDB();
        }
        return i;
    }
    
    
    /**
     * The boolean v is concatenated as the text true or false.
     */
    public void insertCard(int h,int hv,int gv,short p,boolean v,int lm,int bid, int fid, int hp){
        
        String sql = "INSERT INTO card (hand,handValue,gameValue,played,visible,listenerMode,backId,frontId,handPosition,creato,modificato) VALUES ("+ 
                h+","+hv+","+gv+","+p+","+v+","+lm+","+bid+","+fid+","+hp+",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
        try {
            openDB();
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * Empties the game table, after which the game getters fall back to their defaults.
     */
    public void truncate() {
        String sql = "DELETE FROM game";
        try {
            openDB();
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    public void truncateCards() {
        String sql = "DELETE FROM card";
        try {
            openDB();
            db.execSQL(sql);
            sql = "DELETE FROM hand";
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    /**
     * Drops five tables. init must run again to recreate game and player.
     */
    public void dropAll(){
        String sql = "DROP TABLE IF EXISTS main";
        try {
            openDB();
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS game";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS player";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS hand";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS card";
            db.execSQL(sql);
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }
    
    public void closeDB() {
        // Requires openDB to have run at least once. Because the handle is shared, this also
        // closes it for any caller that opened it earlier.
        db.close();
    }
    
    public void openDB() {
        // An open handle is reused, so nested helper calls share one connection.
        if (db == null || ! db.isOpen()) {
            db = con.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
        }
    }
}
