/*
 * Stores topics in one SQLite table of id, topic text and time. The table is created on first
 * open, and dropped and recreated whenever the schema version changes. Writers call clearTopic and
 * then addTopic once per row; getTopics returns the id-to-topic map that the activity draws from.
 */
package com.garmerel.publicspeaking.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class Database extends SQLiteOpenHelper {

    public Database(Context context){
        super(context, "psa.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table topics(id integer, topic text, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("@@@ oldVersion:: " + oldVersion);
        System.out.println("@@@ newVersion:: "+ newVersion);
        db.execSQL("DROP TABLE IF EXISTS topics");
        onCreate(db);
    }

    /**
     * Each call opens the writable database and inserts one row. The id is stored as an integer
     * but is read back as a string key by getTopics.
     */
    public boolean addTopic(int id, String topic, String time){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("id", id);
        content.put("topic", topic);
        content.put("time", time);
        db.insert("topics", null, content);
        return true;
    }

    public boolean clearTopic(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from topics");
        return true;
    }

    /**
     * Ids are read back as strings, so row id 3 becomes key "3". If two rows share an id, the map
     * keeps the topic of the later row. An empty table gives an empty map.
     */
    public HashMap<String, String> getTopics(){
        HashMap<String, String> topics=new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select id,topic from topics", null);
        while(res.moveToNext()) {
            topics.put(res.getString(0), res.getString(1));
        }
        return topics;
    }
}
