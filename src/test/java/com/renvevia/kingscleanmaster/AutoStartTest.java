/*
 * Drives the autostart manager screen through Robolectric the way a user would. Each test starts
 * the application, reaches the screen by tapping the home screen's autostart entry, and taps rows
 * or buttons. It then checks where each app is grouped, what the toasts say, and what the package
 * manager and saved preferences hold. Group 0 holds apps allowed to start themselves and group 1
 * the forbidden ones, as the assertions read them. Receiver and black-list changes are checked
 * only after controller.pause() and are polled with AppStart.waitFor, because they are expected to
 * be applied on pause and to finish asynchronously.
 */
package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.activities.MainActivity;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.optimize.autostart.AutoStartActivity;
import com.renvevia.kingscleanmaster.optimize.autostart.AutoStartPreferencesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The autostart manager on a phone where su works (the machine's own su, run as root). */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoStartTest {
    /**
     * Racing has one boot receiver and Music has two (boot and net), so forbidding Music must
     * disable both of its receivers.
     */
    static final ComponentName RACING_BOOT = new ComponentName("org.example.racing", "org.example.racing.BootReceiver");
    static final ComponentName MUSIC_BOOT = new ComponentName("org.example.music", "org.example.music.BootReceiver");
    static final ComponentName MUSIC_NET = new ComponentName("org.example.music", "org.example.music.NetReceiver");
    /**
     * Set afresh before every test by start(); state() reads receiver settings through its package
     * manager.
     */
    private Application app;

    @Before
    public void start() {
        app = AppStart.startApplication();
    }

    /**
     * Static so the no-root test class can reuse it. The screen is opened with the exact intent
     * the home screen started, so the path through the home screen is part of every test.
     */
    static ActivityController<AutoStartActivity> openFromHome(Application app) throws Exception {
        MainActivity home = AppStart.open(MainActivity.class, AppStart.launchIntent(app)).get();
        home.findViewById(R.id.btn_main_page_auto_start_container).performClick();
        ActivityController<AutoStartActivity> controller = AppStart.open(AutoStartActivity.class,
                shadowOf(home).getNextStartedActivity());
        ExpandableListAdapter adapter = adapter(controller.get());
        // Waits until both groups together list two apps (Racing and Music) and the loading view
        // is gone. The result of waitFor is not asserted here, so a timeout shows up later as a
        // failed row lookup. The following idle lets pending UI posts run before the caller taps
        // anything.
        AppStart.waitFor(() -> adapter.getChildrenCount(0) + adapter.getChildrenCount(1) == 2
                && controller.get().findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        AppStart.idle();
        return controller;
    }

    /**
     * Returns the adapter behind the screen's list, so callers read group and child counts from
     * the data rather than from visible rows.
     */
    static ExpandableListAdapter adapter(AutoStartActivity screen) {
        return ((ExpandableListView) screen.findViewById(R.id.listview)).getExpandableListAdapter();
    }

    /** The row of the named app: {group, child}. */
    static View row(AutoStartActivity screen, String name) {
        // Builds each child view fresh through getChildView with no view to reuse, then matches
        // the R.id.name text against the label. Clicks on the returned view run whatever listeners
        // the adapter attached when it built that view.
        ExpandableListView list = screen.findViewById(R.id.listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < 2; group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                    return row;
                }
            }
        }
        // Failing with the label makes a missing app show up clearly in the test report.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Searches only group 0, so any label not found there, including one that is not listed at
     * all, is reported as group 1. An assertion that expects 1 therefore does not prove the app is
     * listed.
     */
    static int groupOf(AutoStartActivity screen, String name) {
        ExpandableListView list = screen.findViewById(R.id.listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int child = 0; child < adapter.getChildrenCount(0); child++) {
            View row = adapter.getChildView(0, child, false, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Returns the package manager's setting, for example COMPONENT_ENABLED_STATE_DEFAULT for a
     * receiver that was never changed, as forbidAllLeavesLockedAppsAlone expects for Music.
     */
    private int state(ComponentName receiver) {
        return app.getPackageManager().getComponentEnabledSetting(receiver);
    }

    @Test
    public void listsSelfStartingAppsWithTheSavedBlackListAndLocks() throws Exception {
        // The black list and the lock are saved before the screen opens, so the screen must read
        // both from preferences when it loads.
        HashSet<String> blackList = new HashSet<String>();
        blackList.add("org.example.racing");
        PreferencesData.setAutoStartAppsBlackList(blackList, app);
        AutoStartPreferencesData.setLockedAutoStartApp(app, "org.example.music");
        AutoStartActivity screen = openFromHome(app).get();
        assertEquals(0, groupOf(screen, "Music"));
        assertEquals(1, groupOf(screen, "Racing"));
        // A locked app's row shows the reboot/background text in its task_memory view.
        assertEquals(app.getString(R.string.auto_start_reboot_background),
                ((TextView) row(screen, "Music").findViewById(R.id.task_memory)).getText().toString());
        // The count is 1 because, of the two apps, only Music is outside the black list.
        assertEquals(app.getString(R.string.auto_start_allow_count, 1),
                ((TextView) screen.findViewById(R.id.auto_start_allow_count)).getText().toString());
        // The need-root tip stays hidden because su succeeds under this runner.
        assertEquals(View.GONE, screen.findViewById(R.id.tips_need_root).getVisibility());
    }

    @Test
    public void forbidAndAllowAreAppliedOnPauseAndLockedAppsRefuse() throws Exception {
        ActivityController<AutoStartActivity> controller = openFromHome(app);
        AutoStartActivity screen = controller.get();
        // Racing starts out allowed, so the first tap forbids it and the list moves it at once,
        // while the receiver change waits for pause.
        row(screen, "Racing").findViewById(R.id.right_whole_item).performClick();
        assertEquals(1, groupOf(screen, "Racing"));
        // Allowing an app again locks it: a second tap is refused until it is unlocked.
        row(screen, "Racing").findViewById(R.id.right_whole_item).performClick();
        assertEquals(0, groupOf(screen, "Racing"));
        row(screen, "Racing").findViewById(R.id.right_whole_item).performClick();
        assertEquals(app.getString(R.string.unlock_and_retry), AppStart.latestToast());
        // Music is not locked in this test, so its tap forbids it.
        row(screen, "Music").findViewById(R.id.right_whole_item).performClick();
        controller.pause();
        // Both Music receivers must end up disabled. Racing was forbidden and then allowed again
        // before the pause, and it ends up enabled, so only the last choice made before pause is
        // applied.
        assertTrue(AppStart.waitFor(() -> state(MUSIC_BOOT) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state(MUSIC_NET) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(RACING_BOOT));
        // The black list is written asynchronously as well, hence the wait.
        assertTrue(AppStart.waitFor(() -> PreferencesData.getAutoStartAppsBlackList(app).contains("org.example.music")));
        assertFalse(PreferencesData.getAutoStartAppsBlackList(app).contains("org.example.racing"));
    }

    @Test
    public void allowingTheLastForbiddenAppIsApplied() throws Exception {
        // Racing starts forbidden in both places: in the saved black list and with its receiver
        // disabled in the package manager (flags 0).
        HashSet<String> blackList = new HashSet<String>();
        blackList.add("org.example.racing");
        PreferencesData.setAutoStartAppsBlackList(blackList, app);
        app.getPackageManager().setComponentEnabledSetting(RACING_BOOT, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        ActivityController<AutoStartActivity> controller = openFromHome(app);
        row(controller.get(), "Racing").findViewById(R.id.right_whole_item).performClick();
        assertEquals(0, groupOf(controller.get(), "Racing"));
        controller.pause();
        // Allowing the only forbidden app empties the forbidden group, and the receiver must still
        // be re-enabled and the black list cleared.
        assertTrue(AppStart.waitFor(() -> state(RACING_BOOT) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
        assertTrue(AppStart.waitFor(() -> !PreferencesData.getAutoStartAppsBlackList(app).contains("org.example.racing")));
    }

    @Test
    public void forbidAllLeavesLockedAppsAlone() throws Exception {
        AutoStartPreferencesData.setLockedAutoStartApp(app, "org.example.music");
        ActivityController<AutoStartActivity> controller = openFromHome(app);
        // Forbid-all moves every unlocked app to group 1 and leaves the locked Music in group 0.
        controller.get().findViewById(R.id.onekey_forbit_all).performClick();
        assertEquals(0, groupOf(controller.get(), "Music"));
        assertEquals(1, groupOf(controller.get(), "Racing"));
        controller.pause();
        assertTrue(AppStart.waitFor(() -> state(RACING_BOOT) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
        // Music's receiver was never touched, so it stays DEFAULT rather than becoming explicitly
        // ENABLED.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(MUSIC_BOOT));
        // Music alone may still start itself.
        assertEquals(1, PreferencesData.getAutoStartAppsCount(app));
    }

    @Test
    public void lockIsKeptWhenTheScreenOpensAgain() throws Exception {
        ActivityController<AutoStartActivity> first = openFromHome(app);
        // Tapping the lock area locks Racing, and the toast is the label followed by the
        // being_protected text.
        row(first.get(), "Racing").findViewById(R.id.auto_start_lock_container).performClick();
        assertEquals("Racing " + app.getString(R.string.being_protected), AppStart.latestToast());
        // The first screen is fully destroyed and a new one is opened directly rather than from
        // home, so the lock can only survive through stored preferences.
        first.pause().stop().destroy();
        AutoStartActivity again = AppStart.open(AutoStartActivity.class, new Intent(app, AutoStartActivity.class)).get();
        // Only group 0 is awaited because nothing has been forbidden, so both apps sit there.
        AppStart.waitFor(() -> adapter(again).getChildrenCount(0) == 2);
        row(again, "Racing").findViewById(R.id.right_whole_item).performClick();
        assertEquals(app.getString(R.string.unlock_and_retry), AppStart.latestToast());
        // A second tap on the lock area unlocks Racing and removes it from the stored set of
        // locked apps.
        row(again, "Racing").findViewById(R.id.auto_start_lock_container).performClick();
        assertEquals("Racing " + app.getString(R.string.protection_canceled), AppStart.latestToast());
        assertFalse(AutoStartPreferencesData.getLockedAutoStartApps(app).contains("org.example.racing"));
    }
}
