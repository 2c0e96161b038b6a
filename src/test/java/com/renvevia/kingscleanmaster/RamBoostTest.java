/*
 * Tests the RAM boost screen, its menu, the white-list screen it opens for a result, its settings,
 * and the one-key shortcut activity. start() creates the app and puts Notes on the task white
 * list, so Notes is never offered for killing unless a test removes it. openFromHome() reaches the
 * boost screen from the home screen, and clickRow() and whiteListFromMenu() act on its list and
 * menu. The two-row list and its 125 MB total come from the running processes and the memory each
 * one uses, as AppStart sets them up. Handler fields are read by reflection to time a click
 * against work that has not yet reached the main thread.
 */
package com.renvevia.kingscleanmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.renvevia.kingscleanmaster.activities.CleanTaskActivity;
import com.renvevia.kingscleanmaster.activities.CleanTaskSettings;
import com.renvevia.kingscleanmaster.activities.CleanTaskWhiteList;
import com.renvevia.kingscleanmaster.activities.MainActivity;
import com.renvevia.kingscleanmaster.activities.OneKeyWidgetActivity;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.belvanex.sdks.data.KingsUserBlackWhiteDb;
import com.renvevia.kingscleanmaster.service.StorageMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RAM boost, its menu, settings and white list, and the one-key boost shortcut. */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RamBoostTest {
    private Application app;

    @Before
    public void start() {
        app = AppStart.startApplication();
        // The task lists keep Notes running (as the server's white list would).
        KingsTaskInfoDb.getInstance(app).insertWhite("org.example.notes");
    }

    private CleanTaskActivity openFromHome() throws Exception {
        MainActivity home = AppStart.open(MainActivity.class, AppStart.launchIntent(app)).get();
        home.findViewById(R.id.btn_main_page_rom_booster_container).performClick();
        CleanTaskActivity boost = AppStart.open(CleanTaskActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // The result of waitFor is not checked here; if the list never fills, the assertions that
        // follow fail instead.
        AppStart.waitFor(() -> boost.getListView().getCount() > 0 && ((TextView) boost.findViewById(R.id.btn_onekey_clear)).getText().length() > 0);
        return boost;
    }

    private static String buttonText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.btn_onekey_clear)).getText().toString();
    }

    private static void clickRow(CleanTaskActivity boost, int position) {
        ListView list = boost.getListView();
        // The shadowed list has no row views until this call, and getChildAt would return null
        // without it.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void boostListsRunningAppsAndKillsTheCheckedOnes() throws Exception {
        CleanTaskActivity boost = openFromHome();
        ListView list = boost.getListView();
        assertEquals(2, list.getCount());
        // Both rows start checked: Music's 45 MB plus Racing's 80 MB gives 125 MB.
        assertEquals("Boost( 125MB )", buttonText(boost));
        clickRow(boost, 1);
        // Unchecking Racing, row 1, leaves only Music's 45 MB.
        assertEquals("Boost( 45MB )", buttonText(boost));
        boost.findViewById(R.id.btn_onekey_clear).performClick();
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        assertTrue(AppStart.waitFor(() -> am.isPackageForceStopped("org.example.music")));
        assertFalse(am.isPackageForceStopped("org.example.racing"));
        // Notes never reaches the list because start() white-listed it, so it is never stopped.
        assertFalse(am.isPackageForceStopped("org.example.notes"));
        assertTrue(((TextView) boost.findViewById(R.id.text_memory_size)).getText().toString().contains("45MB"));
    }

    @Test
    public void boostWithNothingCheckedOnlySaysSo() throws Exception {
        CleanTaskActivity boost = openFromHome();
        clickRow(boost, 0);
        clickRow(boost, 1);
        boost.findViewById(R.id.btn_onekey_clear).performClick();
        assertTrue(AppStart.waitFor(() -> app.getString(R.string.select_atleast_one).equals(AppStart.latestToast())));
        assertEquals(2, boost.getListView().getCount());
    }

    /** The white list, opened from the boost screen's menu. */
    private Intent whiteListFromMenu(CleanTaskActivity boost) {
        boost.findViewById(R.id.titlebar_menu_container).performClick();
        // The menu is a popup window, found through the application shadow rather than the
        // activity.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
        // The intent is returned so a test can open the white list from it and later send a result
        // back to the boost screen.
        return shadowOf(boost).getNextStartedActivityForResult().intent;
    }

    @Test
    public void menuWhiteListAddsAnAppAndTheBoostListRescans() throws Exception {
        CleanTaskActivity boost = openFromHome();
        Intent whiteListIntent = whiteListFromMenu(boost);
        CleanTaskWhiteList whiteList = AppStart.open(CleanTaskWhiteList.class, whiteListIntent).get();
        ExpandableListView groups = whiteList.findViewById(R.id.listview);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Group 0 is the white list and group 1 every other app; the counts are read only once
        // both are filled.
        AppStart.waitFor(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(1) > 0);
        assertEquals(1, adapter.getChildrenCount(0));
        int racing = -1;
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            View row = adapter.getChildView(1, i, false, null, groups);
            if ("Racing".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                racing = i;
                // Tapping the row moves Racing into the white group, which is why group 0 grows
                // from 1 to 2.
                row.findViewById(R.id.right_whole_item).performClick();
            }
        }
        assertTrue(String.valueOf(adapter.getChildrenCount(1)), racing >= 0);
        assertEquals(2, adapter.getChildrenCount(0));
        assertTrue(KingsUserBlackWhiteDb.getInstance(app).getWhiteList().containsKey("org.example.racing"));
        whiteList.findViewById(R.id.titlebar_back_container).performClick();
        // Hands the result that the white list set on leaving to the boost screen, which then
        // scans again.
        shadowOf(boost).receiveResult(whiteListIntent, shadowOf(whiteList).getResultCode(), null);
        // A tap on a row still shown while the rescan runs toggles that row.
        Handler handler = ReflectionHelpers.getField(boost, "mHandler");
        // Polls for up to 200 × 50 ms = 10 s until message 5 is queued, so the click below lands
        // while that message is still waiting.
        for (int i = 0; i < 200 && !handler.hasMessages(5); i++) {
            Thread.sleep(50);
        }
        clickRow(boost, 1);
        // Racing, now white-listed, drops out of the new list, and the button counts only Music.
        assertTrue(AppStart.waitFor(() -> boost.getListView().getCount() == 1));
        assertEquals("Boost( 45MB )", buttonText(boost));
    }

    @Test
    public void boostWithNoAppRunningSaysSoUntilARescanFindsOne() throws Exception {
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>(
                app.getSystemService(ActivityManager.class).getRunningAppProcesses());
        List<ActivityManager.RunningAppProcessInfo> onlyThisApp = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        onlyThisApp.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(),
                new String[] { app.getPackageName() }));
        // Only this app's own process is left running, and the screen does not list it, so there
        // is nothing to boost.
        am.setProcesses(onlyThisApp);
        CleanTaskActivity boost = AppStart.open(CleanTaskActivity.class, new Intent(app, CleanTaskActivity.class)).get();
        assertEquals(View.VISIBLE, boost.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, boost.getListView().getVisibility());

        am.setProcesses(running);
        Intent whiteListIntent = whiteListFromMenu(boost);
        // A result with REPONSE_CODE makes the screen scan again and find the two restored apps.
        shadowOf(boost).receiveResult(whiteListIntent, CleanTaskWhiteList.REPONSE_CODE, null);
        assertTrue(AppStart.waitFor(() -> boost.getListView().getCount() == 2));
        assertEquals(View.GONE, boost.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, boost.getListView().getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.layout_onekey_clear).getVisibility());
    }

    private void install(String pkg, String process, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The process name may differ from the package name, as it does for the launcher below.
        info.applicationInfo.processName = process;
        // The label is a CharSequence, so a styled label can be given as is.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void whiteListLeavesOutTheHomeScreenAndShowsStyledLabels() throws Exception {
        // A home screen running in a process of another name, and an app whose label is styled.
        install("org.example.launcher", "org.example.launcher.ui", "Launcher");
        SpannableString styled = new SpannableString("Styled");
        // Bold over characters 0 to 6 covers the whole 6-letter label.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, 0);
        install("org.example.styled", "org.example.styled", styled);
        ComponentName home = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        // Registers the launcher as a home-screen activity with MAIN, HOME and DEFAULT, even
        // though its process name is not its package name.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        CleanTaskWhiteList whiteList = AppStart.open(CleanTaskWhiteList.class, new Intent(app, CleanTaskWhiteList.class)).get();
        ExpandableListView groups = whiteList.findViewById(R.id.listview);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        AppStart.waitFor(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(1) > 0);
        HashSet<String> listed = new HashSet<String>();
        // Names from both groups are gathered, so the check does not depend on which group an app
        // falls in.
        for (int group = 0; group < 2; group++) {
            for (int i = 0; i < adapter.getChildrenCount(group); i++) {
                listed.add(((TextView) adapter.getChildView(group, i, false, null, groups).findViewById(R.id.name)).getText().toString());
            }
        }
        // The styled label is compared by its plain text.
        assertTrue(listed.toString(), listed.contains("Racing") && listed.contains("Styled"));
        assertFalse(listed.toString(), listed.contains("Launcher"));
    }

    @Test
    public void whiteListForbidAllMovesTheWholeWhiteGroup() throws Exception {
        CleanTaskWhiteList whiteList = AppStart.open(CleanTaskWhiteList.class, new Intent(app, CleanTaskWhiteList.class)).get();
        ExpandableListAdapter adapter = ((ExpandableListView) whiteList.findViewById(R.id.listview)).getExpandableListAdapter();
        // The white group starts with only Notes.
        AppStart.waitFor(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(0) == 1);
        Handler handler = ReflectionHelpers.getField(whiteList, "mHandler");
        whiteList.findViewById(R.id.onekey_forbit_all).performClick();
        // The lists are rebuilt off the main thread: what the list shows changes only when the
        // main thread takes them.
        for (int i = 0; i < 200 && !handler.hasMessages(1); i++) {
            Thread.sleep(50);
        }
        // The button has been handled and message 1 is queued, but group 0 still holds Notes until
        // the main thread takes that message.
        assertEquals(1, adapter.getChildrenCount(0));
        assertTrue(AppStart.waitFor(() -> adapter.getChildrenCount(0) == 0));
        // Forbidding all moved Notes to the user black list.
        assertTrue(KingsUserBlackWhiteDb.getInstance(app).getBlackList().containsKey("org.example.notes"));
    }

    @Test
    public void settingsThresholdDecidesTheRamNotification() throws Exception {
        CleanTaskSettings settings = AppStart.open(CleanTaskSettings.class, new Intent(app, CleanTaskSettings.class)).get();
        CheckBox tip = settings.findViewById(R.id.setting_one).findViewById(R.id.checkbox);
        // The checkbox keeps its stored state, so it is clicked only when off.
        if (!tip.isChecked()) {
            tip.performClick();
        }
        assertTrue(PreferencesData.isRawOverLimit(app));
        settings.findViewById(R.id.setting_two).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(choices).populateItems();
        // The third threshold choice is 90 %.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        assertEquals(90, PreferencesData.getRawOverNum(app));
        assertEquals("90%", ((TextView) settings.findViewById(R.id.des_note)).getText().toString());

        // The phone uses 60 % of its RAM: under 90 % the monitor stays quiet.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Robolectric.buildService(StorageMonitorService.class).create();
        AppStart.idle();
        assertEquals(0, shadowOf(nm).size());
        // At 95 % it posts the notification that opens RAM boost.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = com.renvevia.kingscleanmaster.data.MemoryStatus.getTotalRam();
        // One twentieth of total RAM left free means 95 % in use, above the 90 % threshold.
        memory.availMem = memory.totalMem / 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The last-shown time is set to 0 before the second service start.
        PreferencesData.setLastShowRamOverTime(app, 0);
        Robolectric.buildService(StorageMonitorService.class).create();
        AppStart.idle();
        // The notification's tap intent opens the boost screen.
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(CleanTaskActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void oneKeyShortcutKillsAppsClosesBlackListedAutostartAndSaysSo() throws Exception {
        HashSet<String> autostartBlackList = new HashSet<String>();
        autostartBlackList.add("org.example.racing");
        PreferencesData.setAutoStartAppsBlackList(autostartBlackList, app);
        // With Notes off the task white list, it is killed as well: Music 45 MB, Racing 80 MB and
        // Notes 30 MB, 3 processes and 155.0M in all.
        KingsTaskInfoDb.getInstance(app).deleteWhite("org.example.notes");
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, OneKeyWidgetActivity.class);
        OneKeyWidgetActivity boost = Robolectric.buildActivity(OneKeyWidgetActivity.class, shortcut).setup().get();
        // startsWith leaves room for any text the toast adds after the freed size.
        String said = app.getString(R.string.one_key_cleaned) + "3 " + app.getString(R.string.process_and_freed) + " 155.0M";
        assertTrue(AppStart.waitFor(() -> AppStart.latestToast() != null && AppStart.latestToast().startsWith(said)));
        // The shortcut activity finishes by itself once the boost is done.
        assertTrue(AppStart.waitFor(boost::isFinishing));
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        assertTrue(am.isPackageForceStopped("org.example.music"));
        assertTrue(am.isPackageForceStopped("org.example.racing"));
        // Racing is on the autostart black list, so its boot receiver is disabled as well as its
        // process stopped.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName("org.example.racing", "org.example.racing.BootReceiver")));
    }

    @Test
    public void oneKeyShortcutSparesTheUserWhiteList() throws Exception {
        // A user white-list entry spares Racing in the shortcut too; Notes stays spared through
        // the task white list set in start().
        KingsUserBlackWhiteDb.getInstance(app).insertWhite("org.example.racing");
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, OneKeyWidgetActivity.class);
        OneKeyWidgetActivity boost = Robolectric.buildActivity(OneKeyWidgetActivity.class, shortcut).setup().get();
        assertTrue(AppStart.waitFor(boost::isFinishing));
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        assertTrue(am.isPackageForceStopped("org.example.music"));
        assertFalse(am.isPackageForceStopped("org.example.racing"));
    }
}
