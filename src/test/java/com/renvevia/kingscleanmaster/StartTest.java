package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void launcherOpensHomeWithStorageAndRamFigures() throws Exception {
        Application app = AppStart.startApplication();
        MainActivity home = AppStart.open(MainActivity.class, AppStart.launchIntent(app)).get();
        String storage = ((TextView) home.findViewById(R.id.main_page_memory_size)).getText().toString();
        String ram = ((TextView) home.findViewById(R.id.main_page_rom_size)).getText().toString();
        assertTrue(storage, storage.matches("[0-9.]+[KMGT]?B/[0-9.]+[KMGT]?B") && !storage.equals("0.0B/0.0B"));
        assertTrue(ram, ram.matches("[0-9.]+[KMGT]?B/[0-9.]+[KMGT]?B"));
        assertEquals(app.getString(R.string.app_name),
                ((TextView) home.findViewById(R.id.titlebar_text)).getText().toString());
    }
}
