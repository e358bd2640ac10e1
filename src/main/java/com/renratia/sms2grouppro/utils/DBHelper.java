/*
 * Keeps one SQLite database of groups, group members and the numbers picked for them, message
 * history, message templates and a local copy of contacts, and also reads the platform contacts
 * provider. getInstance hands out one shared helper and stores the Context that the
 * provider-reading methods use, so it must run before any of them. Write methods insert a row and,
 * where an id is needed, read it back with a second query on the values just written. History and
 * group ids then go into the member and history-link tables. The Cursor-returning methods leave
 * closing to the caller.
 */
package com.renratia.sms2grouppro.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;

import java.util.ArrayList;

/**
 * Every table name and column name used in SQL comes from the constants below, so a column rename
 * has to change both the constant and any caller reading it by name.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops tables
     * and their rows.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "RenratiaGroupSMS.db";

    /**
     * Static so the content-resolver methods can reach it without a parameter; each getInstance
     * call replaces it.
     */
    private static Context context = null;

    // Tables
    public static final String TABLE_GROUPS = "TABLE_GROUPS";
    public static final String TABLE_GROUP_COVERS = "TABLE_GROUP_COVERS";
    public static final String TABLE_GROUP_MEMBERS = "TABLE_GROUP_MEMBERS";
    public static final String TABLE_GROUP_MEMBERS_NUMBERS = "TABLE_GROUP_MEMBERS_NUMBERS";
    public static final String TABLE_HISTORY_THREAD = "TABLE_HISTORY_THREAD";
    public static final String TABLE_HISTORY_CONTACTS = "TABLE_HISTORY_CONTACTS";
    public static final String TABLE_HISTORY_GROUPS = "TABLE_HISTORY_GROUPS";

    public static final String TABLE_CONTACTS = "TABLE_CONTACTS";
    public static final String TABLE_CONTACT_NUMBER = "TABLE_CONTACT_NUMBER";
    public static final String TABLE_CONTACT_EMAIL = "TABLE_CONTACT_EMAIL";

    public static final String TABLE_TEMPLATES = "TABLE_TEMPLATES";
    public static final String TABLE_TEMPLATE_GROUP = "TABLE_TEMPLATE_GROUP";
    public static final String TABLE_SYSTEM_GROUPS = "TABLE_SYSTEM_GROUPS";

    // Groups Properties
    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String GROUP_CREATED_AT = "GROUP_CREATED_AT";
    public static final String GROUP_TYPE = "GROUP_TYPE";

    // Group Cover Properties
    public static final String GROUP_COVER_URI = "GROUP_COVER_URI";

    // Group Members Properties
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String CONTACT_NUMBER = "CONTACT_NUMBER";

    // History Thread Properties
    public static final String HISTORY_ID = "HISTORY_ID";
    public static final String HISTORY_MESSAGES = "HISTORY_MESSAGES";
    public static final String HISTORY_MESSAGE_TEXT = "HISTORY_MESSAGE_TEXT";
    public static final String HISTORY_TYPE = "HISTORY_TYPE";
    public static final String HISTORY_TIME = "HISTORY_TIME";

    public static final String TEMPLATE_ID = "TEMPLATE_ID";
    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final String TEMPLATE_GROUP_ID = "TEMPLATE_GROUP_ID";
    public static final String TEMPLATE_TEXT = "TEMPLATE_TEXT";

    public static final String CONTACT_NUMBER_ID = "CONTACT_NUMBER_ID";

    public static final String CONTACT_EMAIL_ID = "CONTACT_EMAIL_ID";
    public static final String CONTACT_EMAIL = "CONTACT_EMAIL";

    public static final String CONTACT_FIRST_NAME = "CONTACT_FIRST_NAME";
    public static final String CONTACT_LAST_NAME = "CONTACT_LAST_NAME";
    public static final String CONTACT_FUL_NAME = "CONTACT_FUL_NAME";
    public static final String CONTACT_IMAGE_URL = "CONTACT_IMAGE_URL";

    public static final String BIRTHDAYS = "BIRTHDAYS";

    /**
     * Single shared helper, created lazily on the first getInstance call.
     */
    private static DBHelper dbHelper= null;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
    /**
     * The helper is built with the Context from the first call only, but the stored context is
     * replaced every time, so getSystemGroups and the other provider queries use whichever Context
     * was passed most recently.
     */
    public static DBHelper getInstance(Context c) {
        context = c;
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DATABASE_NAME, DATABASE_VERSION);
        }
        return dbHelper;
    }

    /**
     * Every statement uses IF NOT EXISTS, so onUpgrade can call this again after dropping only
     * some tables; tables left in place keep their rows and are not altered.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        String GROUPS = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUPS + "("+
                GROUP_ID			            + " integer primary key autoincrement,"+
                GROUP_NAME				        + " text,"+
                GROUP_CREATED_AT				+ " real,"+
                GROUP_TYPE				        + " int);";
        sqLiteDatabase.execSQL(GROUPS);

        // This table has no key, so one (group, contact) pair is kept unique only by the lookup in
        // insertGroupMembers.
        String GROUPS_MEMBERS = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MEMBERS + "("+
                GROUP_ID			            + " integer,"+
                CONTACT_ID				        + " real,"+
                CONTACT_NUMBER				    + " text);";
        sqLiteDatabase.execSQL(GROUPS_MEMBERS);

        // Links a group member to each of the contact's numbers chosen for that group; like the
        // members table it has no key, and insertGroupMembersNumber checks for an existing triple
        // before inserting.
        String GROUPS_MEMBERS_NUMBERS = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MEMBERS_NUMBERS + "("+
                GROUP_ID			            + " real,"+
                CONTACT_ID				        + " real,"+
                CONTACT_NUMBER_ID				    + " real);";
        sqLiteDatabase.execSQL(GROUPS_MEMBERS_NUMBERS);

        // HISTORY_TIME is the value insertHistory later searches on to find the id of the thread
        // it just wrote.
        String HISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_THREAD + "("+
                HISTORY_ID			            + " integer primary key autoincrement,"+
                HISTORY_MESSAGE_TEXT				+ " text,"+
                HISTORY_TYPE			            + " integer,"+
                HISTORY_TIME				        + " real);";
        sqLiteDatabase.execSQL(HISTORY);
        // HISTORY_CONTACTS and HISTORY_GROUPS both point back to a thread by HISTORY_ID;
        // deleteHistory picks which of them to clear from the thread's type.
        String HISTORY_CONTACTS = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_CONTACTS + "("+
                HISTORY_ID                          + " integer,"+
                CONTACT_ID			            + " real);";
        sqLiteDatabase.execSQL(HISTORY_CONTACTS);
        String COVERS = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_COVERS + "("+
                GROUP_ID							+ " integer,"+
                GROUP_COVER_URI						+ " text);";
        sqLiteDatabase.execSQL(COVERS);
        String HISTORY_GROUPS = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_GROUPS + "("+
                HISTORY_ID			            + " integer, "+
                GROUP_ID				        + " real, "+
                GROUP_TYPE				        + " integer);";
        sqLiteDatabase.execSQL(HISTORY_GROUPS);

        String TEMPLATE_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_TEMPLATE_GROUP + "("+
                TEMPLATE_GROUP_ID					+ " integer primary key autoincrement,"+
                TEMPLATE_NAME					    + " text);";
        sqLiteDatabase.execSQL(TEMPLATE_GROUP);

        // CONTACT_NUMBER_ID is a plain integer primary key without autoincrement, so
        // syncContactInLocal supplies it from the provider's phone row id, and a second row with
        // the same id is refused by the key.
        String NUMBERS_LOCAL = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT_NUMBER + "("+
                CONTACT_NUMBER_ID                   + " integer primary key,"+
                CONTACT_ID                          + " real,"+
                CONTACT_NUMBER                      + " text);";
        sqLiteDatabase.execSQL(NUMBERS_LOCAL);

        String EMAILS_LOCAL = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT_EMAIL + "("+
                CONTACT_EMAIL_ID                    + " integer primary key autoincrement,"+
                CONTACT_ID                          + " real,"+
                CONTACT_EMAIL                       + " text);";
        sqLiteDatabase.execSQL(EMAILS_LOCAL);

        // CONTACT_ID is the key here, so syncContactInLocal can update by it first and insert only
        // when no row matched.
        String CONTACTS_LOCAL = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "("+
                CONTACT_ID                          + " real primary key,"+
                CONTACT_FIRST_NAME                   + " text,"+
                CONTACT_LAST_NAME                   + " text,"+
                CONTACT_FUL_NAME                    + " text,"+
                CONTACT_IMAGE_URL                   + " text);";
        sqLiteDatabase.execSQL(CONTACTS_LOCAL);

        String TEMPLATES = "CREATE TABLE IF NOT EXISTS " + TABLE_TEMPLATES + "("+
                TEMPLATE_ID					        + " integer primary key autoincrement,"+
                TEMPLATE_GROUP_ID					+ " integer,"+
                TEMPLATE_TEXT					    + " text);";
        sqLiteDatabase.execSQL(TEMPLATES);
    }

    /**
     * Drops seven of the twelve tables and then runs onCreate, which recreates those seven empty.
     * The other five, such as templates and group member numbers, keep their rows because of IF
     * NOT EXISTS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_COVERS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MEMBERS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_THREAD);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_CONTACTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT_NUMBER);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the new category's id, or -1 when the insert fails. The id is read back by matching
     * the name, so if several categories share a name, the first row the query yields decides the
     * result.
     */
    public int createTemplateCategory(String name){
        long rowID = -1;
        ContentValues cv = new ContentValues();
        cv.put(TEMPLATE_NAME, name);
        SQLiteDatabase db = this.getWritableDatabase();
        rowID= db.insert(TABLE_TEMPLATE_GROUP, null, cv);
        if(rowID != -1){
            Cursor c = db.query(TABLE_TEMPLATE_GROUP, new String[]{TEMPLATE_GROUP_ID}, TEMPLATE_NAME+"=?", new String[]{name}, null, null, null);
            if(c.moveToFirst()){
                // getInt is used and the method narrows to int on return, so ids past the int
                // range would not survive.
                rowID = c.getInt(c.getColumnIndex(TEMPLATE_GROUP_ID));
            }
            c.close();
        }
        return (int) rowID;
    }
    /**
     * Inserts a template under a category and returns its id by querying for the same category and
     * text. With identical text saved twice in one category, the first matching row's id comes
     * back; -1 means the insert failed.
     */
    public int insertTemplate(int categoryId, String text){
        long rowID = -1;
        ContentValues cv = new ContentValues();
        cv.put(TEMPLATE_GROUP_ID, categoryId);
        cv.put(TEMPLATE_TEXT, text);
        SQLiteDatabase db = this.getWritableDatabase();
        rowID= db.insert(TABLE_TEMPLATES, null, cv);
        if(rowID != -1){
            // The category id is turned into a string with ""+ because selection arguments are
            // passed as strings.
            Cursor c = db.query(TABLE_TEMPLATES, new String[]{TEMPLATE_ID}, TEMPLATE_GROUP_ID+"=? AND "+TEMPLATE_TEXT+"=?", new String[]{""+categoryId, text}, null, null, null);
            if(c.moveToFirst()){
                rowID = c.getInt(c.getColumnIndex(TEMPLATE_ID));
            }
            c.close();
        }
        Log.v(getClass().getSimpleName(), "templateID:"+rowID);
        return (int) rowID;
    }

    /**
     * Both the category and the template id must match, so a call with the wrong category updates
     * nothing and reports nothing.
     */
    public void updateTemplate(int categoryId, int templateId, String text){
        ContentValues cv = new ContentValues();
        cv.put(TEMPLATE_TEXT, text);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_TEMPLATES, cv, TEMPLATE_GROUP_ID+"=? AND "+TEMPLATE_ID+"=?", new String[]{""+categoryId, ""+templateId});
    }

    /**
     * Like updateTemplate, deletes only when both ids match; a wrong category leaves the row in
     * place without error.
     */
    public void deleteTemplate(int categoryId, int templateId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TEMPLATES, TEMPLATE_GROUP_ID+"=? AND "+TEMPLATE_ID+"=?", new String[]{""+categoryId, ""+templateId});
    }

    /**
     * Copies one contact into the local tables. The name and image row is updated, or inserted
     * when the update touched no row. The number and email rows are replaced wholesale. For
     * example, contact 42 with two numbers and one email ends with exactly two number rows and one
     * email row, whatever was stored before.
     */
    public void syncContactInLocal(ContactsEntity contact){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CONTACT_FIRST_NAME, contact.firstName);
        cv.put(CONTACT_LAST_NAME, contact.lastName);
        cv.put(CONTACT_FUL_NAME, contact.fullName);
        cv.put(CONTACT_IMAGE_URL, contact.imageURi);
        // The update runs without CONTACT_ID in the values; the id is added only for the insert
        // branch, where it becomes the key.
        int rows = db.update(TABLE_CONTACTS, cv, CONTACT_ID+"=?", new String[]{contact.id+""});
        if(rows == 0){
            cv.put(CONTACT_ID, contact.id);
            db.insert(TABLE_CONTACTS, null, cv);
        }
        // Old numbers and emails are deleted before re-inserting so entries removed from the
        // contact do not linger, and so reused number ids do not clash with the CONTACT_NUMBER_ID
        // primary key.
        db.delete(TABLE_CONTACT_NUMBER, CONTACT_ID+"=?", new String[]{contact.id+""});
        db.delete(TABLE_CONTACT_EMAIL, CONTACT_ID+"=?", new String[]{contact.id+""});
        for(int i=0;i<contact.numbers.size();i++){
            ContentValues numberCV = new ContentValues();
            numberCV.put(CONTACT_NUMBER, contact.numbers.get(i).number);
            numberCV.put(CONTACT_NUMBER_ID, contact.numbers.get(i).id);
            numberCV.put(CONTACT_ID, contact.id);
            db.insert(TABLE_CONTACT_NUMBER, null, numberCV);
        }
        // Emails carry no id of their own; CONTACT_EMAIL_ID is filled by autoincrement.
        for(int i=0;i<contact.emails.size();i++){
            ContentValues numberCV = new ContentValues();
            numberCV.put(CONTACT_EMAIL, contact.emails.get(i));
            numberCV.put(CONTACT_ID, contact.id);
            db.insert(TABLE_CONTACT_EMAIL, null, numberCV);
        }
    }

    /**
     * Removes only the number rows of the contact; its name row and emails stay.
     */
    public void deleteContactNumbers(long contactId){
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_CONTACT_NUMBER, CONTACT_ID+"=?", new String[]{contactId+""});
    }

    /**
     * Returns every stored contact row; the caller must close the Cursor.
     */
    public Cursor getContactsFromLocal(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, null);
        return cursor;
    }

    public Cursor getContactEmailsFromLocal(long contactId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACT_EMAIL, null, CONTACT_ID+"=?", new String[]{contactId+""}, null, null, null);
        return cursor;
    }

    public Cursor getContactNumbersFromLocal(long contactId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACT_NUMBER, null, CONTACT_ID+"=?", new String[]{contactId+""}, null, null, null);
        return cursor;
    }

    /**
     * Stores one sent message and links its recipients. For example, a TYPE_GROUPS message with
     * two groups at time t gives one thread row plus two HISTORY_GROUPS rows. If the thread insert
     * fails, no links are written.
     */
    public void insertHistory(String message, ArrayList<SelectedContactsForMessage> contacts, int type, long time){
        ContentValues cv = new ContentValues();
        cv.put(HISTORY_MESSAGE_TEXT, message);
        cv.put(HISTORY_TIME, time);
        cv.put(HISTORY_TYPE, type);
        SQLiteDatabase db = this.getWritableDatabase();
        long rowID = db.insert(TABLE_HISTORY_THREAD, null, cv);
        if(rowID != -1){
            // The new thread is found again by its time, so two threads saved with the same time
            // value resolve to whichever row the query returns first.
            Cursor c = db.query(TABLE_HISTORY_THREAD, new String[]{HISTORY_ID}, HISTORY_TIME+"=?", new String[]{time+""}, null, null, null);
            if(c.moveToFirst()){
                int historyId = c.getInt(c.getColumnIndex(HISTORY_ID));
                insertContactsInHistory(historyId,type,contacts);
            }
            c.close();
        }
    }

    /**
     * The list's element type must match the message type: ContactsForNewMsg for TYPE_CONTACTS and
     * GroupForNewMsg for TYPE_GROUPS, otherwise the cast throws ClassCastException. A type equal
     * to neither constant writes no link rows.
     */
    private void insertContactsInHistory(int historyID, int type, ArrayList<SelectedContactsForMessage> contacts){
        Log.v(getClass().getSimpleName(), "inserted history id:"+historyID);
        Log.v(getClass().getSimpleName(), "inserted history type:"+type);
        SQLiteDatabase db = this.getWritableDatabase();
        if(type == Constants.MessageType.TYPE_CONTACTS){
            for(int i =0;i<contacts.size();i++){
                ContactsForNewMsg contact = (ContactsForNewMsg) contacts.get(i);
                ContentValues cv = new ContentValues();
                cv.put(HISTORY_ID, historyID);
                cv.put(CONTACT_ID, contact.contactsItem.id);
                db.insert(TABLE_HISTORY_CONTACTS, null, cv);
                Log.v(getClass().getSimpleName(), "inserted Contact Id:"+contact.contactsItem.id);
            }
        }
        if(type == Constants.MessageType.TYPE_GROUPS){
            for(int i=0;i<contacts.size();i++){
                GroupForNewMsg grp = (GroupForNewMsg) contacts.get(i);
                ContentValues cv = new ContentValues();
                cv.put(HISTORY_ID,historyID);
                cv.put(GROUP_ID, grp.group.groupId);
                // The group's type is stored with the link, so history can tell group kinds apart
                // without reading TABLE_GROUPS.
                cv.put(GROUP_TYPE, grp.group.type);
                db.insert(TABLE_HISTORY_GROUPS, null, cv);
                Log.v(getClass().getSimpleName(), "inserted Group Id:"+grp.group.groupId);
            }
        }
    }

    /**
     * Returns the new group's id read back by title, or -1 when the insert fails or no row is
     * found. With two groups of the same title, the first row the query yields wins.
     */
    public long createGroup(String title, int type, long date){
        ContentValues cv = new ContentValues();
        cv.put(GROUP_NAME, title);
        cv.put(GROUP_CREATED_AT, date);
        cv.put(GROUP_TYPE, type);
        SQLiteDatabase db = this.getWritableDatabase();
        long rowID = db.insert(TABLE_GROUPS, null, cv);
        if(rowID != -1){
            Cursor c = db.query(TABLE_GROUPS, new String[]{GROUP_ID}, GROUP_NAME+"=?", new String[]{title}, null, null, null);
            if(c.moveToFirst()){
                rowID = c.getInt(c.getColumnIndex(GROUP_ID));
                Log.v(getClass().getSimpleName(), "Inserted: id("+rowID+") name("+title+")");
                c.close();
                return rowID;
            }
            c.close();
        }
        return -1;
    }

    /**
     * Adds the (group, contact) pair only when no row with both ids exists yet, so repeat calls
     * are harmless and leave a single row.
     */
    public void insertGroupMembers(long groupId, long contactId){
        ContentValues cv = new ContentValues();
        cv.put(CONTACT_ID, contactId);
        cv.put(CONTACT_NUMBER, CONTACT_NUMBER);
        cv.put(GROUP_ID, groupId);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_GROUP_MEMBERS, null, GROUP_ID+"=? AND "+CONTACT_ID+"=?",
                new String[]{groupId+"",contactId+""}, null, null, null);
        if(!cursor.moveToFirst()){
            db.insert(TABLE_GROUP_MEMBERS, null, cv);
        }
        cursor.close();
    }

    /**
     * Adds one chosen number for a group member only if that exact group, contact and number
     * triple is absent. For example, calling twice with (5, 42, 7) inserts once, and the second
     * call logs "not inserted".
     */
    public void insertGroupMembersNumber(long groupId, long contactId, long numberId){
        ContentValues cv = new ContentValues();
        cv.put(GROUP_ID, groupId);
        cv.put(CONTACT_ID, contactId);
        cv.put(CONTACT_NUMBER_ID, numberId);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_GROUP_MEMBERS_NUMBERS, null, GROUP_ID+"=? AND "+CONTACT_ID+"=?"+" AND "+CONTACT_NUMBER_ID+"=?",
                new String[]{groupId+"",contactId+"",""+numberId}, null, null, null);
        if(!cursor.moveToFirst()){
            db.insert(TABLE_GROUP_MEMBERS_NUMBERS, null, cv);
            Log.v("insertGroupMembers", "inserted: "+contactId);
        }else{
            Log.v("insertGroupMembers", "not inserted: "+contactId);
        }
        cursor.close();
    }

    /**
     * Returns every template category row; the caller closes the Cursor.
     */
    public Cursor getTemplateCategories(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TEMPLATE_GROUP, null, null, null, null, null, null);
        return cursor;
    }
    /**
     * Returns the templates of one category in the table's default order; empty when the category
     * has none.
     */
    public Cursor getTemplate(int categoryID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TEMPLATES, null, TEMPLATE_GROUP_ID+"=?", new String[]{""+categoryID}, null, null, null);
        return cursor;
    }

    public Cursor getGroups(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUPS, null, null, null, null, null, null);
        return cursor;
    }
    /**
     * Selects groups whose GROUP_TYPE is 0; createGroup stores whatever type the caller passes, so
     * which groups count here depends on callers using 0.
     */
    public Cursor getSyncedGroups(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUPS, null, GROUP_TYPE+"=?", new String[]{"0"}, null, null, null);
        return cursor;
    }

    /**
     * At most one row, since GROUP_ID is the table's autoincrement key.
     */
    public Cursor getLocalGroupsWithId(long groupId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUPS, null, GROUP_ID+"=?", new String[]{groupId+""}, null, null, null);
        return cursor;
    }

    public Cursor getHistoryThreads(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HISTORY_THREAD, null, null, null, null, null, null);
        return cursor;
    }

    /**
     * HISTORY_ID is an integer column matched against a string argument, which SQLite compares by
     * its column affinity.
     */
    public Cursor getHistoryContacts(int historyId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HISTORY_CONTACTS, null, HISTORY_ID+"=?", new String[]{historyId+""}, null, null, null);
        return cursor;
    }

    public Cursor getHistoryGroups(int historyId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HISTORY_GROUPS, null, HISTORY_ID+"=?", new String[]{historyId+""}, null, null, null);
        return cursor;
    }

    /**
     * Member rows of one group; the caller closes the Cursor.
     */
    public Cursor getAllGroupMembers(long groupID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUP_MEMBERS, null, GROUP_ID+"=?", new String[]{groupID+""}, null, null, null);
        return cursor;
    }

    /**
     * Returns the chosen number links for one member of one group, matching the rows written by
     * insertGroupMembersNumber.
     */
    public Cursor getGroupMemberNumbers(long groupId, long contactId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUP_MEMBERS_NUMBERS, null, GROUP_ID+"=? AND "+CONTACT_ID+"=?",
                new String[]{groupId+"", contactId+""}, null, null, null);
        return cursor;
    }

    /**
     * The member's chosen numbers are removed first, then the member row, so no number link
     * outlives its member.
     */
    public void deleteGroupMember(long groupID, long contactID){
        deleteGroupMemberNumbers(groupID, contactID);
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_GROUP_MEMBERS, GROUP_ID+"=? AND "+CONTACT_ID+"=?", new String[]{groupID+"", contactID+""});
    }
    public void deleteGroupMemberNumbers(long groupID, long contactID){
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_GROUP_MEMBERS_NUMBERS, GROUP_ID+"=? AND "+CONTACT_ID+"=?", new String[]{groupID+"", contactID+""});
    }
    /**
     * Removes member and number links before the group row itself; the cover row is left to
     * deleteGroupCover.
     */
    public void deleteGroup(long groupID){
        SQLiteDatabase db = this.getWritableDatabase();
        deleteAllMembers(groupID);
        db.delete(TABLE_GROUPS, GROUP_ID+"=?", new String[]{groupID+""});
    }

    /**
     * Clears both link tables for the group, so after this getAllGroupMembersCount returns 0 for
     * it.
     */
    public void deleteAllMembers(long groupID){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_GROUP_MEMBERS, GROUP_ID+"=?", new String[]{groupID+""});
        db.delete(TABLE_GROUP_MEMBERS_NUMBERS, GROUP_ID+"=?", new String[]{groupID+""});
    }

    public void deleteGroupCover(long groupID){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_GROUP_COVERS, GROUP_ID+"=?", new String[]{groupID+""});
    }

    /**
     * Upsert: updates the cover path and inserts a new row only when no row existed, keeping at
     * most one cover per group through this method.
     */
    public void setGroupGroupCover(long groupId, String imagePath){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GROUP_COVER_URI, imagePath);
        int rows = db.update(TABLE_GROUP_COVERS, cv, GROUP_ID+"=?", new String[]{groupId+""});
        Log.v(getClass().getSimpleName(), "updated imagePath:"+imagePath);
        if(rows == 0){
            cv.put(GROUP_ID, groupId);
            db.insert(TABLE_GROUP_COVERS, null, cv);
            Log.v(getClass().getSimpleName(), "inserted imagePath:"+imagePath);
        }

    }

    /**
     * Returns null when the group has no cover row.
     */
    public String getGroupCover(long groupId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUP_COVERS, null, GROUP_ID+"=?", new String[]{groupId+""}, null, null, null);
        String cover = null;
        if (cursor.moveToFirst()) {
            cover = cursor.getString(cursor.getColumnIndex(GROUP_COVER_URI));
        }
        cursor.close();
        return cover;
    }

    /**
     * Asks the contacts provider for visible groups that have at least one member with a phone
     * number. Any exception, including one from missing permission, is swallowed and null is
     * returned, so callers must check for null.
     */
    public Cursor getSystemGroups(){
        Cursor groupCursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri groupsUri = ContactsContract.Groups.CONTENT_SUMMARY_URI;
            String where = "((" + ContactsContract.Groups.GROUP_VISIBLE + " = 1) AND (" + ContactsContract.Groups.SUMMARY_WITH_PHONES + "!= 0))";
            groupCursor = cr.query(
                    groupsUri,
                    null,
                    where,
                    null,
                    null
            );
        }catch (Exception e){

        }
        return groupCursor;
    }
    /**
     * One row per phone number, not per person, ordered by display name; a contact with two
     * numbers appears twice. The caller closes the Cursor.
     */
    public Cursor getSystemContacts(){
        String[] projection    = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        ContentResolver  contentResolver = context.getContentResolver();
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null ,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        return phones;
    }

    /**
     * The filter matches Phone._ID, the id of the phone data row, against the argument, so at most
     * one number row comes back.
     */
    public Cursor getSystemContactsWithId(long contactId){
        String[] projection    = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        ContentResolver  contentResolver = context.getContentResolver();
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Phone._ID+"=?" ,
                new String[]{contactId+""},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        return phones;
    }

    /**
     * Builds a ContactsEntity for one provider contact from all its phone rows, plus its given and
     * family names and its emails. Returns null when the contact has no phone row.
     */
    public ContactsEntity getMobileNumberAndEmailWithId(long contactId){
        ContactsEntity contact = null;
        String name,firstName,lastName,imageUri;
        String email = null;
        String pID = "";

        String[] projection    = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{"" + contactId}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " Asc");

        // With no phone rows the body is skipped and contact stays null.
        if (cur.getCount() > 0) {
            int contactCount = 0;
            int pIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int pIdIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            int pIdCIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int pNameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int pUriIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            // pID starts as "", so the first row always differs and builds the entity. Every later
            // row has the same CONTACT_ID because of the query filter, so it takes the else branch
            // and only appends its number.
            while (cur.moveToNext()) {
                String strId = cur.getString(pIdCIndex);
                if (pID.compareTo(strId) != 0) {
                    long pId;
                    ArrayList<com.renratia.sms2grouppro.models.Number> numbers = new ArrayList<>();
                    ArrayList<String> emails = new ArrayList<>();
                    name = cur.getString(pNameIndex);
                    pId = cur.getLong(pIdIndex);
                    // Remembering this id is what sends the later rows of the same contact to the
                    // else branch.
                    pID = strId;
                    String number = cur.getString(pIndex);
                    imageUri = cur.getString(pUriIndex);
                    firstName = null;
                    lastName = null;
                    // Given and family names come from the contact's structured-name row.
                    Cursor nameCursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{strId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
                    if (nameCursor.moveToFirst()) {
                        firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    }
                    nameCursor.close();
                    // The first number is added here; each further phone row adds one more in the
                    // else branch.
                    numbers.add(new com.renratia.sms2grouppro.models.Number(pId, number));
                    Cursor emailCur= cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID+ "= ?",
                            new String[]{strId}, null);
                    // Emails are collected only when the cursor exists and has rows; an empty
                    // result leaves the list empty.
                    if (emailCur != null && emailCur.getCount()>0) {
                        while (emailCur.moveToNext()) {
                            email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.add(email);
                        }
                        emailCur.close();
                    }
                    // contactCount is 0 when this line runs for the single contact, so the theme
                    // index is 0 % size = 0 and the first theme's primary color is used.
                    contact = new ContactsEntity(Long.parseLong(strId), numbers, emails, firstName, lastName, name, imageUri, Shared.themes.get(contactCount%Shared.themes.size()).primary);
                    contactCount++;
                } else {
                    long pId = cur.getLong(pIdIndex);
                    String number = cur.getString(pIndex);
                    // Relies on contact having been built on the first row, which the shared-id
                    // check above guarantees.
                    contact.numbers.add(new com.renratia.sms2grouppro.models.Number(pId, number));
                }
            }
            cur.close();
        }
        return contact;
    }

    /**
     * Renames in place; an unknown id updates no row and nothing is reported.
     */
    public void updateGroupName(long groupId, String newName){
        ContentValues contentValues = new ContentValues();
        contentValues.put(GROUP_NAME, newName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_GROUPS, contentValues, GROUP_ID+"=?", new String[]{groupId+""});
    }
    /**
     * Counts member rows by reading the whole result; an empty group leaves moveToFirst false and
     * the count at 0.
     */
    public int getAllGroupMembersCount(long groupID){
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_GROUP_MEMBERS, null, GROUP_ID+"=?", new String[]{groupID+""}, null, null, null);
        if(cursor.moveToFirst()){
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }


    /**
     * Deletes the thread row and then its links. Any type other than TYPE_CONTACTS clears the
     * group links, so the type passed must match the one the thread was saved with, or the contact
     * links stay behind.
     */
    public void deleteHistory(int id, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORY_THREAD, HISTORY_ID+"=?", new String[]{id+""});
        if(type == Constants.MessageType.TYPE_CONTACTS) {
            db.delete(TABLE_HISTORY_CONTACTS, HISTORY_ID+"=?", new String[]{id+""});
        }else{
            db.delete(TABLE_HISTORY_GROUPS, HISTORY_ID+"=?", new String[]{id+""});
        }
    }

}
