/*
 * Stores the app's settings in one private SharedPreferences file, reached through a single
 * instance created on first use. Each setter opens an editor, writes one key and commits
 * synchronously, and each getter reads its key back with a fixed default. Purchase flags use the
 * product id itself as the key. Birthday settings are kept per item as a JSON string under a key
 * built from a prefix and the item id. Font sizes all derive from one stored title size, and
 * saving it also refreshes the sizes cached in Shared.
 */
package com.renratia.sms2grouppro.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.utils.Shared;

import org.json.JSONException;
import org.json.JSONObject;

public class GPreferenceManager {

    /**
     * Static and set only by the constructor, which runs once, so it holds the context from the
     * first getInstance call.
     */
    private static Context context;
    /**
     * Assigned in the constructor, so every instance method depends on getInstance having been
     * called first.
     */
    private static SharedPreferences preferences;

    /**
     * These three are field names inside each birthday's JSON object, not preference keys.
     */
    private static String KEY_BIRTHDAY_STATUS = "KEY_BIRTHDAY_STATUS";
    private static String KEY_BIRTHDAY_HOURS = "KEY_BIRTHDAY_HOURS";
    private static String KEY_BIRTHDAY_MINUTES = "KEY_BIRTHDAY_MINUTES";
    private static String KEY_BIRTHDAY_ID = "KEY_BIRTHDAY_ID";
    private static String KEY_SIGNATURE_STATUS = "KEY_SIGNATURE_STATUS";
    private static String KEY_SIGNATURE = "KEY_SIGNATURE";
    private static String KEY_CURRENT_THEME = "KEY_CURRENT_THEME";
    private static String KEY_CONTACTS_SYNC = "KEY_CONTACTS_SYNC";
    private static String KEY_TEMPLATE_LOADED = "KEY_TEMPLATE_LOADED";
    private static String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";
    private static String KEY_SYSTEM_GROUPS_LOADED = "KEY_SYSTEM_GROUPS_LOADED";
    /**
     * Prefix for birthday entries: the item id is appended, so an item with id 7 is stored under
     * KEY_BIRTHDAY7.
     */
    private static String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_FONT_SIZE = "KEY_FONT_SIZE";


    private static String preferencesName = "GroupSmsProPrefs";
    private static GPreferenceManager ourInstance = null;

    /**
     * The first call builds the instance; later calls return the same one and ignore the context
     * they pass.
     */
    public static GPreferenceManager getInstance(Context context){
        if(ourInstance == null){
            //init
            ourInstance = new GPreferenceManager(context);
        }

        return ourInstance;
    }

    private GPreferenceManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Any id never written reads as false, because it simply has no key in the file.
     */
    public boolean isPurchased(String productId){
        return preferences.getBoolean(productId,false);
    }

    public void setPurchaseStatus(String productId, boolean status){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(productId,status);
        editor.commit();
    }

