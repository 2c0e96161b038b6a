/*
 * Tests the home screen's title bar menu, opening MainActivity with the launch intent before each
 * test. choose taps a menu item by index: 0 is the update check, 1 feedback and 2 about, as the
 * tests use them. The update check reads files the test writes into server.data, and sent feedback
 * is read back from server.records. Screens started from the menu are opened with the intent the
 * home screen recorded.
 */
package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.activities.AboutActivity;
import com.renvevia.kingscleanmaster.activities.FeedBackActivity;
import com.renvevia.kingscleanmaster.activities.MainActivity;
import com.renvevia.kingscleanmaster.net.appupdate.AppUpdateService;
import com.renvevia.kingscleanmaster.view.UpdateDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's menu: update check, feedback and about, from the app's start. */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeMenuTest {
    @Rule
    public StandInServer server = new StandInServer();
    private Application app;
    private MainActivity home;

    @Before
    public void start() throws Exception {
        app = AppStart.startApplication();
        home = AppStart.open(MainActivity.class, AppStart.launchIntent(app)).get();
    }

    /** Opens the title bar's menu and taps the item at this position. */
    private void choose(int item) {
        // Opens the menu, takes the most recent popup, and clicks the child of its tracks group at
        // the given index. Idling then lets the click's work run.
        home.findViewById(R.id.titlebar_menu_container).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((android.view.ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(item).performClick();
        AppStart.idle();
    }

    @Test
    public void checkForUpdatesShowsTheNewVersionAndStartsItsDownload() throws Exception {
        Files.write(new File(server.data, "update.apk").toPath(), new byte[2048]);
        // versionName 1.3.0 is newer than the installed 1.2.0 that aboutShowsTheInstalledVersion
        // checks. The pipe in detail shows up as a line break in the dialog.
        Files.write(new File(server.data, "update.properties").toPath(), "versionCode=13\nversionName=1.3.0\ndetail=Faster|Smaller\n".getBytes());
        choose(0);
        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.3.0", ((TextView) dialog.findViewById(R.id.txt_update_version)).getText().toString());
        assertEquals("Faster\nSmaller", ((TextView) dialog.findViewById(R.id.txt_update_content)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        // The update button must start AppUpdateService with downloadNow set and a url ending in
        // /files/update.apk.
        Intent download = AppStart.startedService(app, AppUpdateService.class);
        assertTrue(download.getBooleanExtra("downloadNow", false));
        assertTrue(download.getStringExtra("url").endsWith("/files/update.apk"));
    }

    @Test
    public void checkForUpdatesSaysWhenThereIsNoNewerVersionOrNoNetwork() throws Exception {
        // No update files are written here, so the check reports the newest version.
        choose(0);
        assertTrue(AppStart.waitFor(() -> app.getString(R.string.already_newest_version).equals(AppStart.latestToast())));
        // With no active network, the refusal toast appears at once, without waiting.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        choose(0);
        assertEquals(app.getString(R.string.no_newwork_connection), AppStart.latestToast());
    }

    @Test
    public void feedbackIsSentWithItsTypeAndClosesTheScreen() throws Exception {
        choose(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        FeedBackActivity feedback = AppStart.open(FeedBackActivity.class, next).get();
        // Product use is the default type, and submitting with empty content is refused.
        assertEquals(app.getString(R.string.txt_feed_back_type_product_use),
                ((TextView) feedback.findViewById(R.id.btn_feed_back_type)).getText().toString());
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.please_fill_in), AppStart.latestToast());

        feedback.findViewById(R.id.btn_feed_back_type).performClick();
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.single_choose_list_text);
        // Picking position 1 in the type list is sent as category "2", as the assertion on the
        // record shows.
        shadowOf(types).performItemClick(1);
        ((EditText) feedback.findViewById(R.id.et_feed_content)).setText("Scan is slow");
        ((EditText) feedback.findViewById(R.id.et_contact_way)).setText("me@example.org");
        // "Scan is slow" has 12 characters, so the counter reads 12 out of 140.
        assertEquals("12/140", ((TextView) feedback.findViewById(R.id.tv_feed_content_count)).getText().toString());
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppStart.waitFor(feedback::isFinishing));
        assertEquals(app.getString(R.string.submit_suggest_success), AppStart.latestToast());
        String sent = new String(Files.readAllBytes(new File(server.records, "feedback.jsonl").toPath()));
        // The quotes are escaped because the record holds the request's JSON inside a string.
        assertTrue(sent, sent.contains("\\\"categ\\\":\\\"2\\\"") && sent.contains("Scan is slow"));
    }

    @Test
    public void feedbackThatCannotBeSentCanBeSentAgain() throws Exception {
        choose(1);
        FeedBackActivity feedback = AppStart.open(FeedBackActivity.class, shadowOf(home).getNextStartedActivity()).get();
        ((EditText) feedback.findViewById(R.id.et_feed_content)).setText("Scan is slow");
        // The server is stopped before submitting so the send fails, and both buttons must stay
        // clickable to allow a retry.
        server.stop();
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppStart.waitFor(() -> app.getString(R.string.submit_suggest_fail).equals(AppStart.latestToast())));
        assertTrue(feedback.findViewById(R.id.btn_submit).isClickable());
        assertTrue(feedback.findViewById(R.id.btn_reset).isClickable());
    }

    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        choose(2);
        AboutActivity about = AppStart.open(AboutActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // The version shown comes from the installed package.
        assertEquals("Version 1.2.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    }
}
