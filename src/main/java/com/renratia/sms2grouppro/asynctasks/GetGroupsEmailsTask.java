/*
 * Collects every email address of every member of the given groups on a background thread while a
 * non-cancelable progress dialog blocks the screen. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground reads each group's member contact IDs from the app
 * database and asks the Android contacts provider for each contact's email rows. onPostExecute
 * dismisses the dialog and hands the list to the listener. Addresses are appended in group order,
 * then member order, with no de-duplication, so a contact in two groups contributes its addresses
 * twice.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

public class GetGroupsEmailsTask extends AsyncTask<Void, GroupListItem, ArrayList<String>> {
    private Context context;
    private ArrayList<GroupListItem> groups;
    private GPreferenceManager preferences;
    private DBHelper dbHelper;
    private Shared.OnGroupEmailLoadedListener onGroupEmailLoadedListener;
    private ProgressDialog progressDialog;

    public GetGroupsEmailsTask(Context context, ArrayList<GroupListItem> groups, Shared.OnGroupEmailLoadedListener onGroupEmailLoadedListener) {
        this.context = context;
        this.onGroupEmailLoadedListener = onGroupEmailLoadedListener;
        this.preferences = GPreferenceManager.getInstance(context);
        this.dbHelper = DBHelper.getInstance(context);
        this.groups = groups;
        // The dialog is created here rather than in onPreExecute, so the context passed in must be
        // able to host a dialog. Being non-cancelable keeps it up until onPostExecute dismisses
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching emails");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<String> emails = new ArrayList<>();
        Cursor contactsCusrsor;
        for (int i = 0; i < groups.size(); i++) {
            // Members come from the local database keyed by the group's groupId. Its CONTACT_ID
            // column supplies the ID used to query the provider below.
            contactsCusrsor = DBHelper.getInstance(context).getAllGroupMembers(groups.get(i).groupId);
            if (contactsCusrsor.moveToFirst()) {
                int idColumnIndex = contactsCusrsor.getColumnIndex("CONTACT_ID");
                do {
                    long contactId = contactsCusrsor.getLong(idColumnIndex);
                    // One provider query is made per member, returning only the Email.DATA column
                    // of email rows whose CONTACT_ID matches. The ID is bound as a string
                    // selection argument.
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{contactId + ""}, null);
                    // A null or empty result adds nothing for this contact. A contact with several
                    // email rows adds each one.
                    if (emailCur != null && emailCur.getCount() > 0) {
                        while (emailCur.moveToNext()) {
                            String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.add(email);
                        }
                    }
                    if (emailCur != null) {
                        emailCur.close();
                    }
                } while (contactsCusrsor.moveToNext());
            }
            contactsCusrsor.close();
        }
        return emails;
    }

    @Override
    protected void onPostExecute(ArrayList<String> emails) {
        super.onPostExecute(emails);
        progressDialog.dismiss();
        // The dialog is dismissed whether or not a listener was supplied.
        if (onGroupEmailLoadedListener != null) {
            onGroupEmailLoadedListener.onEmailsLoaded(emails);
        }
    }
}
