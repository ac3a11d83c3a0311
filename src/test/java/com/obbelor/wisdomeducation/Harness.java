package com.obbelor.wisdomeducation;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.ClickUtils;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalUDPDataReceiver;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the replacement school server started in-process, the host's part (permissions,
 * started activities, waiting for the network while the main looper runs) and screenshots.
 */
public final class Harness {

    private static SchoolServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Harness() {
    }

    /**
     * The school server, started once per class loader (-Dschool.port=N picks its port). AppStart
     * uses it too: MainUrl keeps the first address it reads, so one run has one server.
     */
    public static SchoolServer server() throws IOException {
        if (server == null) {
            server = new SchoolServer(Store.seeded()).start(Integer.getInteger("school.port", 0));
        }
        return server;
    }

    /**
     * Points the app at the school server before MainUrl first loads (MainUrl keeps the address it
     * reads then, as its comment says).
     */
    public static SchoolServer boot() throws IOException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions();
        SharedPreferencesUtils.setParam(app, "server", server.baseUrl());
        SharedPreferencesUtils.setParam(app, "file_server", server.baseUrl());
        if (MainUrl.server.isEmpty()) {
            throw new IllegalStateException("MainUrl loaded before the server address was saved");
        }
        // Each test is a new process for the app; Robolectric keeps the app's statics between tests
        // (requests in flight and the loader's application, the open chat, EventBus subscribers,
        // the last click, the FileProvider's roots in an earlier test's folders).
        MainUrl.isChat = false;
        opened.clear();
        try {
            inFlight().clear();
            Field loaderContext = HttpLoader.class.getDeclaredField("context");
            loaderContext.setAccessible(true);
            loaderContext.set(null, app);
            ((Map<?, ?>) field(FileProvider.class, null, "sCache")).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field lastClick = ClickUtils.class.getDeclaredField("lastViewId");
            lastClick.setAccessible(true);
            lastClick.setInt(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** HttpLoader's requests in flight (it ignores a request while one of its code is in flight). */
    public static Map<?, ?> inFlight() {
        try {
            return (Map<?, ?>) field(HttpLoader.class, null, "mInFlightRequests");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the work in flight end and runs on the main looper what it posts there: HttpLoader's
     * requests (so that none stays pending and blocks its code), HttpUtils' calls, Glide's loads,
     * AsyncTasks and the due messages of other loopers' threads (the location client's).
     */
    public static void settle() {
        do {
            waitUntil("the work in flight", Harness::quiet);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException e) {
                    // It quit meanwhile (the location client ends its thread when it is destroyed).
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet());
    }

    private static boolean quiet() {
        try {
            OkHttpClient http = (OkHttpClient) field(HttpUtils.class, null, "mOkHttpClient");
            Object glide = field(Glide.class, null, "glide");
            Object loads = glide == null ? null : field(Engine.class, field(Glide.class, glide, "engine"), "engineJobFactory");
            return inFlight().isEmpty()
                    && (http == null || http.dispatcher().runningCallsCount() + http.dispatcher().queuedCallsCount() == 0)
                    && (loads == null || idle(field(loads.getClass(), loads, "diskCacheService"))
                            && idle(field(loads.getClass(), loads, "sourceService")))
                    && idle(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean idle(Object executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getCompletedTaskCount() == pool.getTaskCount();
    }

    /**
     * Ends the test as the app's process would end: the work in flight ends while the screens live,
     * the screens that launch() opened close, the IM client closes its socket and its receiver
     * thread ends, and what they posted runs now, not in the next test.
     */
    public static void end() {
        settle();
        closeAll();
        try {
            Thread receiver = (Thread) field(LocalUDPDataReceiver.class, LocalUDPDataReceiver.getInstance(), "thread");
            ClientCoreSDK.getInstance().release();
            if (receiver != null) {
                receiver.join(5000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The host grants the permissions that the app asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.VIBRATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.RECORD_AUDIO");
    }

    /** Saves a bound server and a logged-in user as LoginActivity leaves them. */
    public static void loggedIn(String username) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = server.store.login(username, "123456");
        Store.User user = server.store.userOfToken(token);
        SharedPreferencesUtils.setParam(app, "flag", "1");
        SharedPreferencesUtils.setParam(app, "readylogin", "1");
        SharedPreferencesUtils.setParam(app, "account", username);
        SharedPreferencesUtils.setParam(app, "pwd", "123456");
        SharedPreferencesUtils.setParam(app, "token", token);
        SharedPreferencesUtils.setParam(app, "userId", user.id);
        SharedPreferencesUtils.setParam(app, "userName", user.name);
        SharedPreferencesUtils.setParam(app, "headImage", user.headImage);
    }

    /** Adds eleven users, 测试员1 to 测试员11, to the server's store: a search for them has two pages. */
    public static List<Store.User> testers() {
        List<Store.User> added = new ArrayList<>();
        synchronized (server.store) {
            for (int i = 1; i <= 11; i++) {
                Store.User user = new Store.User();
                user.id = "9" + i;
                user.username = "tester" + i;
                user.name = "测试员" + i;
                added.add(user);
            }
            server.store.users.addAll(added);
        }
        return added;
    }

    /** Takes the users that testers() added out of the server's store again. */
    public static void removeTesters(List<Store.User> added) {
        synchronized (server.store) {
            server.store.users.removeAll(added);
        }
    }

    /** A group in the server's store, as group/create leaves it. */
    public static String group(String name, String creator, String... members) {
        synchronized (server.store) {
            Store.Group group = new Store.Group();
            group.id = server.store.newId();
            group.name = name;
            group.image = "";
            group.creatorId = creator;
            group.createTime = System.currentTimeMillis();
            group.members.add(creator);
            group.members.addAll(Arrays.asList(members));
            server.store.groups.add(group);
            return group.id;
        }
    }

    /** Runs the main looper until the condition holds (network and timer threads go on meanwhile). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the next activity of the app that is started and returns its intent; the host's
     * own screens (the permission request, settings) are passed over.
     */
    public static Intent nextStarted(String what) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(what, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                shadowOf(app).getNextStartedActivity();
                next = shadowOf(app).peekNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            opened.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of a screen that launch() opened in this test. */
    public static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not opened: " + activity);
    }

    /** Closes, newest first, the screens that launch() opened in this test and that still live. */
    private static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** A PNG file of a QR code holding the text (the graphics must be NATIVE). */
    public static File qrCodeFile(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The host's media store as far as the app needs it: the rows of files, each giving its path in
     * MediaStore's DATA column. The platform's media scanner adds a row when it turns the camera's
     * file:// output into a content:// one for apps targeting below Android 11; Robolectric has no
     * media provider.
     */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /** A picker's content Uri of an image file. */
    public static Uri pickedImage(File file) {
        mediaStore();
        return MediaFiles.add(file.getAbsolutePath());
    }

    /** The file behind a media store Uri or the app's FileProvider Uri (its "external" root). */
    public static File mediaFile(Uri uri) {
        if (uri.getAuthority().endsWith(".fileprovider")) {
            return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        }
        return new File(MediaFiles.paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
    }

    /** The media store's rows of files. */
    public static class MediaFiles extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        static Uri add(String path) {
            paths.add(path);
            return Uri.parse("content://media/external/images/media/" + paths.size());
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            int id = Integer.parseInt(uri.getLastPathSegment());
            cursor.addRow(new Object[]{id, paths.get(id - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ".png: " + activity.getClass().getName());
    }
}
