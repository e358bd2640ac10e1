/*
 * Downloads a property list from the URL given as the first execute argument into baseDir, then on
 * the UI thread parses that file, or a bundled raw resource, into the static ad settings in
 * Constants. While the body downloads, percentages go to the listener; afterwards the listener
 * gets a single completion status. doInBackground always returns null, so onPostExecute ignores
 * its argument and picks its source only by whether the finished file exists. downloadedSize and
 * totalSize are shared between the background loop and the progress maths, and onPreExecute resets
 * them for each run.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileAsync extends AsyncTask<String, Integer, Uri> {

    /**
     * Tag for every log line this task writes.
     */
    private static final String TAG = "ANDRO_ASYNC";
    private final Context context;
    private OnDownloadProgressListener onDownloadProgressListener;
    private String fileName;
    private String baseDir;

    /**
     * totalSize holds the server's Content-Length, or -1 when it is unknown; downloadedSize counts
     * bytes written so far in this run.
     */
    private int totalSize;
    private int downloadedSize;

    public DownloadFileAsync(Context context, OnDownloadProgressListener onDownloadProgressListener, String baseDir, String fileName) {
        this.context = context;
        this.fileName = fileName;
        this.baseDir = baseDir;
        this.onDownloadProgressListener = onDownloadProgressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute");

        downloadedSize = 0;
        totalSize = 0;
    }


    @Override
    protected Uri doInBackground(String... aurl) {

        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {

            // Only aurl[0] is used; a malformed URL throws before any file is opened, so nothing
            // under baseDir changes.
            URL url = new URL(aurl[0]);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            // connect
            urlConnection.connect();

            // file the download is written to; it takes fileName only once complete, so an error
            // status or a broken connection leaves the last complete file, or the raw copy, to read
            File file = new File(new File(baseDir), fileName + ".part");
            fileOutput = new FileOutputStream(file);

            // Stream used for reading the data from the internet
            inputStream = urlConnection.getInputStream();

            // total size, used for the 0-100% progress
            totalSize = urlConnection.getContentLength();

            Log.v(TAG, "File size: " + totalSize);
            // Reads in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // The long multiply prevents overflow, e.g. 30000000 * 100 overflows an int.
                // getContentLength() returns -1 when unknown, and then no percentage is published.
                if (totalSize > 0) {
                    // Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50, so the
                    // listener sees 50.
                    publishProgress((int) (downloadedSize * 100L / totalSize));
                    Log.v(TAG, "Downloaded: " + (downloadedSize * 100L / totalSize));
                }
            }
            // close the output stream when complete //
            fileOutput.close();
            // Reached only after the whole body was written, so the final name under baseDir only
            // ever belongs to a complete download.
            file.renameTo(new File(new File(baseDir), fileName));

        } catch (final MalformedURLException e) {
            Log.e(TAG, "Error : MalformedURLException " + e);
            e.printStackTrace();

        } catch (final IOException e) {
            Log.e(TAG, "Error : IOException " + e);
            e.printStackTrace();
        } catch (final Exception e) {
            // Any other exception is only logged, without a stack trace; onPostExecute still runs
            // and falls back as usual.
            Log.e(TAG, "Error : Please check your internet connection " + e);
        } finally {
            // The streams and the connection are released on every path, including after an
            // exception; closing the output a second time after the in-try close has no effect on
            // a FileOutputStream.
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // The Uri result is never filled in; callers learn the outcome only through
        // onDownloadCompleted.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.d(TAG, "" + progress[0]);

        if (onDownloadProgressListener != null) {
            onDownloadProgressListener.onDownloadProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // This runs on success or failure. A failed download leaves no partial file, so the last
        // complete one, or else the raw resource, is parsed.
        File file = new File(new File(baseDir), fileName);
        // Stays true unless parsing or reading any expected key fails.
        boolean status = true;

        try {
            InputStream is;
            if (file.exists()) {
                Log.v(TAG, "Server File");
                is = new FileInputStream(file);
            } else {
                Log.v(TAG, "Local File");
                is = context.getResources().openRawResource(R.raw.gtads_android);
            }

            // Any missing key or wrong type throws here or below, and the catch leaves the
            // Constants set so far in place. The stream is closed either way.
            NSDictionary rootDict;
            try {
                rootDict = (NSDictionary) PropertyListParser.parse(is);
            } finally {
                is.close();
            }

            // The settings are applied in a fixed order: the placement id, then the groups,
            // contacts, settings and history pages, so a failure partway keeps the earlier pages'
            // new values and the later pages' old ones.
            NSDictionary appIds = (NSDictionary) rootDict.get("AppIDs");
            NSDictionary events = (NSDictionary) rootDict.get("Events");

            NSDictionary onGroupPage = (NSDictionary) events.get("onGroupsPage");
            NSDictionary onContactsPage = (NSDictionary) events.get("onContactsPage");
            NSDictionary onSettingsPage = (NSDictionary) events.get("onSettingsPage");
            NSDictionary onHistoryPage = (NSDictionary) events.get("onHistoryPage");

            Constants.AdIds.facebookPlacement = appIds.get("FacebookPlacementId").toString();

            // The first flag wins: if both flags are true the first ad type is used; if both are
            // false, neither the type nor the count for this page changes. Example: first flag
            // false, second true, showAfterCount 3 sets groups to the second type with a count of
            // 3.
            if (((NSNumber) onGroupPage.get("facebookNative")).boolValue()) {
                Constants.AdOnEvent.groups = Constants.AdOnEvent.FACEBOOK_NATIVE;
                Constants.AdEventAppearanceCount.groups = ((NSNumber) onGroupPage.get("showAfterCount")).intValue();
            } else if (((NSNumber) onGroupPage.get("adMobNative")).boolValue()) {
                Constants.AdOnEvent.groups = Constants.AdOnEvent.AdMOB_NATIVE;
                Constants.AdEventAppearanceCount.groups = ((NSNumber) onGroupPage.get("showAfterCount")).intValue();
            }

            // The contacts page follows the same first-flag-wins rule, with its own
            // showAfterCount.
            if (((NSNumber) onContactsPage.get("facebookNative")).boolValue()) {
                Constants.AdOnEvent.contacts = Constants.AdOnEvent.FACEBOOK_NATIVE;
                Constants.AdEventAppearanceCount.contacts = ((NSNumber) onContactsPage.get("showAfterCount")).intValue();
            } else if (((NSNumber) onContactsPage.get("adMobNative")).boolValue()) {
                Constants.AdOnEvent.contacts = Constants.AdOnEvent.AdMOB_NATIVE;
                Constants.AdEventAppearanceCount.contacts = ((NSNumber) onContactsPage.get("showAfterCount")).intValue();
            }

            // The settings page follows the same rule.
            if (((NSNumber) onSettingsPage.get("facebookNative")).boolValue()) {
                Constants.AdOnEvent.settings = Constants.AdOnEvent.FACEBOOK_NATIVE;
                Constants.AdEventAppearanceCount.settings = ((NSNumber) onSettingsPage.get("showAfterCount")).intValue();
            } else if (((NSNumber) onSettingsPage.get("adMobNative")).boolValue()) {
                Constants.AdOnEvent.settings = Constants.AdOnEvent.AdMOB_NATIVE;
                Constants.AdEventAppearanceCount.settings = ((NSNumber) onSettingsPage.get("showAfterCount")).intValue();
            }

            // The history page is the last step, so a failure in any earlier page leaves its
            // values untouched.
            if (((NSNumber) onHistoryPage.get("facebookNative")).boolValue()) {
                Constants.AdOnEvent.history = Constants.AdOnEvent.FACEBOOK_NATIVE;
                Constants.AdEventAppearanceCount.history = ((NSNumber) onHistoryPage.get("showAfterCount")).intValue();
            } else if (((NSNumber) onHistoryPage.get("adMobNative")).boolValue()) {
                Constants.AdOnEvent.history = Constants.AdOnEvent.AdMOB_NATIVE;
                Constants.AdEventAppearanceCount.history = ((NSNumber) onHistoryPage.get("showAfterCount")).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from opening the file to a missing key, turns the reported status
            // false.
            status = false;
        }

        if (onDownloadProgressListener != null) {
            // Reports false when the settings could not be read.
            onDownloadProgressListener.onDownloadCompleted(status);
        }
    }

    /**
     * onDownloadProgress receives 0 to 100 and is called only when the content length is known;
     * onDownloadCompleted is called once per run, from onPostExecute.
     */
    public interface OnDownloadProgressListener {

        void onDownloadProgress(int progress);

        void onDownloadCompleted(boolean status);
    }
}
