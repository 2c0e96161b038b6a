/*
 * Runs the same autostart screen where su is refused, reusing AutoStartTest's static helpers. The
 * test waits for the need-root tip to appear, then checks that a row's switch area has no click
 * listener and that forbid-all is not clickable.
 */
package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.view.View;

import com.renvevia.kingscleanmaster.optimize.autostart.AutoStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The autostart manager on a phone whose su refuses (Maven's phone-without-root run). */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoStartWithoutRootTest {

    @Test
    public void withoutRootTheButtonsAreOffAndTheTipShows() throws Exception {
        Application app = AppStart.startApplication();
        AutoStartActivity screen = AutoStartTest.openFromHome(app).get();
        assertTrue(AppStart.waitFor(() -> screen.findViewById(R.id.tips_need_root).getVisibility() == View.VISIBLE));
        View music = AutoStartTest.row(screen, "Music");
        assertFalse(music.findViewById(R.id.right_whole_item).hasOnClickListeners());
        assertFalse(screen.findViewById(R.id.onekey_forbit_all).isClickable());
        // A result of 0 proves Music is listed and still allowed, since without root nothing could
        // have moved it.
        assertEquals(0, AutoStartTest.groupOf(screen, "Music"));
    }
}
