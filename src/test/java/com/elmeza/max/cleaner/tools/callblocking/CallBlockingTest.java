/*
 * Robolectric tests that drive the call-blocking screens through their views and check both what
 * is shown and what lands in the block-list and history tables of RecordDatabase. A nested
 * ContentProvider is registered under CallLog.AUTHORITY, so the app's call-log queries reach an
 * in-memory SQLite table filled by the call helper. setUp empties both tables, so each test starts
 * with no blocked numbers and no history. Each tap only records a start intent on the shadow, and
 * the test then builds the next activity from that intent, so the order of clicks and builds
 * matters.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Call blocking: the block list, adding by hand and from the call log, and the blocking history. */
@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {

    /** The call log, served like the system's: it needs READ_CALL_LOG and honours the sort order. */
    public static class CallLogRows extends ContentProvider {
        /**
         * In-memory database made in onCreate; SQLiteDatabase.create(null) gives a database that
         * exists only as long as this provider object.
         */
        private SQLiteDatabase mDb;
        /**
         * The cursor from the latest query, kept so a test can check that the screen closed it
         * after loading.
         */
        private Cursor mLast;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            // The columns match the CallLog.Calls keys that call() fills (number, name, type,
            // date), plus _id and duration.
            mDb.execSQL("create table calls (_id integer primary key, number text, name text, type integer, date integer, duration integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Checked on every query, so the history screen gets a SecurityException until the
            // test grants READ_CALL_LOG to the application.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("READ_CALL_LOG");
            }
            // Columns, selection, arguments and sort order go to SQLite unchanged, so the order
            // the screen asks for is the order of the rows it gets back.
            return mLast = mDb.query("calls", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that id is
            // appended to the given uri.
            return ContentUris.withAppendedId(uri, mDb.insert("calls", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update leave the table as it is and report zero rows affected.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // A left shift by 20 multiplies by 1,048,576, so the arguments are 4,294,967,296 and
        // 1,073,741,824.
        Device.setUp(4096L << 20, 1024L << 20);
        // getInstance hands back one shared instance whose rows outlive a test; truncating both
        // tables here keeps earlier tests' numbers and history out of these assertions.
        RecordDatabase.getInstance().cbAddDatabase.truncate();
        RecordDatabase.getInstance().cbHistoryDatabase.truncate();
    }

    @Test
    public void blockListAddsByHandAndFromTheCallLogAndDeletes() {
        // create(CallLog.AUTHORITY) registers the provider under that authority, so resolver calls
        // on CallLog.Calls.CONTENT_URI from the app are answered by this table.
        CallLogRows calls = Robolectric.buildContentProvider(CallLogRows.class).create(CallLog.AUTHORITY).get();
        long now = System.currentTimeMillis();
        // Dates are relative to now: 3,600,000 ms is one hour, so this call is later shown as "1
        // hour ago".
        calls.insert(CallLog.Calls.CONTENT_URI, call("+15550001", "Bob", now - 3600000));
        // A call with an empty number; the history assertion below lists only Bob's row, so this
        // one must be left out.
        calls.insert(CallLog.Calls.CONTENT_URI, call("", "Hidden", now - 60000));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tools row only records a start intent; the next statement builds
        // CallListActivity from it.
        Screens.clickRow((ListView) main.findViewById(R.id.tools_fragment_ll), main.getString(R.string.title_call_blocking));
        // The controller is kept so the list screen can be paused and resumed later, which makes
        // it reload the block list.
        ActivityController<CallListActivity> controller = Robolectric.buildActivity(CallListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CallListActivity list = controller.get();
        ListView numbers = list.findViewById(R.id.call_list_lv);
        // Empty because setUp truncated the block-list table.
        assertTrue(Screens.rows(numbers).isEmpty());

        list.findViewById(R.id.call_list_add_number).performClick();
        AddNumberActivity add = Robolectric.buildActivity(AddNumberActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_number_phone)).setText("5551234");
        ((EditText) add.findViewById(R.id.add_number_name)).setText("Spam");
        // A seven-digit number with a name is accepted, stored and the screen finishes.
        add.findViewById(R.id.add_number_confirm).performClick();
        assertTrue(add.isFinishing());
        // A call from the number with its country code is blocked too.
        assertTrue(RecordDatabase.getInstance().cbAddDatabase.isBlocking("+15551234"));

        // The call history asks for READ_CALL_LOG first and opens once it is granted.
        list.findViewById(R.id.call_list_call_history).performClick();
        // The click has only asked for the permission; no history screen has been started yet.
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Granting on the application is needed as well as the result callback, because the
        // provider checks the permission itself on every query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The requestCode is read back from the recorded request, so the callback matches what the
        // screen asked for.
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
        CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView log = history.findViewById(R.id.call_history_lv);
        // Screens.rows flattens each row's texts, so this is one row of three texts: the
        // empty-number call is left out and the date is shown relative to now.
        assertEquals(List.of("+15550001", "Bob", "1 hour ago"), Screens.rows(log));
        assertTrue(calls.mLast.isClosed());
        // Tapping Bob's row adds his number and name to the block list (checked after the resume
        // below) and closes the history.
        Screens.clickRow(log, "Bob");
        assertTrue(history.isFinishing());

        // Pause and resume make the list re-read the table, so both the typed number and Bob's
        // appear.
        controller.pause().resume();
        List<String> rows = Screens.rows(numbers);
        assertTrue(rows.containsAll(List.of("5551234", "Spam", "+15550001", "Bob")));
        // Dividing the flat text index by 3 turns it into a row position, which holds while each
        // block-list row yields three texts; an index of 3, for example, is row 1.
        int spam = rows.indexOf("5551234") / 3;
        // The delete button comes from a freshly built view of that position; the list reflects
        // the removal without another resume.
        numbers.getAdapter().getView(spam, null, numbers).findViewById(R.id.call_list_item_delete).performClick();
        rows = Screens.rows(numbers);
        assertFalse(rows.contains("5551234"));
        assertTrue(rows.contains("+15550001"));
    }

    @Test
    public void addNumberRefusesEmptyAndShortNumbers() {
        // Built with no intent, straight to the add screen rather than through the list.
        AddNumberActivity add = Robolectric.buildActivity(AddNumberActivity.class).setup().get();
        EditText phone = add.findViewById(R.id.add_number_phone);
        // Confirming with the phone field empty shows the cb_enter_a_number toast.
        add.findViewById(R.id.add_number_confirm).performClick();
        assertEquals(add.getString(R.string.cb_enter_a_number), ShadowToast.getTextOfLatestToast());
        // Three digits are refused with cb_check_phone_number, while four are accepted below, so
        // four is the shortest length stored.
        phone.setText("123");
        add.findViewById(R.id.add_number_confirm).performClick();
        assertEquals(add.getString(R.string.cb_check_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // A count of zero shows that neither refused attempt wrote a row.
        assertEquals(0, RecordDatabase.getInstance().cbAddDatabase.getCount());
        phone.setText("1234");
        add.findViewById(R.id.add_number_confirm).performClick();
        assertTrue(add.isFinishing());
        // The number is stored exactly as typed.
        assertTrue(RecordDatabase.getInstance().cbAddDatabase.isExist("1234"));
    }

    @Test
    public void blockingHistoryShowsItsListAndMenus() {
        CallListActivity list = Robolectric.buildActivity(CallListActivity.class).setup().get();
        list.findViewById(R.id.call_list_blocking_history).performClick();
        // The intent is kept so the history screen can be opened twice, first empty and then after
        // a record is stored.
        Intent intent = shadowOf(list).getNextStartedActivity();
        BlockingHistoryActivity empty = Robolectric.buildActivity(BlockingHistoryActivity.class, intent).setup().get();
        assertEquals(0, ((ListView) empty.findViewById(R.id.blocking_history_lv)).getAdapter().getCount());

        // Nothing in the app records blocked calls; a stored one shows how its row menu works.
        RecordDatabase.getInstance().cbHistoryDatabase.add(new BlockingHistoryRecord("5551234",
                String.valueOf(System.currentTimeMillis() - 60000)));
        // A new instance is built because the screen reads the table when it is set up.
        BlockingHistoryActivity screen = Robolectric.buildActivity(BlockingHistoryActivity.class, intent).setup().get();
        ListView rows = screen.findViewById(R.id.blocking_history_lv);
        // The stored time, 60,000 ms before now, is shown as "1 minute ago".
        assertEquals(List.of("5551234", "1 minute ago"), Screens.rows(rows));
        // Tapping a row opens a popup menu, which ShadowPopupMenu hands back as the latest one.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.blocking_history_item_ll).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(screen.getString(R.string.cb_call), menu.getMenu().getItem(1).getTitle().toString());
        // The listener is called directly with item 1 (Call), as a shown menu would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial intent carries the stored number as a tel: uri; item 2 below sends a text to
        // the same number with smsto:.
        assertEquals("tel:5551234", call.getDataString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        assertEquals("smsto:5551234", shadowOf(screen).getNextStartedActivity().getDataString());

        // The screen's own menu button; its item 0 deletes the whole history.
        screen.findViewById(R.id.blocking_history_menu).performClick();
        PopupMenu all = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(screen.getString(R.string.cb_delete_all), all.getMenu().getItem(0).getTitle().toString());
        shadowOf(all).getOnMenuItemClickListener().onMenuItemClick(all.getMenu().getItem(0));
        // The open list is emptied in place, and the table count below shows the rows are gone
        // from storage too.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, RecordDatabase.getInstance().cbHistoryDatabase.getCount());
    }

    /**
     * Builds an incoming-call row for CallLogRows: the CallLog.Calls constants name the number,
     * name, type and date columns of its table, and duration stays null.
     */
    private static ContentValues call(String number, String name, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.DATE, date);
        return values;
    }
}
