/*
 * Checks the profile screen against the in-process server. Each test opens MyInfoActivity, waits
 * for the loaded name, changes one field through the real UI (popup, wheel dialog, child screen,
 * picked or photographed image), then checks the value stored on the server, the text shown, and
 * what a newly opened screen shows. Setup snapshots five fields of user 101 and teardown writes
 * them back under the store lock, so tests can change the shared store in any order. Child screens
 * started for a result are built from the recorded intent, and their result is handed back with
 * receiveResult.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.fragment.TabMyTest;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My info and its changes: avatar, sex, birthday, region and phone
 * number. Each test puts back what it changed of zhangwei's profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest {

    private SchoolServer server;
    private Application app;
    private Store.User me;
    /**
     * Snapshot in the order headImage, phone, sex, birthday, address; tests refer to saved[0] to
     * saved[4] by that order.
     */
    private String[] saved;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        app = RuntimeEnvironment.getApplication();
        Harness.loggedIn("zhangwei");
        // me is the store's own User object, so later writes here and reads in stored() see the
        // server's current values.
        me = server.store.user("101");
        synchronized (server.store) {
            // Taken under the store lock, the same monitor every read and write of me in this
            // class holds.
            saved = new String[]{me.headImage, me.phone, me.sex, me.birthday, me.address};
        }
    }

    @After
    public void tearDown() {
        // The harness ends before the fields are restored.
        Harness.end();
        synchronized (server.store) {
            me.headImage = saved[0];
            me.phone = saved[1];
            me.sex = saved[2];
            me.birthday = saved[3];
            me.address = saved[4];
        }
    }

    /**
     * Reads a field of me under the store lock; waitUntil calls it repeatedly while polling.
     */
    private <T> T stored(Supplier<T> field) {
        synchronized (server.store) {
            return field.get();
        }
    }

    private MyInfoActivity open() {
        // setup() takes the screen through create, start and resume.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The profile loads asynchronously; the other fields are only filled in once the name
        // matches, so every test starts from here.
        Harness.waitUntil("my info", () -> "张伟".equals(text(info, R.id.tv_allname)));
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The host's media store gives the picked file's Uri and serves its bytes. */
    private Uri picked(File file) {
        // Each openInputStream on the Uri gets a new stream of the file; an IOException becomes an
        // AssertionError.
        Uri uri = Harness.pickedImage(file);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** A PNG of one colour. */
    private File image(int color) throws Exception {
        // A 40×40 image of one colour, written as PNG, which is lossless, so the colour checks
        // after upload and download compare against the colour given.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("avatar", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void avatarShown(String what, ImageView view, int color) {
        // Polls until the colour the view shows is near the expected one; both checks come from
        // TabMyTest.
        Harness.waitUntil(what, () -> TabMyTest.near(TabMyTest.shownColor(view), color));
    }

    @Test
    public void infoShowsWhatServerHolds() {
        MyInfoActivity info = open();
        assertEquals("13800000101", text(info, R.id.tv_number));
        assertEquals("男", text(info, R.id.tv_sex));
        // The birthday is stored as epoch milliseconds and shown as yyyy-MM-dd in the default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(saved[3]))), text(info, R.id.tv_birth));
        assertEquals("安徽省合肥市", text(info, R.id.tv_area));
        avatarShown("my avatar", info.findViewById(R.id.tv_name), TabMyTest.storedColor(server, saved[0]));
    }

    @Test
    public void albumAvatarIsUploadedSavedAndShownOnCardAndInContacts() throws Exception {
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_icon).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_pick_phone).performClick();
        // Choosing the album closes the popup before the picker starts.
        assertFalse(popup.isShowing());
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        int blue = 0xff2050d0;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(image(blue))));

        // A changed headImage path on the server marks the end of the upload.
        Harness.waitUntil("the new avatar saved", () -> !saved[0].equals(stored(() -> me.headImage)));
        String path = stored(() -> me.headImage);
        assertTrue(path, TabMyTest.near(TabMyTest.storedColor(server, path), blue));
        avatarShown("the new avatar here", info.findViewById(R.id.tv_name), blue);
        // The new path is also kept in shared preferences under headImage.
        assertEquals(path, SharedPreferencesUtils.getParam(app, "headImage", ""));

        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Clicking the fifth tab shows the page whose fragment tag is 我的; idling the main looper
        // lets the transaction commit before the view is read.
        TabMainActivity.slidingTabLayout.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View card = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
        avatarShown("the new avatar on the card", (ImageView) card.findViewById(R.id.tv_photo), blue);
        ContactDetailsActivity contact = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(app, ContactDetailsActivity.class).putExtra("userId", "101")).setup().get();
        avatarShown("the new avatar in contacts", contact.findViewById(R.id.tv_name), blue);
    }

    @Test
    public void sexIsSavedReturnedAndShownAgain() {
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_sex).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        ChangeSexActivity change = Robolectric.buildActivity(ChangeSexActivity.class, intent).setup().get();
        change.findViewById(R.id.rb_2).performClick();
        Harness.waitUntil("the sex saved", change::isFinishing);
        ShadowActivity result = shadowOf(change);
        // The result code 3 and the stored "2" are what the profile screen and the server get back
        // for the second radio button, which the screen then shows as 女.
        assertEquals(3, result.getResultCode());
        assertEquals("2", stored(() -> me.sex));
        shadowOf(info).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        assertEquals("女", text(info, R.id.tv_sex));
        // A newly opened screen reads the server again, so this checks the stored value and not
        // just the returned one.
        assertEquals("女", text(open(), R.id.tv_sex));
    }

    @Test
    public void birthdayIsPickedSavedAndShownAgain() {
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_birth).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        // Values go to the pickers in view-tree order (year, month, day), so at most three pickers
        // may be found; month 2 is February, as the expected millis below show.
        int[] date = {2001, 2, 3};
        int wheel = 0;
        Button sure = null;
        for (View view : views) {
            if (view instanceof NumberPicker) {
                ((NumberPicker) view).setValue(date[wheel++]);
            } else if (view instanceof Button && "确定".equals(((Button) view).getText().toString())) {
                sure = (Button) view;
            }
        }
        sure.performClick();
        // Right after picking, the label has a trailing space; a freshly loaded screen shows the
        // date without it.
        assertEquals("2001-02-03 ", text(info, R.id.tv_birth));
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field first, so the expected value is local midnight of the third
        // of February 2001.
        day.clear();
        day.set(2001, Calendar.FEBRUARY, 3);
        String millis = String.valueOf(day.getTimeInMillis());
        Harness.waitUntil("the birthday saved", () -> millis.equals(stored(() -> me.birthday)));
        assertEquals("2001-02-03", text(open(), R.id.tv_birth));
    }

    /**
     * Collects views depth first, parent before children, and doesn't descend into a NumberPicker,
     * so a picker's inner views are never collected.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Turns a wheel to the item named, as a finger would (the wheel tells its listener). */
    private static void turn(NumberPicker wheel, String name) {
        // setValue alone doesn't notify the change listener, so it is called by hand with the old
        // and new index; a name that isn't displayed gives index -1.
        int old = wheel.getValue();
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(name);
        wheel.setValue(index);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
    }

    private static String shown(NumberPicker wheel) {
        // Uses getValue directly as the index into the displayed values, so the wheel's minimum
        // value must be 0.
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    @Test
    public void regionIsPickedSavedAndShownAgain() {
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_area).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        NumberPicker province = content.findViewById(R.id.np_address_province);
        NumberPicker city = content.findViewById(R.id.np_address_city);
        NumberPicker area = content.findViewById(R.id.np_address_area);
        // The wheels open at the stored region, with the first district of that city.
        assertEquals("安徽省", shown(province));
        assertEquals("合肥市", shown(city));
        assertEquals("瑶海区", shown(area));
        // Changing the province and then the city leaves the district wheel wherever the city
        // change set it; the saved text holds only province and city.
        turn(province, "广东省");
        turn(city, "深圳市");
        content.findViewById(R.id.btn_address_sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("广东省深圳市", text(info, R.id.tv_area));
        Harness.waitUntil("the region saved", () -> "广东省深圳市".equals(stored(() -> me.address)));
        assertEquals("广东省深圳市", text(open(), R.id.tv_area));
    }

    @Test
    public void numberIsSavedReturnedAndShownAgain() {
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_number).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        ChangeNumberActivity change = Robolectric.buildActivity(ChangeNumberActivity.class, intent).setup().get();
        EditText number = change.findViewById(R.id.et_number);
        assertEquals("13800000101", number.getText().toString());
        number.setText("13912345678");
        change.findViewById(R.id.include_layout_header_right).performClick();
        Harness.waitUntil("the number saved", change::isFinishing);
        ShadowActivity result = shadowOf(change);
        assertEquals(4, result.getResultCode());
        assertEquals("13912345678", stored(() -> me.phone));
        shadowOf(info).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        assertEquals("13912345678", text(info, R.id.tv_number));
        assertEquals("13912345678", text(open(), R.id.tv_number));
    }

    @Test
    public void cameraPhotoIsUploadedOnlyWhenTaken() throws Exception {
        // The media store is set up before the screen opens, so the camera intent gets an output
        // Uri that Harness.mediaFile can map to a file.
        Harness.mediaStore();
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo where the output Uri points.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = Harness.mediaFile(output);
        int green = 0xff30b040;
        // Stands in for the camera by moving a green image to the output file before any result
        // arrives.
        assertTrue(image(green).renameTo(photo));
        // A cancelled capture must not open a dialog or change the stored avatar, even though a
        // photo file exists.
        shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(saved[0], stored(() -> me.headImage));

        // A capture returns no data; the photo is read from the output Uri, so the result intent
        // can be null.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Harness.waitUntil("the photo saved", () -> !saved[0].equals(stored(() -> me.headImage)));
        assertTrue(TabMyTest.near(TabMyTest.storedColor(server, stored(() -> me.headImage)), green));
    }

    @Test
    public void sexScreenOpensAtSavedChoiceAndSendsNothingUntilChanged() {
        synchronized (server.store) {
            me.sex = "2";
        }
        MyInfoActivity info = open();
        assertEquals("女", text(info, R.id.tv_sex));
        info.findViewById(R.id.linear_sex).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        ChangeSexActivity change = Robolectric.buildActivity(ChangeSexActivity.class, intent).setup().get();
        assertTrue(((RadioButton) change.findViewById(R.id.rb_2)).isChecked());
        // Changed after the sex screen opened: had going back sent the screen's choice, the store
        // would hold "2" again.
        synchronized (server.store) {
            me.sex = "1";
        }
        change.findViewById(R.id.include_layout_header_left).performClick();
        assertTrue(change.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", stored(() -> me.sex));
        shadowOf(info).receiveResult(intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // The unchanged result leaves the label as it was loaded.
        assertEquals("女", text(info, R.id.tv_sex));
    }

    @Test
    public void regionWheelsFollowTheProvinceAndCancelSavesNothing() {
        MyInfoActivity info = open();
        info.findViewById(R.id.linear_area).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        NumberPicker province = content.findViewById(R.id.np_address_province);
        NumberPicker city = content.findViewById(R.id.np_address_city);
        NumberPicker area = content.findViewById(R.id.np_address_area);
        // Changing the city moves the district wheel to that city's first district.
        turn(city, "芜湖市");
        assertEquals("镜湖区", shown(area));
        // Changing the province resets both lower wheels to their first entries.
        turn(province, "北京市");
        assertEquals("北京市", shown(city));
        assertEquals("东城区", shown(area));
        assertEquals(31, province.getDisplayedValues().length);
        content.findViewById(R.id.btn_address_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals("安徽省合肥市", text(info, R.id.tv_area));
        // Cancel closes the popup without touching the label or the stored address.
        assertEquals(saved[4], stored(() -> me.address));
    }
}
