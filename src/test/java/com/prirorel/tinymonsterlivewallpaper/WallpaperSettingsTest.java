/*
 * Checks that a settings change reaches a running engine: it opens WallpaperSettings, clicks the
 * hat switch and expects the next frame to draw the resting pose without the hat.
 */
package com.prirorel.tinymonsterlivewallpaper;

import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.bind;
import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.layers;
import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.next;
import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    @Test
    public void switchingTheHatOffRemovesItFromTheNextFrame() {
        WallpaperService.Engine engine = start(bind());
        engine.onVisibilityChanged(true);
        // Drops frames 1 and 2 so that later reads hold only what is drawn afterwards.
        layers(engine);

        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        ListView list = settings.getListView();
        // Position 2 of the preference list is the hat switch, as the assertion on the hat key
        // shows; clicking it stores false.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));

        assertFalse(settings.getSharedPreferences(StanishteWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("hat", true));
        // Discards anything drawn while the preference changed, so next returns only one looper
        // step's frame.
        layers(engine);
        String frames = next(engine);
        // The resting frame's layers with sesir left out.
        assertTrue(frames.startsWith("pozadina usi_no_sprite base oci_otvorene nos ruka_dole leptir_masna"));
        assertFalse(frames.contains("sesir"));
    }
}
