/*
 * Drives PopActivity's invite-code and sign-reminder dialogs against the test backend and collects
 * every JsEvent posted on the default bus. Users are created through ApiClient.register under
 * distinct device ids, so each code belongs to its own backend account. The reminder test
 * registers an in-memory content provider under the calendar authority and reads back the
 * calendar, event and reminder rows the app writes. Each test registers this subscriber itself,
 * and the @After method unregisters it.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.EditText;

import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.ui.activity.PopActivity;
import com.daltenor.trainmoney.util.CalendarHelper;
import com.webframe.data.JsEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinPopTest extends AppTestBase {
    /**
     * Events are kept in posting order, and the tests read the last one to see what was announced
     * most recently.
     */
    private final List<JsEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(JsEvent e) {
        events.add(e);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** Calendar provider: rows per table (last path segment), delete by "column = ?". */
    public static class Calendars extends ContentProvider {
        /**
         * The map is static because Robolectric creates the provider instance and the test reads
         * rows through the class; keys are the last URI segment, such as "calendars", "events" or
         * "reminders".
         */
        static final Map<String, List<ContentValues>> rows = new HashMap<>();
        /**
         * One counter is shared by all tables, so ids are unique across the provider and the first
         * row inserted anywhere gets 1.
         */
        private long next;

        /**
         * computeIfAbsent creates an empty table on first use, so querying a table that was never
         * written returns an empty cursor.
         */
        private List<ContentValues> table(Uri uri) {
            return rows.computeIfAbsent(uri.getLastPathSegment(), k -> new ArrayList<>());
        }

        /**
         * Clearing here makes each setupContentProvider call start with no rows.
         */
        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Projection, selection and sort order are ignored: every query returns all rows of
            // the table, exposing only the _id column.
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            for (ContentValues v : table(uri)) {
                c.addRow(new Object[]{v.getAsLong("_id")});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // The _id is put into the caller's ContentValues object itself, which is how the test
            // later reads event and reminder ids.
            v.put("_id", ++next);
            table(uri).add(v);
            return ContentUris.withAppendedId(uri, next);
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // The selection is expected in the form "column = ?" with one argument; for "title =
            // ?" the column is "title" and rows whose title equals a[0] are removed.
            String col = s.split(" = ")[0];
            List<ContentValues> t = table(uri);
            int before = t.size();
            t.removeIf(v -> a[0].equals(v.getAsString(col)));
            // The count removed is returned, and CalendarHelper.deleteCalendarEvent hands it back
            // to the test at the end of calendarReminder.
            return before - t.size();
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * The "type" extra picks which dialog PopActivity shows.
     */
    private PopActivity pop(int type) {
        return Robolectric.buildActivity(PopActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Each call sets a new ANDROID_ID so the backend registers a separate user, then blocks until
     * the register callback has pulled userCode out of the reply data.
     */
    private String register(String device) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
        String[] code = new String[1];
        ApiClient.register(r -> code[0] = com.alibaba.fastjson.JSON.parseObject(r.getData()).getString("userCode"));
        waitUntil(() -> code[0] != null);
        return code[0];
    }

    // Another user's 6-char code binds and is announced; own code and a second bind get the server's message
    @Test
    public void inviteCodeBind() {
        EventBus.getDefault().register(this);
        // The other user is registered first, so the session belongs to "own" when the dialog
        // opens.
        String other = register("coin-invite-other");
        String own = register("coin-invite-me");
        PopActivity pop = pop(PopActivity.TYPE_INVITE_CODE);
        EditText edit = pop.findViewById(R.id.edit_solid);
        // Five characters of the six-character code keep OK disabled; the full code enables it.
        edit.setText(other.substring(0, 5));
        assertFalse(pop.findViewById(R.id.ok).isEnabled());
        edit.setText(other);
        assertTrue(pop.findViewById(R.id.ok).isEnabled());
        pop.findViewById(R.id.ok).performClick();
        waitUntil(pop::isFinishing);
        assertEquals(JsEvent.EVT_INVITE, events.get(events.size() - 1).getParam());

        // Entering the user's own code and then binding "other" a second time must each be
        // refused: two toasts in all, the latest being the server's message, and still only the
        // first EVT_INVITE.
        for (String code : new String[]{own, other}) {
            pop = pop(PopActivity.TYPE_INVITE_CODE);
            ((EditText) pop.findViewById(R.id.edit_solid)).setText(code);
            pop.findViewById(R.id.ok).performClick();
            waitUntil(pop::isFinishing);
        }
        assertEquals("已填写过邀请码", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, events.size());
    }

    // The sign reminder goes into the calendar at 08:30, replacing an earlier one, then the server is told
    @Test
    public void calendarReminder() {
        EventBus.getDefault().register(this);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "coin-remind");
        // The provider is registered before the dialog opens, but calendar permissions are not yet
        // granted, so the first click must write no event.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        PopActivity pop = pop(PopActivity.TYPE_REMIND);
        pop.findViewById(R.id.ok).performClick();
        // getOrDefault is used because the events table may not exist yet.
        assertTrue(Calendars.rows.getOrDefault("events", new ArrayList<>()).isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Two granted runs show that the second reminder replaces the first: afterwards there is
        // still one calendar and one event.
        for (int i = 0; i < 2; i++) {
            pop = pop(PopActivity.TYPE_REMIND);
            pop.findViewById(R.id.ok).performClick();
            assertEquals(pop.getString(R.string.tip_remind_success), ShadowToast.getTextOfLatestToast());
            waitUntil(pop::isFinishing);
        }
        assertEquals(JsEvent.EVT_REMIND, events.get(events.size() - 1).getParam());
        assertEquals(1, Calendars.rows.get("calendars").size());
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL,
                Calendars.rows.get("calendars").get(0).getAsString(CalendarContract.Calendars.ACCOUNT_TYPE));
        List<ContentValues> evs = Calendars.rows.get("events");
        assertEquals(1, evs.size());
        ContentValues ev = evs.get(0);
        String title = pop.getString(R.string.tip_remind_title);
        assertEquals(title, ev.getAsString(CalendarContract.Events.TITLE));
        // The calendar row was the first insert of all, so it holds id 1 and the event points to
        // it.
        assertEquals(1L, (long) ev.getAsLong(CalendarContract.Events.CALENDAR_ID));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(ev.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        // 3600000 ms is one hour between the event's start and end.
        assertEquals(3600000L, ev.getAsLong(CalendarContract.Events.DTEND) - ev.getAsLong(CalendarContract.Events.DTSTART));
        // Index 1 is the reminder from the second run, which must point to the event that
        // survived.
        ContentValues rem = Calendars.rows.get("reminders").get(1);
        assertEquals(ev.getAsLong("_id"), rem.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(0, (int) rem.getAsInteger(CalendarContract.Reminders.MINUTES));
        // evs is the same list object the provider edits, so deleting by title must leave it
        // empty.
        assertEquals(1, CalendarHelper.deleteCalendarEvent(pop, title));
        assertTrue(evs.isEmpty());
    }
}
