/*
 * Exercises the attendance, monthly statistics, field sign-in and footprint screens against the
 * SchoolServer that Harness boots, logged in during setUp as the user the store knows as "101".
 * Positions reach the screens through Robolectric's location manager. gpsAt keeps posting GPS
 * positions, idling the AMap client's own loopers and then the main looper, until the screen shows
 * it has taken one. Test data goes straight into server.store under its lock, through addPunch or
 * direct edits, and results are checked in the views and in the store's punches and sign-ins.
 * Tests that change store settings restore them in a finally block.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.location.APSService;
import com.amap.api.maps2d.MapView;
import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.fragment.FootPrintFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clock in and out, another day's attendance, the month's statistics, field
 * sign-in and my footprints. The position comes from the real AMap location client, fed by
 * Robolectric's GPS provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest {

    /** A WGS-84 position that AMap reports (as GCJ-02) at the centre of the school's area. */
    private static final double SCHOOL_LAT = 31.82258, SCHOOL_LNG = 117.22177;
    /**
     * Indexed by a punch's result code, so code "2" shows as RESULTS[2]; a slot with no punch
     * shows RESULTS[0].
     */
    private static final String[] RESULTS = {"缺卡", "正常", "迟到", "早退"};

    private SchoolServer server;
    /**
     * Shadow of the system location manager, used to switch providers and to push the positions
     * the AMap client listens for.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
        Context app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location and the GPS provider must both be on; with the provider off, a punch gets the
        // GPS-off toast instead.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The manifest declares no APSService: as on a device, binding it fails and the AMap
        // client locates in-process.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, APSService.class));
    }

    @After
    public void end() {
        Harness.end();
    }

    /** A GPS receiver with satellites in view, reporting once a second until the screen took a fix. */
    private void gpsAt(double latitude, double longitude, String what, BooleanSupplier taken) {
        // No position is simulated before the AMap client has registered for GPS updates, since an
        // earlier one would reach no listener.
        Harness.waitUntil("the GPS request", () -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // At most 20 simulated seconds; stops as soon as the screen's condition holds.
        for (int i = 0; i < 20 && !taken.getAsBoolean(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAltitude(30);
            fix.setAccuracy(8);
            Bundle extras = new Bundle();
            // Nine satellites, 8 m accuracy and current wall and elapsed times make each report
            // look fresh and precise.
            extras.putInt("satellites", 9);
            fix.setExtras(extras);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            // The AMap client handles reports on its own looper threads named amapLocManager…;
            // these are idled so the report is processed before the main clock moves on a second.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().startsWith("amapLocManager")) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(what, taken.getAsBoolean());
    }

    private static boolean mapAtSchool(Activity screen) {
        MapView map = screen.findViewById(R.id.map);
        // The camera must sit within 1e-4 degrees of the point that addPunch stores as its area,
        // written there in longitude;latitude order.
        return Math.abs(map.getMap().getCameraPosition().target.latitude - 31.820587) < 1e-4
                && Math.abs(map.getMap().getCameraPosition().target.longitude - 117.227239) < 1e-4;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // yyyy-MM-dd, the form of the store's punch dates and of the screen's date label; negative
        // offsets give past days.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private List<Store.Punch> punches(String userId, String date) {
        // Matches are gathered under the store's lock into a new list, so callers can count and
        // read them afterwards.
        List<Store.Punch> found = new ArrayList<>();
        synchronized (server.store) {
            for (Store.Punch punch : server.store.punches) {
                if (punch.userId.equals(userId) && punch.date.equals(date)) {
                    found.add(punch);
                }
            }
        }
        return found;
    }

    private void addPunch(String date, int slot, String time, String result) {
        Store.Punch punch = new Store.Punch();
        // User "101" is the one that setUp logs in.
        punch.userId = "101";
        punch.date = date;
        punch.slot = slot;
        punch.time = time;
        punch.result = result;
        punch.area = "117.227239;31.820587";
        synchronized (server.store) {
            server.store.punches.add(punch);
        }
    }

    private static AttendanceActivity openAttendance() {
        AttendanceActivity screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        // The pages are built once the server's time has come.
        Harness.waitUntil("the day's slots", () -> screen.findViewById(R.id.atten_list) != null
                && ((ListView) screen.findViewById(R.id.atten_list)).getAdapter().getCount() == 4);
        return screen;
    }

    /** The views of a dialog or screen of one type, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // A pre-order walk: a parent comes before its children, and children come in order. pick
        // relies on this for the year, month and day wheels.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Sets the date picker's year, month and day wheels and confirms. */
    private static void pick(Dialog picker, int year, int month, int day) {
        View root = picker.getWindow().getDecorView();
        List<NumberPicker> wheels = views(root, NumberPicker.class);
        // The first three NumberPickers are taken as year, month and day; the month is 1-based, as
        // callers pass Calendar.MONTH + 1.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        // Clicks every TextView labelled "确定"; the idle afterwards delivers the picked date to the
        // screen.
        for (TextView button : views(root, TextView.class)) {
            if ("确定".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void punchInsideTheAreaOnTheSchoolNetworkIsRecordedAndShownWithItsResult() {
        AttendanceActivity screen = openAttendance();
        // The day and the punch clock come from the server's time.
        assertEquals(day(0), text(screen.findViewById(R.id.linear_date), R.id.tv_date));
        assertTrue(text(screen.findViewById(R.id.pager), R.id.tv_time).startsWith("打卡"));
        gpsAt(SCHOOL_LAT, SCHOOL_LNG, "the map on my position", () -> mapAtSchool(screen));
        screen.findViewById(R.id.tv_time).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A confirm dialog may or may not come before the punch; it is accepted only when it is
        // present and showing.
        if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.ok) != null) {
            confirm.findViewById(R.id.ok).performClick();
        }
        Harness.waitUntil("the punch", () -> punches("101", day(0)).size() == 1);
        Store.Punch punch = punches("101", day(0)).get(0);
        String rule = new String[]{"08:00", "12:00", "14:00", "17:30"}[punch.slot];
        // Even slots are on time at or before their rule time ("2" otherwise), and odd slots at or
        // after it ("3" otherwise). Zero-padded HH:mm strings compare correctly as text. For
        // example, slot 0 at 08:05 gives "2", and slot 3 at 17:45 gives "1".
        String result = punch.slot % 2 == 0 ? (punch.time.compareTo(rule) <= 0 ? "1" : "2")
                : (punch.time.compareTo(rule) >= 0 ? "1" : "3");
        assertEquals(result, punch.result);
        // The dialog shown after punching repeats the recorded time.
        Harness.waitUntil("the punch's dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_attenceTime) != null);
        assertEquals(punch.time, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_attenceTime));
        ListView slots = screen.findViewById(R.id.atten_list);
        // The slot row at the punch's index must show the same time, then RESULTS at the expected
        // code.
        Harness.waitUntil("the slot shows the punch", () -> slots.getChildCount() == 4
                && punch.time.equals(text(slots.getChildAt(punch.slot), R.id.tv_attencetime)));
        assertEquals(RESULTS[Integer.parseInt(result)], text(slots.getChildAt(punch.slot), R.id.tv_result));
    }

    @Test
    public void punchIsRefusedOutsideTheAreaAndWithGpsOff() {
        int before = punches("101", day(0)).size();
        AttendanceActivity screen = openAttendance();
        // A point away from the school; the camera wait checks only latitude, within 0.01 degrees.
        gpsAt(31.90, 117.30, "the map on my position", () -> Math.abs(
                ((MapView) screen.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude - 31.90) < 0.01);
        screen.findViewById(R.id.tv_time).performClick();
        // The area check refuses the tap first, with the out-of-range toast.
        assertEquals("您不在学校范围内，不能打卡", ShadowToast.getTextOfLatestToast());
        // With the GPS provider off, the same tap gives the GPS-off toast instead.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        screen.findViewById(R.id.tv_time).performClick();
        assertEquals("您的GPS定位未打开，请打开您的GPS定位", ShadowToast.getTextOfLatestToast());
        // Neither refusal may add a punch.
        assertEquals(before, punches("101", day(0)).size());
    }

    @Test
    public void punchIsRefusedOffTheSchoolNetwork() {
        int before = punches("101", day(0)).size();
        synchronized (server.store) {
            // Removing the loopback address takes the test client off the allowed network list, so
            // the network check refuses the punch.
            server.store.attendance.ips.remove("127.0.0.1");
        }
        try {
            AttendanceActivity screen = openAttendance();
            gpsAt(SCHOOL_LAT, SCHOOL_LNG, "the map on my position", () -> mapAtSchool(screen));
            screen.findViewById(R.id.tv_time).performClick();
            assertEquals("内网验证失败，请连上wifi", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally, so the address list is back as it was whether or not the
            // assertions pass.
            synchronized (server.store) {
                server.store.attendance.ips.add("127.0.0.1");
            }
        }
        assertEquals(before, punches("101", day(0)).size());
    }

    @Test
    public void anotherDayShowsThatDaysPunchesAndNoPunchButton() {
        Calendar then = Calendar.getInstance();
        then.add(Calendar.MONTH, -2);
        // Two months back, on the 15th, a day every month has.
        then.set(Calendar.DAY_OF_MONTH, 15);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(then.getTime());
        // Slot 0 is late and slot 3 early; slots 1 and 2 get no punch and must show as missing.
        addPunch(date, 0, "08:20", "2");
        addPunch(date, 3, "17:10", "3");
        AttendanceActivity screen = openAttendance();
        screen.findViewById(R.id.linear_date).performClick();
        // The month is passed 1-based; picking the date reloads the slots for that day.
        pick(ShadowDialog.getLatestDialog(), then.get(Calendar.YEAR), then.get(Calendar.MONTH) + 1, 15);
        assertEquals(date, text(screen.findViewById(R.id.linear_date), R.id.tv_date));
        ListView slots = screen.findViewById(R.id.atten_list);
        Harness.waitUntil("that day's slots", () -> slots.getChildCount() == 4
                && "08:20".equals(text(slots.getChildAt(0), R.id.tv_attencetime)));
        assertEquals("迟到", text(slots.getChildAt(0), R.id.tv_result));
        assertEquals("缺卡", text(slots.getChildAt(1), R.id.tv_result));
        assertEquals("缺卡", text(slots.getChildAt(2), R.id.tv_result));
        assertEquals("17:10", text(slots.getChildAt(3), R.id.tv_attencetime));
        assertEquals("早退", text(slots.getChildAt(3), R.id.tv_result));
        // The punch button is hidden for this past day.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void monthStatisticsByCategoryExpandToTheirRecordsAndPickingAMonthKeepsTheBirthday() {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The 10th of last month. Its three punches give one normal, one late and one early
        // record.
        last.set(Calendar.DAY_OF_MONTH, 10);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(last.getTime());
        addPunch(date, 0, "08:30", "2");
        addPunch(date, 1, "11:30", "3");
        addPunch(date, 2, "13:50", "1");
        String birthday;
        synchronized (server.store) {
            // Read before the screen runs, to check at the end that loading statistics and picking
            // a month leave the user's birthday unchanged.
            birthday = server.store.user("101").birthday;
        }
        AttendanceActivity screen = openAttendance();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        ExpandableListView groups = views(screen.findViewById(R.id.pager), ExpandableListView.class).get(0);
        View page = (View) groups.getParent();
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(page, R.id.tv_time));
        // The month picked below is asked for under the same request code as this month's load.
        Harness.settle();
        page.findViewById(R.id.tv_time).performClick();
        pick(ShadowDialog.getLatestDialog(), last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 10);
        assertEquals(date.substring(0, 7), text(page, R.id.tv_time));
        // Four categories, with exactly one record in category 1, the late punch at 08:30.
        Harness.waitUntil("the month's categories", () -> groups.getExpandableListAdapter().getGroupCount() == 4
                && groups.getExpandableListAdapter().getChildrenCount(1) == 1);
        assertEquals("张伟", text(page, R.id.tv_userName));
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            // Group views are built from the adapter and read as title followed by count; the late
            // category with one record reads as its title plus "1".
            View group = groups.getExpandableListAdapter().getGroupView(i, false, null, groups);
            shown[i] = text(group, R.id.group_title) + text(group, R.id.group_content);
        }
        assertEquals("正常1", shown[0]);
        assertEquals("迟到1", shown[1]);
        assertEquals("早退1", shown[2]);
        assertTrue(shown[3].startsWith("缺卡"));
        groups.expandGroup(1);
        View record = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
        // A record reads as its date and time, then the slot's name with its result.
        assertEquals(date + " 08:30", text(record, R.id.child_text1));
        assertEquals("上午上班 迟到", text(record, R.id.child_text2));
        synchronized (server.store) {
            assertEquals(birthday, server.store.user("101").birthday);
        }
    }

    @Test
    public void fieldSignInWithVisitTargetsPhotoAndRemarksIsStored() throws Exception {
        Harness.mediaStore();
        synchronized (server.store) {
            // With photos required, the sign-in form asks for one and refuses to submit without
            // it; reset in finally.
            server.store.sign.photo = true;
        }
        try {
            SignInActivity screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
            // The page is the parent of the position label; its tv_date fills once a position has
            // been taken.
            View page = (View) screen.findViewById(R.id.tv_positon).getParent();
            gpsAt(SCHOOL_LAT, SCHOOL_LNG, "the sign-in date from the fix", () -> !text(page, R.id.tv_date).isEmpty());
            screen.findViewById(R.id.imageView2).performClick();
            Intent choose = Harness.nextStarted("the chooser");
            // The chooser is opened for picking several contacts, not a single one.
            assertEquals("false", choose.getStringExtra("isSingle"));
            ActivityChooseContact chooser = Harness.launch(choose);
            ListView people = chooser.findViewById(R.id.lv_contact);
            Harness.waitUntil("my favourites", () -> people.getAdapter().getCount() > 3);
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                View row = people.getAdapter().getView(i, null, people);
                // Rows without a name view are skipped; the row with the wanted name is tapped to
                // select it.
                if (row.findViewById(R.id.contact_list_item_name) != null && "李娜".equals(text(row, R.id.contact_list_item_name))) {
                    row.performClick();
                }
            }
            // Confirming the chooser puts the chosen name into the visit-target field.
            chooser.findViewById(R.id.include_layout_choose_sure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("李娜", ((EditText) screen.findViewById(R.id.edit_duixiang)).getText().toString());

            screen.findViewById(R.id.tv_time).performClick();
            Intent submit = Harness.nextStarted("the sign-in form");
            SignComitctivity form = Harness.launch(submit);
            Harness.waitUntil("the photo is asked for", () -> form.findViewById(R.id.iv_photograph).getVisibility() == View.VISIBLE);
            form.findViewById(R.id.tv_commit).performClick();
            // Submitting before a photo is taken gives the ask-for-photo toast.
            assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
            form.findViewById(R.id.iv_photograph).performClick();
            Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // A 64×48 blue bitmap is saved as a JPEG where the form reads the photo, then the
            // camera's OK result is delivered to the form.
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "signin.jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
            // The latest dialog right after the result is the upload's; its closing marks the end
            // of the upload.
            Dialog uploading = ShadowDialog.getLatestDialog();
            ((EditText) form.findViewById(R.id.edit_add_beizhu)).setText("送交期中试卷");
            Harness.waitUntil("the photo uploaded", () -> !uploading.isShowing());
            form.findViewById(R.id.tv_commit).performClick();
            Harness.waitUntil("the sign-in stored", form::isFinishing);
            // Once the form has finished, nothing is left in flight under that request code.
            assertFalse("submitted once", Harness.inFlight().containsKey(100055));
            synchronized (server.store) {
                Store.SignIn signIn = server.store.signIns.get(server.store.signIns.size() - 1);
                assertEquals("101", signIn.userId);
                assertEquals("李娜", signIn.visit);
                assertEquals("送交期中试卷", signIn.remarks);
                // The stored image name must be a key of the server's uploaded files, so the photo
                // reached the server.
                assertTrue(signIn.images, server.store.files.containsKey(signIn.images));
                // The stored position is near the area centre the map reports, within 1e-3
                // degrees, not the raw SCHOOL_LAT and SCHOOL_LNG.
                assertEquals(31.8206, Double.parseDouble(signIn.latitude), 1e-3);
                assertEquals(117.2272, Double.parseDouble(signIn.longitude), 1e-3);
            }
        } finally {
            synchronized (server.store) {
                server.store.sign.photo = false;
            }
        }
    }

    @Test
    public void footprintsArePagedTenAtATime() throws Exception {
        Harness.loggedIn("wangfang");
        synchronized (server.store) {
            // Twelve sign-ins for user "103", an hour apart and oldest first, so the newest is
            // labelled 第12站 and the oldest 第1站.
            for (int i = 0; i < 12; i++) {
                Store.SignIn signIn = new Store.SignIn();
                signIn.id = server.store.newId();
                signIn.userId = "103";
                signIn.createTime = System.currentTimeMillis() - (12 - i) * 3600000L;
                signIn.time = Store.format(signIn.createTime, "yyyy-MM-dd HH:mm");
                signIn.address = "第" + (i + 1) + "站";
                signIn.visit = "";
                signIn.remarks = "";
                signIn.images = "";
                server.store.signIns.add(signIn);
            }
        }
        SignInActivity screen = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = views(screen.findViewById(R.id.pager), ListView.class).stream()
                .filter(v -> v.getId() == R.id.unread_listView).findFirst().get();
        // The list's rows are between its pull header and its load-more footer.
        Harness.waitUntil("the first page", () -> list.getAdapter().getCount() == 12);
        // Position 1 is the first row after the pull header, the newest sign-in.
        assertEquals("第12站", text(list.getAdapter().getView(1, null, list), R.id.tv_address));
        // Clicks the parent of the footer's load-more hint, the view that takes the tap.
        Runnable more = () -> {
            View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            for (TextView hint : views(footer, TextView.class)) {
                if ("查看更多".contentEquals(hint.getText())) {
                    ((View) hint.getParent()).performClick();
                }
            }
        };
        more.run();
        // The count was 12 (header, ten rows, footer); the last two sign-ins raise it to 14.
        Harness.waitUntil("the second page", () -> list.getAdapter().getCount() == 14);
        // Position 12 is the last data row, the oldest sign-in.
        assertEquals("第1站", text(list.getAdapter().getView(12, null, list), R.id.tv_address));
        // Back on the screen, load more adds the second page once.
        Harness.controllerOf(screen).pause().resume();
        Harness.settle();
        more.run();
        Harness.settle();
        assertEquals(14, list.getAdapter().getCount());

        // Pulled down, the list shows the first page again, as the server now holds it.
        synchronized (server.store) {
            // The newest sign-in added above gets the current time and a new address, so a fresh
            // first page must show the change.
            Store.SignIn signIn = server.store.signIns.get(server.store.signIns.size() - 1);
            signIn.createTime = System.currentTimeMillis();
            signIn.address = "新的一站";
        }
        Harness.settle();
        screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FootPrintFragment)
                .map(f -> (FootPrintFragment) f).findFirst().get().onRefresh();
        // Back to the first page alone: header, ten rows and footer.
        Harness.waitUntil("the first page again", () -> list.getAdapter().getCount() == 12);
        assertEquals("新的一站", text(list.getAdapter().getView(1, null, list), R.id.tv_address));
    }
}
