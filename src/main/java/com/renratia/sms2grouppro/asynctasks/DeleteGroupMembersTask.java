/*
 * Deletes members of one group from the database on a background thread and reports back on the UI
 * thread. With deleteAll set, every member of groupId is removed in one call and no per-contact
 * progress is sent. Otherwise each contact in contactsItems is deleted in list order, and its id
 * is published so the listener can drop it at once. In both modes the listener hears once, after
 * the work ends, that deletion is complete.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

public class DeleteGroupMembersTask extends AsyncTask<Void, Long, Void> {

    private Context context;
    private ArrayList<ContactsEntity> contactsItems;
    private Shared.OnGroupContactDeletedListener listener;
    private boolean deleteAll;
    private int groupId;

    public DeleteGroupMembersTask(Context context, boolean deleteAll,Shared.OnGroupContactDeletedListener listener, int groupID, ArrayList<ContactsEntity> contactsItems) {
        this.context = context;
        this.listener = listener;
        this.contactsItems = contactsItems;
        this.groupId = groupID;
        this.deleteAll = deleteAll;
    }

    @Override
    protected Void doInBackground(Void... params) {

        DBHelper dbHelper = DBHelper.getInstance(context);

        // deleteAll takes precedence, and contactsItems is never read in that branch, so it may be
        // null there.
        if(deleteAll){
            dbHelper.deleteAllMembers(groupId);
        } else {
            for (int i = 0; i < contactsItems.size(); i++) {
                dbHelper.deleteGroupMember(groupId, contactsItems.get(i).id);
                publishProgress(contactsItems.get(i).id);
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        // The listener is optional; with a null one the deletions still happen but nobody is told.
        if (listener != null) {
            listener.onGroupContactDeleted(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (listener != null) {
            listener.onAllGroupContactDeleted();
        }
    }
}
