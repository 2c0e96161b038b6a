/*
 * Builds a simulated phone in Robolectric shadows and real files before the app starts, then
 * drives the app. Order matters: startApplication calls device first (storage state, the card
 * tree, stat sizes, memory, installed apps and running processes), then fetches the lazily created
 * Application, registers the package receiver and a connected Wi-Fi network, and idles. Helpers
 * open activities and pump the main looper with real sleeps in between so worker threads can
 * finish; others read back toasts, started services and on-screen texts. The test start and main
 * tie these together into one printed report.
 */
package com.renvevia.kingscleanmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import com.renvevia.kingscleanmaster.data.MemoryStatus;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would: external storage mounted, the manifest's
 * Application created with its whole start sequence, then the launcher activity from the package
 * manager (or the activity named by the start.activity property). It writes a screenshot to
 * target/screens and prints the texts on screen. Run through main (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    /**
     * Where the phone's shared storage is, as on a phone, so that the junk rules' paths find it:
     * the folder is made anew for each start (it needs a machine where /sdcard can be written).
     */
    public static final String CARD = "/sdcard";

    /**
     * Removes a tree depth first, because File.delete fails on a folder that still has entries; a
     * missing path does nothing.
     */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        // A symbolic link is deleted as the link itself; its target's contents are never walked or
        // removed.
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Storage the simulated phone has: 16 GB, 6 GB of it free, in 4 kB blocks. */
    public static final long STORAGE_BLOCKS = 4L * 1024 * 1024, STORAGE_FREE_BLOCKS = 1536L * 1024;

    /**
     * Gives the host what a phone has: its shared storage mounted as the primary volume with its
     * size, and free RAM of 40 % of the machine's RAM. startApplication adds a Wi-Fi connection.
     */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = new File(CARD);
        // The card is wiped and made again, so files left by the last run or by the app's cleaning
        // don't carry over.
        deleteTree(card);
        card.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        new ShadowStorageManager().addStorageVolume(new StorageVolumeBuilder("primary", card, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        // The card and the data folder report the same counts, so either free-space query gives
        // the same 6 GB; both counts fit in an int, so the casts lose nothing.
        ShadowStatFs.registerStats(card, (int) STORAGE_BLOCKS, (int) STORAGE_FREE_BLOCKS, (int) STORAGE_FREE_BLOCKS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) STORAGE_BLOCKS, (int) STORAGE_FREE_BLOCKS,
                (int) STORAGE_FREE_BLOCKS);
        putFiles(card);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = MemoryStatus.getTotalRam();
        memory.availMem = memory.totalMem * 2 / 5;
        new ShadowActivityManager().setMemoryInfo(memory);
        installApps();
    }

    /**
     * The other apps on the phone: {package, label, pid, kB of RAM, boot receiver, wake-up
     * receiver, bytes of cache}.
     */
    public static final Object[][] APPS = {
            { "org.example.notes", "Notes", 2001, 30 * 1024, false, false, 2L << 20 },
            { "org.example.racing", "Racing", 2002, 80 * 1024, true, false, 8L << 20 },
            { "org.example.music", "Music", 2003, 45 * 1024, true, true, 3L << 20 },
            { "com.android.systemui", "System UI", 1001, 60 * 1024, false, false, 0L },
    };

    /**
     * The files on the card, {path, bytes}: caches and kept files of the apps the junk rules know,
     * what an uninstalled app left, an ad folder, system junk and a large video.
     */
    public static final Object[][] FILES = {
            { "racing/cache/level1.tmp", 300 << 10 }, { "racing/replays/best.mp4", 500 << 10 },
            { "racing/replays/best.log", 50 << 10 }, { "musicbox/cache/song.part", 200 << 10 },
            { "musicbox/downloads/hit.mp3", 400 << 10 }, { "oldchat/cache/msg.cache", 400 << 10 },
            { "oldchat/media/photo.jpg", 250 << 10 }, { "sampleads/banner.dat", 100 << 10 },
            { "LOST.DIR/1234", 30 << 10 }, { "Download/setup.log", 20 << 10 },
            { "Movies/holiday.mp4", 12 << 20 }, { "notesdata/draft.txt", 10 << 10 },
    };

    private static void putFiles(File card) {
        for (Object[] file : FILES) {
            File target = new File(card, (String) file[0]);
            // Parent folders are made first, because FILES lists nested paths such as
            // racing/cache.
            target.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                // setLength makes each file the listed size without writing its bytes; for
                // example, 300 << 10 gives 307,200 bytes.
                out.setLength((Integer) file[1]);
            } catch (java.io.IOException e) {
                // Any write failure stops the start, since the phone would not match FILES.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * An APK whose classes.dex holds these strings in its string table (all the garbage engine
     * reads of it).
     */
    static void writeApk(File apk, String... strings) {
        // String data is collected first, so each string's offset is known before the header is
        // written.
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        // Data begins after the 0x70-byte header and one 4-byte offset per string. Two strings put
        // data at 0x78; with "ab" first (a length byte, two bytes and a zero, 4 bytes in all), the
        // second string starts at 0x7C.
        int base = 0x70 + 4 * strings.length;
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = base + data.size();
            byte[] text = strings[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
            data.write(text.length); // uleb128 of a length under 128
            data.write(text, 0, text.length);
            data.write(0);
        }
        java.nio.ByteBuffer dex = java.nio.ByteBuffer.allocate(base + data.size()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        dex.put("dex\n035\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        // The string count goes at 0x38 and the table's position, 0x70, at 0x3C; the offsets
        // follow from 0x70 in the given order.
        dex.putInt(0x38, strings.length).putInt(0x3C, 0x70).position(0x70);
        for (int offset : offsets) {
            dex.putInt(offset);
        }
        dex.put(data.toByteArray());
        apk.getParentFile().mkdirs();
        // The dex is the APK's only entry.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            zip.write(dex.array());
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Installs APPS, with their receivers, and runs each in its own process. */
    private static void installApps() {
        // The process list is built across all APPS and handed over once, after the loop.
        ShadowPackageManager pm = new ShadowPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (Object[] app : APPS) {
            String pkg = (String) app[0];
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.processName = pkg;
            // A system app's APK lies under /system, as the app's checks expect; only the user
            // apps' APKs are written, for the garbage engine to read.
            File apk = new File("/system/app/" + pkg + "/base.apk");
            // For a user app, the dex holds its launcher class and a data folder name: Notes gives
            // Lorg/example/notes/MainActivity; and /notesdata/, which matches notesdata/draft.txt
            // in FILES.
            if (!pkg.startsWith("com.android.")) {
                apk = new File("target/phone/data/app", pkg + "/base.apk").getAbsoluteFile();
                writeApk(apk, "L" + pkg.replace('.', '/') + "/MainActivity;", "/" + ((String) app[1]).toLowerCase() + "data/");
            }
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            info.applicationInfo.nonLocalizedLabel = (String) app[1];
            // Only com.android. packages get FLAG_SYSTEM, such as System UI in APPS.
            info.applicationInfo.flags = pkg.startsWith("com.android.") ? ApplicationInfo.FLAG_SYSTEM : 0;
            PackageStats stats = new PackageStats(pkg);
            stats.cacheSize = (Long) app[6];
            // Every app gets a 20 MB code size beside its listed cache size.
            stats.codeSize = 20L << 20;
            pm.installPackage(info);
            pm.addPackage(info, stats);
            ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            // A MAIN/LAUNCHER filter on each app's MainActivity, so launcher queries list every
            // app in APPS.
            pm.addIntentFilterForActivity(launcher, main);
            if ((Boolean) app[4]) {
                receiver(pm, pkg, pkg + ".BootReceiver", Intent.ACTION_BOOT_COMPLETED);
            }
            if ((Boolean) app[5]) {
                receiver(pm, pkg, pkg + ".NetReceiver", "android.net.conn.CONNECTIVITY_CHANGE");
            }
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, (Integer) app[2],
                    new String[] { pkg });
            // All apps run as background processes with the pid from APPS; their memory in kB goes
            // to PhoneActivityManager under that pid.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            processes.add(process);
            PhoneActivityManager.setProcessMemory((Integer) app[2], (Integer) app[3]);
        }
        new ShadowActivityManager().setProcesses(processes);
    }

    /**
     * A receiver with a single-action filter, so broadcast queries for that action find it.
     */
    private static void receiver(ShadowPackageManager pm, String pkg, String name, String action) {
        ComponentName component = new ComponentName(pkg, name);
        pm.addReceiverIfNotPresent(component);
        pm.addIntentFilterForReceiver(component, new IntentFilter(action));
    }

    /** Mounts the card, then creates the manifest's Application, which runs its onCreate. */
    public static Application startApplication() {
        // device must run before getApplication: with lazy application loading, the Application
        // and its onCreate come at that call, so the app starts on a prepared phone.
        device();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric registers the manifest's receivers with their actions only; the package
        // receiver's filter also names the package: scheme, as the phone reads it.
        IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        removed.addDataScheme("package");
        app.registerReceiver(new com.renvevia.kingscleanmaster.receiver.PackageActionsReceiver(), removed);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name field directly so that getTypeName reads WIFI, as on a phone.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Both the per-type entry and the active network are set, so either query finds Wi-Fi
        // connected.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Lets the work the Application started finish before a screen opens.
        idle();
        return app;
    }

    /** The launcher activity, as the home screen starts it. */
    public static Intent launchIntent(Application app) {
        // Null if no activity of the app matches MAIN/LAUNCHER; start then needs the
        // start.activity property.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible before
        // idling.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Lets the worker threads the app started finish and runs what they posted. */
    public static void idle() {
        // Twenty rounds, each moving the looper clock 100 ms and then sleeping 50 ms of real time
        // so other threads can progress: about 2 s of looper time and 1 s of waiting.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt it returns at once and skips the final idle.
                return;
            }
        }
        // A last idle runs whatever is due at the final clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms looper time and 50 ms real sleep; the condition is checked
        // after each idle, and false means it never held.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The text of the latest toast, a plain one or the app's own (my_toast). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // The app's own toast carries its text in tv_toast_title; any other toast falls back to
        // its plain text.
        TextView title = view == null ? null : (TextView) view.findViewById(R.id.tv_toast_title);
        return title != null ? title.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the app to start a service of this class, and returns its intent. */
    public static Intent startedService(Application app, Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each check drains every started-service intent; drained intents are gone for later
            // calls, and the last match wins.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        // Null when no match came within waitFor's ten seconds.
        return found[0];
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts inside hidden or
        // gone groups never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; order is depth first, with each parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Width and height are at least 1, because a bitmap can't be 0 by 0 when the decor has not
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working folder, and start names the file after the activity
        // class, so a rerun overwrites it.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void start() throws Exception {
        Application app = startApplication();
        Intent intent = launchIntent(app);
        // start.activity may be a full class name or begin with a dot; a leading dot is prefixed
        // with the package name, so .MainActivity names the package's MainActivity.
        String name = System.getProperty("start.activity");
        if (name != null && !name.isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(app, name.startsWith(".") ? app.getPackageName() + name : name));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = open(cls, intent).get();
        File shot = screenshot(activity, cls.getSimpleName());
        System.out.println("Screen: " + cls.getName());
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        if (latestToast() != null) {
            System.out.println("Toast: " + latestToast());
        }
    }

    public static void main(String[] args) {
        // Set before the run, so Robolectric instruments the Android jars itself instead of using
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // An empty first argument is ignored, which keeps the launcher activity.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.activity", args[0]);
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed; failure traces are printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
