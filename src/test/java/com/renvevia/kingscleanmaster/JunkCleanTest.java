/*
 * Drives the junk-clean screen through its real views: scan() opens it from the home screen and
 * waits for the scan to finish, and the helpers then read group totals and rows straight from the
 * list's adapter. Each test changes the selection or the stored state and checks the button, the
 * files on the card or the saved preferences. The expected figures are fixed by the sizes and
 * names of the sample files and apps that AppStart prepares. The last test moves on to
 * StorageMonitorService and checks that its warning leads back to this screen.
 */
package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.activities.GarbageCleanActivity;
import com.renvevia.kingscleanmaster.activities.GarbageCleanSettings;
import com.renvevia.kingscleanmaster.activities.MainActivity;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.freescan.LoadDataManager;
import com.renvevia.kingscleanmaster.freescan.SerializableObject;
import com.renvevia.kingscleanmaster.freescan.SerializableUtil;
import com.renvevia.kingscleanmaster.service.StorageMonitorService;
import com.renvevia.kingscleanmaster.view.NoticeUninstallDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The junk screen: scan, selection, clean, and its settings. */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JunkCleanTest {
    private Application app;

    @Before
    public void start() {
        app = AppStart.startApplication();
    }

    /**
     * Opens the screen the way a user would, by tapping the cleaner entry on MainActivity, and
     * then builds the activity from the intent that home started. The test fails here if the
     * button never starts with the clean_junk text. Every test that calls this gets a finished
     * scan.
     */
    private GarbageCleanActivity scan() throws Exception {
        MainActivity home = AppStart.open(MainActivity.class, AppStart.launchIntent(app)).get();
        home.findViewById(R.id.btn_main_page_cleaner_container).performClick();
        GarbageCleanActivity junk = AppStart.open(GarbageCleanActivity.class, shadowOf(home).getNextStartedActivity()).get();
        assertTrue(AppStart.waitFor(() -> buttonText(junk).startsWith(app.getString(R.string.clean_junk))));
        // Runs the work still queued after the button changes, so the group totals and checks that
        // later steps read are settled.
        AppStart.idle();
        return junk;
    }

    private static String buttonText(GarbageCleanActivity junk) {
        return ((TextView) junk.findViewById(R.id.btn_onekey_clear)).getText().toString();
    }

    private static ExpandableListView list(GarbageCleanActivity junk) {
        return junk.findViewById(R.id.expandableListView);
    }

    /**
     * Builds a new view for the group from the adapter, passing the group's current expanded
     * state, so it shows the adapter's data even if that group is not laid out on screen; clicks
     * on it go to the same listeners the list would use.
     */
    private static View groupView(GarbageCleanActivity junk, int group) {
        ExpandableListView list = list(junk);
        return list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list);
    }

    private static String groupText(GarbageCleanActivity junk, int group, int id) {
        return ((TextView) groupView(junk, group).findViewById(id)).getText().toString();
    }

    /**
     * Every sample path below is relative to external storage, where the scan looks.
     */
    private static File card(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void scanFillsEachGroupAndTheButtonShowsTheSelection() throws Exception {
        GarbageCleanActivity junk = scan();
        // Expected totals by group index; this order is the order of the groups in the list.
        String[] sizes = { "13MB", "500KB", "100KB", "400KB", "1.1MB", "12MB" };
        for (int group = 0; group < sizes.length; group++) {
            assertEquals(sizes[group], groupText(junk, group, R.id.list_item_group_total));
        }
        ExpandableListAdapter adapter = list(junk).getExpandableListAdapter();
        assertEquals("Racing",
                ((TextView) adapter.getChildView(1, 0, false, null, list(junk)).findViewById(R.id.tv_name)).getText().toString());
        // isLastChild is true here; the name is checked the same way as for a middle row.
        assertEquals("holiday.mp4",
                ((TextView) adapter.getChildView(5, 0, true, null, list(junk)).findViewById(R.id.tv_name)).getText().toString());
        // System junk, app cache, ad junk and leftovers start checked: 13 MB + 500 + 100 + 400 kB.
        assertTrue(buttonText(junk), buttonText(junk).endsWith("( 13.9MB )"));
    }

    @Test
    public void aStoredResultOfOtherTypesIsNotReadButRemoved() throws Exception {
        // The file the large-file result is saved under, in the folder SerializableUtil uses.
        File stored = new File(SerializableUtil.SERIALIZABLE_SAVE_DIR, LoadDataManager.FSKEY_LARGEFILEGARGE);
        stored.getParentFile().mkdirs();
        ArrayList<Object> other = new ArrayList<Object>();
        other.add(card("Movies/holiday.mp4"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stored))) {
            // The key is the right one, but the payload is a list of plain File objects, which the
            // screen does not read back as a large-file result.
            out.writeObject(new SerializableObject(LoadDataManager.FSKEY_LARGEFILEGARGE, other));
        }
        GarbageCleanActivity junk = scan();
        // As an unreadable one: nothing of it shows, and it is removed, so the next scan runs afresh.
        assertEquals("", groupText(junk, 5, R.id.list_item_group_total));
        assertFalse(stored.exists());
    }

    @Test
    public void groupAndRowCheckBoxesChangeTheSelectionAndGroupsOpenOneAtATime() throws Exception {
        GarbageCleanActivity junk = scan();
        // Group 5 starts unchecked, so this click selects it and adds its 12 MB: 13.9 MB + 12 MB =
        // 25.9 MB.
        groupView(junk, 5).findViewById(R.id.list_item_group_selectall_container).performClick();
        AppStart.idle();
        assertTrue(buttonText(junk), buttonText(junk).endsWith("( 25.9MB )"));

        ExpandableListView list = list(junk);
        // Tapping a group header expands that group; the view passed in only stands for the tapped
        // item.
        list.performItemClick(groupView(junk, 3), 3, 3);
        AppStart.idle();
        assertTrue(list.isGroupExpanded(3));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Old Chat's row, then its cache as a child row: unchecking the child unchecks the row.
        View child = adapter.getChildView(3, 1, false, null, list);
        assertEquals("Old Chat cache", ((TextView) child.findViewById(R.id.tv_name)).getText().toString());
        child.findViewById(R.id.list_item_child_select_container).performClick();
        AppStart.idle();
        // Row 0 is the app that owns the cache at row 1, so its box follows the child box.
        assertFalse(((CheckBox) adapter.getChildView(3, 0, false, null, list).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) groupView(junk, 3).findViewById(R.id.list_item_group_selectall)).isChecked());
        // 25.9 MB less the 400 kB of the leftovers group gives 25.5 MB.
        assertTrue(buttonText(junk), buttonText(junk).endsWith("( 25.5MB )"));

        list.performItemClick(groupView(junk, 1), 1, 1);
        AppStart.idle();
        assertTrue(list.isGroupExpanded(1));
        // Opening group 1 closed group 3, so at most one group is expanded at a time.
        assertFalse(list.isGroupExpanded(3));
        // Scrolls to a child of group 1 so that the header pinned at the top of the list takes
        // that group's title.
        list.setSelectedChild(1, 1, true);
        AppStart.idle();
        View pinned = junk.findViewById(R.id.top_group);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        assertEquals(app.getString(R.string.junk_cache), ((TextView) pinned.findViewById(R.id.tv_group_title)).getText().toString());
    }

    @Test
    public void cleanDeletesTheCheckedFilesAndShowsWhatWasFreed() throws Exception {
        GarbageCleanActivity junk = scan();
        junk.findViewById(R.id.btn_onekey_clear).performClick();
        // The test fails here if the three checked files are not all gone.
        assertTrue(AppStart.waitFor(() -> !card("oldchat/cache/msg.cache").exists()
                && !card("racing/cache/level1.tmp").exists() && !card("sampleads/banner.dat").exists()));
        // Files in unchecked groups and an app's media stay on the card.
        assertTrue(card("racing/replays/best.mp4").exists());
        assertTrue(card("Movies/holiday.mp4").exists());
        assertTrue(card("oldchat/media/photo.jpg").exists());
        // The freed total matches the selection the button showed after the scan.
        assertEquals(app.getString(R.string.clean_for_you) + " 13.9MB " + app.getString(R.string.gar_junkname),
                ((TextView) junk.findViewById(R.id.text_memory_size)).getText().toString());
    }

    @Test
    public void cleanWithNothingCheckedOnlySaysSo() throws Exception {
        // A phone whose apps keep no cache, so no system junk is always counted.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (Object[] apk : AppStart.APPS) {
            PackageInfo info = app.getPackageManager().getPackageInfo((String) apk[0], 0);
            // A PackageStats built from the name alone reports zero for every size, so system junk
            // finds no cache to count.
            pm.addPackage(info, new PackageStats((String) apk[0]));
        }
        GarbageCleanActivity junk = scan();
        // Groups 1 to 3 start checked, so one click on each unchecks it; groups 4 and 5 start
        // unchecked, so nothing is left selected.
        for (int group = 1; group <= 3; group++) {
            groupView(junk, group).findViewById(R.id.list_item_group_selectall_container).performClick();
        }
        AppStart.idle();
        junk.findViewById(R.id.btn_onekey_clear).performClick();
        assertEquals(app.getString(R.string.atleast_select_one), AppStart.latestToast());
        assertTrue(card("oldchat/cache/msg.cache").exists());
    }

    @Test
    public void settingsDecideTheStorageWarningAndTheLeftoverPrompt() throws Exception {
        GarbageCleanSettings settings = AppStart.open(GarbageCleanSettings.class, new Intent(app, GarbageCleanSettings.class)).get();
        CheckBox warning = settings.findViewById(R.id.setting_one).findViewById(R.id.checkbox);
        // The checkbox keeps its stored state, so it is clicked only when off; a blind click could
        // turn the warning off.
        if (!warning.isChecked()) {
            warning.performClick();
        }
        settings.findViewById(R.id.setting_two).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(choices).populateItems();
        // The first threshold choice is 80 %.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals(80, PreferencesData.getRomOverNum(app));
        CheckBox leftovers = settings.findViewById(R.id.setting_three).findViewById(R.id.checkbox);
        boolean prompt = leftovers.isChecked();
        // The leftover prompt toggles from whatever it was, so the check compares against the
        // state read before the click.
        leftovers.performClick();
        assertEquals(!prompt, PreferencesData.isNoticeUninstallGarbage(app));

        // 1 GB free of 16 GB is over 80 %: the monitor warns and leads to the junk screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) AppStart.STORAGE_BLOCKS, 256 * 1024, 256 * 1024);
        Robolectric.buildService(StorageMonitorService.class).create();
        AppStart.idle();
        Dialog warningDialog = ShadowDialog.getLatestDialog();
        assertTrue(warningDialog instanceof NoticeUninstallDialog);
        // Confirming the warning dialog starts the junk screen from the application context.
        warningDialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(GarbageCleanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
