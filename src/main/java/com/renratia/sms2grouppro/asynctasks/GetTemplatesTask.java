/*
 * Loads message templates grouped by category, passing each category to the listener as soon as it
 * is ready and the whole list at the end. A preference flag decides the source. When the flag is
 * not set, the task parses a plist resource, inserts each category and its templates through
 * DBHelper, and then sets the flag. Once the flag is set, categories and their templates are read
 * back from the database instead. Both paths build the same TemplateGroupItem shape, using
 * database ids.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.models.TemplateGroupItem;
import com.renratia.sms2grouppro.models.TemplateItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GetTemplatesTask extends AsyncTask<Void, TemplateGroupItem, ArrayList<TemplateGroupItem>> {
    private Context context;
    private DBHelper dbHelper;
    private Shared.OnTemplatesLoadedListener onTemplatesLoadedListener;
    private GPreferenceManager preferences;

    public GetTemplatesTask(Context context, Shared.OnTemplatesLoadedListener onTemplatesLoadedListener) {
        this.context = context;
        preferences = GPreferenceManager.getInstance(context);
        this.onTemplatesLoadedListener = onTemplatesLoadedListener;
        dbHelper = DBHelper.getInstance(context);

    }


    @Override
    protected ArrayList<TemplateGroupItem> doInBackground(Void... params) {
        ArrayList<TemplateGroupItem> templatesGroups = new ArrayList<>();
        if (!preferences.isTemplatesLoaded()) {
            Log.v(getClass().getSimpleName(), "From Plist");

            try {
                InputStream is = context.getResources().openRawResource(R.raw.sms_templates);
                // The plist root must be a dictionary that maps a category name to an array of
                // template strings; any other shape throws ClassCastException, which the catch
                // below swallows. The stream is closed either way.
                NSDictionary rootDict;
                try {
                    rootDict = (NSDictionary) PropertyListParser.parse(is);
                } finally {
                    is.close();
                }
                rootDict.toString();
                HashMap<String, NSObject> hashMap = rootDict.getHashMap();
                // Categories follow HashMap key iteration order, which need not match the plist's
                // order or the order of later database reads.
                for (String key : hashMap.keySet()) {
                    // Each value is cast to NSArray; a value of any other type throws, ending the
                    // import there and leaving the categories already inserted in the database.
                    NSArray nsArray = (NSArray) hashMap.get(key);
                    ArrayList<TemplateItem> templates = new ArrayList<>();
                    // The id returned for the new category links each inserted template to it and
                    // becomes the group's id in the result.
                    int id = dbHelper.createTemplateCategory(key);
                    for (int i = 0; i < nsArray.count(); i++) {
                        // Each array element is turned into template text with toString(), then
                        // inserted, and the returned id is kept with the text.
                        String text = nsArray.objectAtIndex(i).toString();
                        int tempId = dbHelper.insertTemplate(id, text);
                        templates.add(new TemplateItem(tempId, text));
                    }
                    TemplateGroupItem templateGroup = new TemplateGroupItem(id, key, templates);
                    templatesGroups.add(templateGroup);
                    publishProgress(templateGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set even if parsing or inserting failed, so the plist is read only once;
            // after a failure, later runs show only what reached the database.
            preferences.setTemplatesLoaded();
        } else {
            Log.v(getClass().getSimpleName(), "From DB");

            Cursor categoryCursor = dbHelper.getTemplateCategories();

            // moveToNext on a new cursor goes to the first row, the same as moveToFirst. When
            // there are no categories an empty list is returned.
            if (categoryCursor.moveToNext()) {
                int idIndex = categoryCursor.getColumnIndex("TEMPLATE_GROUP_ID");
                int nameIndex = categoryCursor.getColumnIndex("TEMPLATE_NAME");
                do {
                    String title = categoryCursor.getString(nameIndex);
                    int id = categoryCursor.getInt(idIndex);
                    // One template query per category; a category with no templates is still
                    // published, with an empty list.
                    Cursor templatesCursor = dbHelper.getTemplate(id);
                    ArrayList<TemplateItem> templates = new ArrayList<>();
                    if (templatesCursor.moveToFirst()) {
                        int textIndex = templatesCursor.getColumnIndex("TEMPLATE_TEXT");
                        int tempIdIndex = templatesCursor.getColumnIndex("TEMPLATE_ID");
                        do {
                            String text = templatesCursor.getString(textIndex);
                            int tempId = templatesCursor.getInt(tempIdIndex);
                            templates.add(new TemplateItem(tempId, text));
                        } while (templatesCursor.moveToNext());
                    }
                    templatesCursor.close();
                    TemplateGroupItem templateGroups = new TemplateGroupItem(id, title, templates);
                    templatesGroups.add(templateGroups);
                    publishProgress(templateGroups);

                } while (categoryCursor.moveToNext());
            }
            categoryCursor.close();

        }
        return templatesGroups;
    }

    /**
     * Runs on the UI thread once for each publishProgress call, delivering one category at a time.
     */
    @Override
    protected void onProgressUpdate(TemplateGroupItem... values) {
        super.onProgressUpdate(values);
        if (onTemplatesLoadedListener != null) {
            onTemplatesLoadedListener.onTemplateLoaded(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<TemplateGroupItem> templates) {
        super.onPostExecute(templates);
        // The full list repeats the categories already delivered through onTemplateLoaded.
        if (onTemplatesLoadedListener != null) {
            onTemplatesLoadedListener.onCompleteTemplatesLoaded(templates);
        }
    }
}
