/*
 * Holds process-wide mutable state shared between screens as public statics: the crop handoff
 * bitmap, the selected theme, search widgets, loaded caches, current selections, fragment and
 * widget references, and font sizes. It also declares the callback interfaces that loaders use.
 * Most of these follow a two-step pattern: one call per item as it loads, then one call with the
 * complete list. Any class can read or replace a field at any time, so a reader must allow for
 * null values before the owning screen has filled them.
 */
package com.renratia.sms2grouppro.utils;

import android.graphics.Bitmap;

import com.github.clans.fab.FloatingActionMenu;
import com.renratia.sms2grouppro.fragment.FragmentBirthdays;
import com.renratia.sms2grouppro.fragment.FragmentContacts;
import com.renratia.sms2grouppro.fragment.FragmentGroups;
import com.renratia.sms2grouppro.fragment.FragmentHistory;
import com.renratia.sms2grouppro.fragment.FragmentMore;
import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsItem;
import com.renratia.sms2grouppro.models.GTheme;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.models.TemplateGroupItem;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shared {

    /**
     * Carries a bitmap into CropActivity and its cropped result back out.
     */
    public static Bitmap croppedImage;
    public static String LOCAL_DIR;
    public static final String signature = "Sent via GroupSMS Pro\n" +
            "https://short.example/app";

    /**
     * These per-screen counters start at zero and live only as long as the process.
     */
    public static int groups_adCount = 0;
    public static int contacts_adCount = 0;
    public static int history_adCount = 0;
    public static int birthday_adCount = 0;
    public static int settings_adCount = 0;


    /**
     * Must be non-null before Utils.setupActionBar, setupSimpleActionBar or getAdTagBg run, since
     * they read its colours directly.
     */
    public static GTheme selectedThemes = null;
    /**
     * A single slot; assigning a new listener replaces the previous one.
     */
    public static OnThemeChangedListener onThemeChangedListener = null;
    public interface OnThemeChangedListener {
        void onThemeChanged(int position);
    }

    public static MaterialSearchView searchView;
    public static MaterialSearchView.OnQueryTextListener searchQueryTextListener;

    public static String GT_ADs_ANDROID = "gtads_android.plist";


    // all local cache
    public static ArrayList<GTheme> themes = null;
    /**
     * The caches start null, so a null value means nothing has been stored yet, as opposed to an
     * empty result.
     */
    public static ArrayList<GroupListItem> groupsItems = null;
    public static HashMap<Long, ContactsEntity> phoneBookHashMap = null;
    public static HashMap<Long, ContactsEntity> phoneBookWithEmailHashMap = null;
    public static HashMap<String, GroupListItem> groupsHashMap = null;
    public static ArrayList<TemplateGroupItem> templates = null;


    /**
     * Selections start as empty lists rather than null. They are shared and mutable, so any screen
     * that adds to them affects every other screen.
     */
    public static List<Long> selectedContactIds = new ArrayList<>();
    public static ArrayList<GroupListItem> selectedGroups = new ArrayList<>();

    /**
     * A single listener slot; only the most recently assigned listener is told about phone-book
     * loading.
     */
    public static OnPhoneBookLoadedListener onPhoneBookLoadedListener = null;

    /**
     * The fragment references stay null until they are assigned, and they keep the last assigned
     * instance alive.
     */
    public static FragmentBirthdays fragmentBirthdays = null;
    public static FragmentContacts fragmentContacts = null;
    public static FragmentGroups fragmentGroups = null;
    public static FragmentHistory fragmentHistory = null;
    public static FragmentMore fragmentMore = null;


    public static FloatingActionMenu mainFabMenu = null;
    /**
     * Holds one of the Constants.FAB_Actions values.
     */
    public static int fabAction = Constants.FAB_Actions.NONE;


    public static RotateLoading rotateLoading = null;


    /**
     * updateIndex accompanies each single-contact callback. The completion call adds a flag
     * telling whether the finished list is the email-bearing one.
     */
    public interface OnPhoneBookLoadedListener {
        void onPhoneContactLoaded(ContactsEntity contact, int updateIndex);

        void onCompletePhoneBookLoaded(ArrayList<ContactsEntity> contacts, boolean withEmail);

    }
    public interface OnTemplatesLoadedListener {
        void onTemplateLoaded(TemplateGroupItem group);

        void onCompleteTemplatesLoaded(ArrayList<TemplateGroupItem> templates);
    }


    public interface OnGroupEmailLoadedListener {
        void onEmailsLoaded(ArrayList<String> emails);
    }

    public interface OnGroupLoadedListener {
        void onSingleGroupLoaded(GroupListItem group);

        void onAllGroupsLoaded(ArrayList<GroupListItem> groups);
    }

    public interface OnHistoryLoadedListener {
        void onHistoryLoaded(HistoryItem history);

        void onCompleteHistoryLoaded(ArrayList<HistoryItem> histories);
    }

    public interface OnContactLoadedListener {
        void onContactLoaded(ContactsItem contact);

        void onAllContactLoaded(ArrayList<ContactsItem> contacts);
    }

    public interface OnBirthdaysLoadedListener {
        void onSingleBirthdayLoaded(BirthdaysListItem birthday);

        void onAllBirthdaysLoaded(ArrayList<BirthdaysListItem> birthdays);
    }

    public interface OnGroupContactDeletedListener {
        void onGroupContactDeleted(long id);

        void onAllGroupContactDeleted();
    }

    /**
     * The font sizes are zero until set, and views sized from them before then would get zero.
     */
    public static float fontSizeHeading = 0x00;
    public static float fontSizeTitle = 0x00;
    public static float fontSizeSubTitle = 0x00;
    public static float fontSizeSubTitle2 = 0x00;

    /**
     * A plain flag with no synchronisation; whoever reads it decides when to clear it.
     */
    public static boolean refreshGroups = false;


    public interface OnMultipleGroupLoadedListener {
        void onGroupsLoaded(ArrayList<GroupForNewMsg> groups);
    }

    public interface OnActionListener {
        void onActionDone(boolean status);
    }

}
