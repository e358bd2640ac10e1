/*
 * Sets up process-wide state when the app starts. It builds the theme list from three parallel
 * color arrays and copies the saved font sizes into static fields of Shared, which the adapters
 * read when drawing rows. It also prepares a folder on external storage and a private image
 * folder. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.renratia.sms2grouppro;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.renratia.sms2grouppro.models.GTheme;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.Shared;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GroupSMS extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Resources resources = getResources();

        int[] themesPrimColors = resources.getIntArray(R.array.themes_colors_primary);

        int[] themesSecColors = resources.getIntArray(R.array.themes_colors_secondary);

        int[] themesOpaqColors = resources.getIntArray(R.array.themes_colors_opaque);


        Shared.themes = new ArrayList<>();

        // The three color arrays are read at the same index, so the secondary and opaque arrays
        // must be at least as long as the primary one; one theme is made for each primary color.
        for (int c = 0; c < themesPrimColors.length; c++) {
            Shared.themes.add(new GTheme(themesPrimColors[c], themesSecColors[c], themesOpaqColors[c]));
        }

        GPreferenceManager preferencesManager = GPreferenceManager.getInstance(this);

        // The first theme is always the starting selection, so the primary color array must not be
        // empty.
        Shared.selectedThemes = Shared.themes.get(0);
        Shared.fontSizeTitle = preferencesManager.getFontSizeTitle();
        Shared.fontSizeSubTitle2 = preferencesManager.getFontSizeSubTitle2();
        Shared.fontSizeSubTitle = preferencesManager.getFontSizeSubTitle();
        Shared.fontSizeHeading = preferencesManager.getFontSizeHeader();

        Shared.LOCAL_DIR = Environment.getExternalStorageDirectory()
                .getPath() + "/GroupSMS";

        Log.v("app directory", Shared.LOCAL_DIR);

        File directory = new File(Shared.LOCAL_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // getDir creates the private directory when it is absent, so the createNewFile branch
        // below runs only if the directory still does not exist afterwards.
        Constants.directories.images = new ContextWrapper(this).getDir("imageDir", Context.MODE_PRIVATE);

        if (!Constants.directories.images.exists()) {
            try {
                Constants.directories.images.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load when
        // onCreate first uses them.
        MultiDex.install(this);
    }
}
