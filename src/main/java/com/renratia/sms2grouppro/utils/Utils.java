/*
 * Collects static helpers used across screens. They detect the device, read system bar heights,
 * format dates, and theme the action bar and system bars from Shared.selectedThemes. They also
 * save, load and delete bitmaps, convert between dp and pixels, build diagnostic text, toggle the
 * soft keyboard and show yes/no dialogs. The image helpers that take a bare file name resolve it
 * against Constants.directories.images, so that directory must be set first. The theming helpers
 * need a selected theme.
 */
package com.renratia.sms2grouppro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * True only when the manufacturer string matches case-insensitively and the release string
     * begins with 4.2.2.
     */
    public static boolean isSamsung_4_2_2() {
        String deviceMan = Build.MANUFACTURER;
        String deviceRel = Build.VERSION.RELEASE;
        return ("samsung".equalsIgnoreCase(deviceMan) && deviceRel.startsWith("4.2.2"));
    }

    /**
     * Looks up the platform dimension by name and returns 0 when the resource does not exist.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as the status bar height; devices without the resource report 0.
     */
    public static int getNavBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds an oval with a 2 dp white border, filled with the selected theme's secondary colour.
     */
    public static GradientDrawable getAdTagBg(Context context){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(dpToPixels(context,2),context.getResources().getColor(R.color.white));
        gradientDrawable.setColor(Shared.selectedThemes.secondary);
        return gradientDrawable;
    }

    /**
     * Date.getDay returns 0 for Sunday through 6 for Saturday, so adding one maps the days to
     * cases 1 to 7. For example, a Wednesday gives 3 + 1 = 4, which returns "WED".
     */
    public static String getDayName(Date date) {
        String day = "";
        switch (date.getDay() + 1) {
            case 1:
                day = "SUN";
                break;
            case 2:
                day = "MON";
                break;
            case 3:
                day = "TUE";
                break;
            case 4:
                day = "WED";
                break;
            case 5:
                day = "THU";
                break;
            case 6:
                day = "FRI";
                break;
            case 7:
                day = "SAT";
                break;
        }

        return day;
    }


    /**
     * Formats a time as hh:mm AM/PM in the default time zone. 00:05 gives hour 0, then 12, so
     * "12:05 AM". 12:30 gives 0, then 12, so "12:30 PM". 13:07 gives 1, so "01:07 PM".
     */
    public static String getTimeFormate(Date date) {

        int hrs = date.getHours();
        String em = "";
        if (hrs >= 12) {
            hrs = hrs % 12;
            em = "PM";
        } else {
            em = "AM";
        }

        // Hour 0 after the modulo covers both midnight and noon, which the 12-hour clock shows as
        // 12.
        if (hrs == 0) {
            hrs = 12;
        }

        String hrString = "";
        if (hrs < 10) {
            hrString = "0" + hrs;
        } else {
            hrString = hrs + "";
        }
        String minString = "";
        if (date.getMinutes() < 10) {
            minString = "0" + date.getMinutes();
        } else {
            minString = date.getMinutes() + "";
        }


        return hrString + ":" + minString + " " + em;
    }


    /**
     * On API 21 and above, colours the status and navigation bars. It then installs the custom
     * action-bar layout and fills in its title and icons.
     */
    public static void setupActionBar(Activity activity, android.support.v7.app.ActionBar actionBar, String title,
                                      int leftIcon, int rightIcon, final View.OnClickListener onBackClickedListener, final View.OnClickListener onMenuClickedListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Shared.selectedThemes.primary);
            window.setNavigationBarColor(Shared.selectedThemes.primary);
        }

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Shared.selectedThemes.primary));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar_layout);
        }

        // These views are found through the activity. They must exist either in the custom view
        // installed above or in the activity's own layout, otherwise setText throws a
        // NullPointerException.
        TextView titleTextView = (TextView) activity.findViewById(R.id.action_bar_title);
        ImageView leftIconImageView = (ImageView) activity.findViewById(R.id.action_bar_left_icon);
        ImageView rightIconImageView = (ImageView) activity.findViewById(R.id.action_bar_right_icon);

        titleTextView.setText(title);
        // Passing -1 hides the icon with INVISIBLE, which keeps its space in the layout. A null
        // listener leaves any click listener that was already set.
        if (leftIcon == -1) {
            leftIconImageView.setVisibility(View.INVISIBLE);
        } else {
            leftIconImageView.setVisibility(View.VISIBLE);
            leftIconImageView.setImageResource(leftIcon);
            if (onBackClickedListener != null) {
                leftIconImageView.setOnClickListener(onBackClickedListener);
            }
        }
        if (rightIcon == -1) {
            rightIconImageView.setVisibility(View.INVISIBLE);
        } else {
            rightIconImageView.setVisibility(View.VISIBLE);
            rightIconImageView.setImageResource(rightIcon);
            if (onMenuClickedListener != null) {
                rightIconImageView.setOnClickListener(onMenuClickedListener);
            }
        }
    }

    /**
     * Uses the standard action-bar title instead of the custom layout, and applies the same bar
     * colours.
     */
    public static void setupSimpleActionBar(Activity activity, android.support.v7.app.ActionBar actionBar, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Shared.selectedThemes.primary);
            window.setNavigationBarColor(Shared.selectedThemes.primary);
        }

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Shared.selectedThemes.primary));
            actionBar.setTitle(title);
        }
    }


    /**
     * Writes a PNG named by the current time to the second into a hidden folder on external
     * storage. It returns the file, or null when writing fails.
     */
    public static File savebitmap(Bitmap bmp) {
        String extr = Environment.getExternalStorageDirectory().toString();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PNG_" + timeStamp + ".png";

        File folder = new File(extr, "/.GroupSMS");
        File file = null;

        folder.mkdirs();
        file = new File(extr + "/.GroupSMS", imageFileName);
        // Two saves within the same second produce the same name, so the earlier file is deleted
        // and replaced.
        if (file.exists()) {
            file.delete();
            file = new File(extr + "/.GroupSMS", imageFileName);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Writes PNG data under the name JPG_<id>.jpg and returns only that name, never a path. Saving
     * twice with the same id overwrites the earlier image.
     */
    public static String saveToInternalSorage(long id, Bitmap bitmapImage) {
        String imageFileName = "JPG_" + id + ".jpg";
        File mypath = new File(Constants.directories.images, imageFileName);
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitmapImage object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 80, fos);
        } catch (Exception e) {
            e.printStackTrace();
            // No name is returned for a file that could not be written.
            return null;
        }

        Log.v("Utils", "createdPath:" + mypath.getAbsolutePath());
        return imageFileName;
    }

    /**
     * Takes a name relative to the images directory, as returned by saveToInternalSorage, and does
     * nothing when the file is absent.
     */
    public static void deleteImageFromStorage(String filePath) {
        File f = new File(Constants.directories.images, filePath);
        if (f.exists())
            f.delete();
    }


    public static Bitmap loadImageFromStorage(String fileName) {
        Bitmap b = null;
        File f = new File(Constants.directories.images, fileName);
        // Returns null when the file is missing.
        try (FileInputStream in = new FileInputStream(f)) {
            // decodeStream also returns null when the file exists but cannot be decoded.
            b = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * The cast truncates. For example, 2.5 dp at density 1.5 gives 3.75, which becomes 3.
     */
    public static int dpToPixels(Context context, float dips) {
        return (int) (dips * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns a float, so unlike dpToPixels no precision is lost. For example, 3 px at density 1.5
     * gives 2.0 dp.
     */
    public static float pixelsToDp(Context context, int pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }


    /**
     * Builds a fixed-layout text block of device, locale and app-version details. The version is
     * left empty if the package lookup fails.
     */
    public static String getDignosticData(Context context) {
        String release = Build.VERSION.RELEASE;
        String modelNumber = Build.MODEL;
        String language = Locale.getDefault().getLanguage();
        String country = context.getResources().getConfiguration().locale.getCountry();
        String fulllocale = context.getResources().getConfiguration().locale.getDisplayCountry();

        PackageInfo packageinfo = null;
        String versionName = "";
        try {
            packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String dignosticData = "-----------------------------------\n" +
                "DIAGNOSTIC DATA:\n" +
                "-----------------------------------\n" +
                "Device Type: " + "Android" + "\n" +
                "App Name: " + "GroupSMS" + "\n" +
                "App Id: " + context.getPackageName() + "\n" +
                "App Version: " + versionName + "\n" +
                "OS Version: " + release + "\n" +
                "Model: " + modelNumber + "\n" +
                "Language: " + language + "\n" +
                "Country: " + country + " " + fulllocale;
        return dignosticData;
    }

    /**
     * A null field is ignored rather than raising an error.
     */
    public static void showKeyboard(Context context, EditText edittext) {
        if (edittext != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edittext, 0);
        }
    }

    public static void hideKeyboard(Context context, EditText edittext) {
        if (edittext != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }
    /**
     * When no "No" listener is given, a no-op listener is attached, so that button only dismisses
     * the dialog.
     */
    public static void alert(Context context, String title, String message, DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Yes",yesClick);
        if(noClick==null){
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }else{
            builder.setNegativeButton("No",noClick);
        }
        builder.show();
    }
}
