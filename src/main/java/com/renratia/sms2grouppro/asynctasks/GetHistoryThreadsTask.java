/*
 * Rebuilds the message history list from the app database in the background, publishing each
 * thread as soon as it is assembled. For each history row the type decides the recipient lookup.
 * Contact threads resolve stored contact IDs to contact entities, and other threads resolve stored
 * group IDs to local groups with member counts. Recipients are wrapped as new-message recipients,
 * and a thread whose recipients all fail to resolve is dropped. Progress items reach the listener
 * only while the task is not cancelled, and the whole list is delivered at the end.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GTheme;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

public class GetHistoryThreadsTask extends AsyncTask<Void, HistoryItem, ArrayList<HistoryItem>> {
    private Context context;
    private Shared.OnHistoryLoadedListener onHistoryLoadedListener;

    public GetHistoryThreadsTask(Context context, Shared.OnHistoryLoadedListener onHistoryLoadedListener) {
        this.context = context;
        this.onHistoryLoadedListener = onHistoryLoadedListener;
    }

    @Override
    protected ArrayList<HistoryItem> doInBackground(Void... voids) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        ArrayList<HistoryItem> historyArray = new ArrayList<>();
        Cursor historyCursor = dbHelper.getHistoryThreads();
        // index counts only the threads kept, so theme colours are assigned without gaps when
        // threads are dropped.
        int index = 0;
        if (historyCursor.moveToFirst()) {
            int messageColumn = historyCursor.getColumnIndex("HISTORY_MESSAGE_TEXT");
            int typeColumn = historyCursor.getColumnIndex("HISTORY_TYPE");
            int historyTimeColumn = historyCursor.getColumnIndex("HISTORY_TIME");
            int idColumn = historyCursor.getColumnIndex("HISTORY_ID");
            do {
                String message = historyCursor.getString(messageColumn);
                long createdTime = historyCursor.getLong(historyTimeColumn);
                int type = historyCursor.getInt(typeColumn);
                int id = historyCursor.getInt(idColumn);
                ArrayList<SelectedContactsForMessage> contacts = new ArrayList<>();
                Log.v(getClass().getCanonicalName(), "history id:" + id);
                // Only TYPE_CONTACTS reads contact recipients; every other type is handled as a
                // group thread.
                if (type == Constants.MessageType.TYPE_CONTACTS) {
                    int count = 0;
                    Cursor historyContactsCursor = dbHelper.getHistoryContacts(id);
                    if (historyContactsCursor.moveToFirst()) {
                        int contactIDColumn = historyContactsCursor.getColumnIndex("CONTACT_ID");
                        do {
                            long contactId = historyContactsCursor.getLong(contactIDColumn);
                            Log.v(getClass().getCanonicalName(), "contact id:" + contactId);
                            // Contacts that cannot be resolved are skipped without advancing
                            // count. For stored contacts A, missing and B, A gets theme 0 and B
                            // theme 1.
                            ContactsEntity contactsEntity = dbHelper.getMobileNumberAndEmailWithId(contactId);
                            if (contactsEntity != null) {
                                int themeindex = count % Shared.themes.size();
                                GTheme theme = Shared.themes.get(themeindex);
                                contactsEntity.iconBackgroundcolor = theme.primary;
                                contacts.add(new ContactsForNewMsg(contactsEntity));
                                count++;
                            }

                        } while (historyContactsCursor.moveToNext());

                    }
                    historyContactsCursor.close();
                } else {
                    int count = 0;
                    Cursor groupsCursor = dbHelper.getHistoryGroups(id);
                    if (groupsCursor.moveToFirst()) {
                        int groupTypeColumn = groupsCursor.getColumnIndex("GROUP_TYPE");
                        int groupIdColumn = groupsCursor.getColumnIndex("GROUP_ID");
                        do {
                            int groupType = groupsCursor.getInt(groupTypeColumn);
                            int groupId = groupsCursor.getInt(groupIdColumn);
                            // The member count is queried before the type check, so it is fetched
                            // even for groups that end up left out.
                            int groupMemberCount = dbHelper.getAllGroupMembersCount(groupId);
                            // Group types 1 and 0 (imported) are looked up among the local groups;
                            // any other type is left out.
                            if (groupType == Constants.GroupType.TYPE_LOCAL || groupType == Constants.GroupType.TYPE_SYSTEM) {
                                // Every row this returns becomes its own recipient, sharing the
                                // same groupId and member count, with its own theme colour.
                                Cursor localGroupsCursor = dbHelper.getLocalGroupsWithId(groupId);
                                if (localGroupsCursor.moveToFirst()) {
                                    int colName = localGroupsCursor.getColumnIndex("GROUP_NAME");
                                    do {
                                        String name = localGroupsCursor.getString(colName);
                                        int themeindex = count % Shared.themes.size();
                                        GTheme theme = Shared.themes.get(themeindex);
                                        GroupListItem groupListItem = new GroupListItem(groupId, name, groupMemberCount, theme.primary, groupType);
                                        contacts.add(new GroupForNewMsg(groupListItem));
                                        count++;
                                    } while (localGroupsCursor.moveToNext());
                                }
                                localGroupsCursor.close();
                            }
                        } while (groupsCursor.moveToNext());
                    }
                    groupsCursor.close();
                }
                // A thread left with no recipients is neither added nor published and does not
                // advance index. If the first thread is empty and the second is kept, the kept one
                // gets theme 0.
                if (!contacts.isEmpty()) {
                    int themeindex = index % Shared.themes.size();
                    GTheme theme = Shared.themes.get(themeindex);
                    HistoryItem historyItem = new HistoryItem(id, contacts, message, type, createdTime, theme.primary);
                    historyArray.add(historyItem);
                    publishProgress(historyItem);
                    index++;
                }
            } while (historyCursor.moveToNext());
        }
        historyCursor.close();

        return historyArray;
    }

    @Override
    protected void onProgressUpdate(HistoryItem... values) {
        super.onProgressUpdate(values);
        // Items published before cancellation but delivered afterwards are dropped here. AsyncTask
        // does not call onPostExecute for a cancelled task.
        if (onHistoryLoadedListener != null && !isCancelled())
            onHistoryLoadedListener.onHistoryLoaded(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<HistoryItem> contactsItems) {
        super.onPostExecute(contactsItems);
        if (onHistoryLoadedListener != null) {
            onHistoryLoadedListener.onCompleteHistoryLoaded(contactsItems);
        }
    }
}