    public void setTemplatesLoaded(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_TEMPLATE_LOADED, true);
        editor.commit();
    }

    public void setContactsSynced(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_CONTACTS_SYNC, true);
        editor.commit();
    }

    public boolean isContactsSynced(){
        return preferences.getBoolean(KEY_CONTACTS_SYNC, false);
    }

    public void setSignatureOFF(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SIGNATURE_STATUS, false);
        editor.commit();
    }

    public void setSignatureON(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SIGNATURE_STATUS, true);
        editor.commit();
    }

    /**
     * The default is true, so the signature counts as on until setSignatureOFF stores false.
     */
    public boolean isSignatureON(){
        return preferences.getBoolean(KEY_SIGNATURE_STATUS, true);
    }

    public void saveSignature(String signature){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SIGNATURE, signature);
        editor.commit();
    }

    public String getSignature(){
        // Returned only while no signature has been saved through saveSignature.
        String defaultSign = "Sent via GroupSMS Pro\nhttps://short.example/groupsms";
        return preferences.getString(KEY_SIGNATURE, defaultSign);
    }

    public void setFirstLaunched(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FIRST_LAUNCH, true);
        editor.commit();
    }

    /**
     * Reads false until setFirstLaunched has run once; no method here sets it back.
     */
    public boolean isFirstLaunched(){
        return preferences.getBoolean(KEY_FIRST_LAUNCH, false);
    }

    public boolean isTemplatesLoaded(){
        return preferences.getBoolean(KEY_TEMPLATE_LOADED, false);
    }

    public void setSystemGroupsLoaded(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SYSTEM_GROUPS_LOADED, true);
        editor.commit();
    }

    public boolean isSystemGroupsLoaded(){
        return preferences.getBoolean(KEY_SYSTEM_GROUPS_LOADED, false);
    }

    public void setCurrentTheme(int currentTheme){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_CURRENT_THEME, currentTheme);
        editor.commit();
    }

    public int getCurrentTheme(){
        return preferences.getInt(KEY_CURRENT_THEME, 0);
    }

    /**
     * Stores only the on/off flag plus the hour and minute of the item's date; the day, month and
     * year are not saved. If a put throws, whatever the object already holds is still written.
     */
    public void insertBirthdayData(BirthdaysListItem birthday){
        SharedPreferences.Editor editor = preferences.edit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_BIRTHDAY_STATUS, birthday.isOn);
            jsonObject.put(KEY_BIRTHDAY_HOURS, birthday.date.getHours());
            jsonObject.put(KEY_BIRTHDAY_MINUTES, birthday.date.getMinutes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v(getClass().getSimpleName(), "saved birthday: "+KEY_BIRTHDAY+birthday.id+":"+jsonObject.toString());

        editor.putString(KEY_BIRTHDAY+birthday.id,jsonObject.toString());
        editor.commit();
    }

    /**
     * Fills the passed item in place and returns that same object. A missing entry reads as an
     * empty string, and parsing it throws a JSONException, so the catch supplies the defaults.
     */
    public BirthdaysListItem getBirthdayData(BirthdaysListItem birthday){
        String jsonString = preferences.getString(KEY_BIRTHDAY+birthday.id,"");
        Log.v(getClass().getSimpleName(), "get birthday: "+KEY_BIRTHDAY+birthday.id+":"+jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            birthday.isOn = jsonObject.getBoolean(KEY_BIRTHDAY_STATUS);
            birthday.date.setHours(jsonObject.getInt(KEY_BIRTHDAY_HOURS));
            birthday.date.setMinutes(jsonObject.getInt(KEY_BIRTHDAY_MINUTES));

        } catch (JSONException e) {
            // Every field read above is overwritten here, so a missing, broken or partly read
            // entry always yields off at 09:00.
            birthday.isOn = false;
            birthday.date.setMinutes(00);
            birthday.date.setHours(9);
        }

        return birthday;

    }

    /**
     * Only the title size is stored, and the other three sizes are fixed offsets from it.
     * Recomputing them right after the commit keeps Shared in step: saving 20 gives title 20,
     * subtitle 17, subtitle2 14 and heading 26.
     */
    public void saveFontSize(float size){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(KEY_FONT_SIZE, size);
        editor.commit();

        Shared.fontSizeTitle = getFontSizeTitle();
        Shared.fontSizeSubTitle2 = getFontSizeSubTitle2();
        Shared.fontSizeSubTitle = getFontSizeSubTitle();
        Shared.fontSizeHeading = getFontSizeHeader();
    }

    public float getFontSizeHeader(){
        return getFontSizeTitle()+6;
    }

    public float getFontSizeTitle(){
        // Base for all four sizes, 18 when unset; with that default the header is 24, the subtitle
        // 15 and subtitle2 12.
        return preferences.getFloat(KEY_FONT_SIZE, 18);
    }

    public float getFontSizeSubTitle(){
        return getFontSizeTitle()-3;
    }

    public float getFontSizeSubTitle2(){
        return getFontSizeTitle()-6;
    }
}
