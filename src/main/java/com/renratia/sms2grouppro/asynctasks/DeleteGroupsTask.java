package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;

/**
 * Deletes the selected groups together with their cover images, behind a non-cancelable progress
 * dialog.
 */
public class DeleteGroupsTask extends AsyncTask<Void, Long, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    private ArrayList<GroupListItem> selected;
    private OnGroupDeletedListener onGroupDeletedListener;


    public DeleteGroupsTask(Context context, ArrayList<GroupListItem> selected, OnGroupDeletedListener onGroupDeletedListener) {
        this.context = context;
        this.selected = selected;
        this.onGroupDeletedListener = onGroupDeletedListener;

        // initialising the progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Deleting...");
        // The dialog cannot be dismissed by the user, so it stays up until onPostExecute.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // showing the progress dialog
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        DBHelper dbHelper = DBHelper.getInstance(context);

        // For each group the cover file is removed first, then the cover row, then the group row,
        // so the cover path is read before its row is gone.
        for(int i = 0; i< selected.size(); i++){

            // getting the image uri
            String imagePath = dbHelper.getGroupCover(selected.get(i).groupId);

            // checking for imagePath
            if(imagePath != null){
                // deleting the image from the internal storage
                Utils.deleteImageFromStorage(imagePath);
            }

            // deleting the groups cover image from the database
            dbHelper.deleteGroupCover(selected.get(i).groupId);

            // deleting the group from the database
            dbHelper.deleteGroup(selected.get(i).groupId);

            // publishing the progress for each iteration
            publishProgress(selected.get(i).groupId);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        if (onGroupDeletedListener != null) {
            // single group deleted
            onGroupDeletedListener.onGroupDeleted(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // There is no completion callback, only per-group onGroupDeleted calls.
        progressDialog.dismiss();
    }

    // callback interface for listening the group deletion
    public interface OnGroupDeletedListener {
        void onGroupDeleted(long groupId);
    }
}
