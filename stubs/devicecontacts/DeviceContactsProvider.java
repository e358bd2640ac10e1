// Stand-in for the device's contacts database (ContactsContract, authority com.android.contacts), kept in SQLite.
package devicecontacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Register with Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY).
 * A contact is the data rows sharing a contact_id: insert each into ContactsContract.Data.CONTENT_URI with
 * contact_id, mimetype and data1..data3; display_name and photo_uri put on any one row show on all rows of that
 * contact. dirty is the contact's, as on a device: inserting or changing any of its rows sets it, and a sync
 * clears it by updating dirty to 0 on all of the contact's rows. A group is inserted into
 * ContactsContract.Groups.CONTENT_URI with title (group_visible defaults to 1); a member is a data row of
 * mimetype GroupMembership.CONTENT_ITEM_TYPE with data1 = the group's _id. For example:
 *   values: contact_id=1, mimetype=Phone.CONTENT_ITEM_TYPE, display_name="Ann Lee", data1="555 0101", data2=Phone.TYPE_MOBILE
 *   values: contact_id=1, mimetype=StructuredName.CONTENT_ITEM_TYPE, data2="Ann", data3="Lee"
 *   long group = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values: title="Team"))
 *   values: contact_id=1, mimetype=GroupMembership.CONTENT_ITEM_TYPE, data1=group
 * Queries answer data, data/phones, data/emails, contacts/#/data, groups and groups_summary (with summ_phones:
 * the members that have a phone row). Changes notify the changed URI and, for data, Phone.CONTENT_URI.
 */
public class DeviceContactsProvider extends ContentProvider {

    private static final int DATA = 1;
    private static final int PHONES = 2;
    private static final int EMAILS = 3;
    private static final int CONTACT_DATA = 4;
    private static final int GROUPS = 5;
    private static final int GROUPS_SUMMARY = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups_summary", GROUPS_SUMMARY);
    }

    // Groups with the count of their members that have a phone row; its two ? take the mimetypes.
    private static final String GROUPS_SUMMARY_QUERY = "(SELECT group_rows.*, (SELECT COUNT(DISTINCT m.contact_id)"
            + " FROM data_rows m WHERE m.mimetype = ? AND m.data1 = group_rows._id AND m.contact_id IN"
            + " (SELECT p.contact_id FROM data_rows p WHERE p.mimetype = ?)) AS summ_phones FROM group_rows)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " mimetype TEXT, display_name TEXT, photo_uri TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
                        + " dirty INTEGER DEFAULT 1)");
                // every row shows its contact's name, photo and dirty flag
                db.execSQL("CREATE VIEW data_view AS SELECT d._id, d.contact_id, d.mimetype, d.data1, d.data2,"
                        + " d.data3,"
                        + " CAST((SELECT MAX(n.dirty) FROM data_rows n WHERE n.contact_id = d.contact_id) AS INTEGER) AS dirty,"
                        + " (SELECT MAX(n.display_name) FROM data_rows n WHERE n.contact_id = d.contact_id) AS display_name,"
                        + " (SELECT MAX(n.photo_uri) FROM data_rows n WHERE n.contact_id = d.contact_id) AS photo_uri"
                        + " FROM data_rows d");
                db.execSQL("CREATE TABLE group_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " group_visible INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String from = "data_view";
        String filter = null;
        String[] args = new String[0];
        switch (MATCHER.match(uri)) {
            case DATA:
                break;
            case PHONES:
                filter = "mimetype = ?";
                args = new String[]{Phone.CONTENT_ITEM_TYPE};
                break;
            case EMAILS:
                filter = "mimetype = ?";
                args = new String[]{Email.CONTENT_ITEM_TYPE};
                break;
            case CONTACT_DATA:
                filter = "contact_id = ?";
                args = new String[]{uri.getPathSegments().get(1)};
                break;
            case GROUPS:
                from = "group_rows";
                break;
            // Only summ_phones is added; the real summary also has summ_count, the number of
            // members.
            case GROUPS_SUMMARY:
                from = GROUPS_SUMMARY_QUERY;
                args = new String[]{GroupMembership.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = filter == null ? selection
                : selection == null ? filter : filter + " AND (" + selection + ")";
        // the caller's arguments follow this provider's own, in the order of their ? in the statement
        if (selectionArgs != null) {
            String[] all = new String[args.length + selectionArgs.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            args = all;
        }
        return helper.getWritableDatabase().query(from, projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Data rows here are keyed by contact_id; the real provider takes raw_contact_id on insert
        // and derives contact_id.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // a change to a contact's data makes the contact dirty, unless the caller sets the flag
        if (MATCHER.match(uri) == DATA && !values.containsKey("dirty")) {
            values.put("dirty", 1);
        }
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // Rows are written through Data.CONTENT_URI and Groups.CONTENT_URI only.
    private String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case DATA:
                return "data_rows";
            case GROUPS:
                return "group_rows";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // Observers of the phone rows (ContentObserverService) hear of every data change.
    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        if (MATCHER.match(uri) == DATA) {
            resolver.notifyChange(Phone.CONTENT_URI, null);
        }
    }
}
