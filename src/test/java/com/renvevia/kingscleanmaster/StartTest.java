package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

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

    @Test
    public void storageFiguresAddARemovableCardByItsOwnSize() throws Exception {
        Application app = AppStart.startApplication();
        File card = new File("target/phone/card").getAbsoluteFile();
        card.mkdirs();
        new ShadowStorageManager().addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // 8 GB, 2 GB of it free, beside the 16 GB, 6 GB free, of the phone's own storage.
        ShadowStatFs.registerStats(card, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        MainActivity home = AppStart.open(MainActivity.class, AppStart.launchIntent(app)).get();
        assertEquals("16GB/24GB", ((TextView) home.findViewById(R.id.main_page_memory_size)).getText().toString());
    }
}
