/*
 * Drives the wallpaper engine through WallpaperRun's helpers and checks it by the drawable names
 * each frame draws. The tests cover animation timing, how visibility, scrolling and loss of the
 * surface stop or limit drawing, that the layer bitmaps survive startup, and the ad and analytics
 * calls. bind sets up the service, start gives an engine a 320 by 470 surface, which draws frame
 * 1, and each next call advances the main looper 12 ms to one more frame. Logs are read back from
 * ShadowLog by tag, and the ad flag from the default shared preferences.
 */
package com.prirorel.tinymonsterlivewallpaper;

import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.bind;
import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.layers;
import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.next;
import static com.prirorel.tinymonsterlivewallpaper.WallpaperRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StanishteWallpaperServiceTest {

    /**
     * Frame 1's layers in draw order: the resting pose, which the animation assertions vary by
     * string replacement.
     */
    private static final String FRAME = "pozadina usi_no_sprite base oci_otvorene nos sesir ruka_dole leptir_masna";
    /**
     * Key that is true in the default shared preferences after an online engine start has asked
     * for the interstitial.
     */
    private static final String FLAG = "KEY_INTERSTITIAL_ACTIVITY_STARTED";

    /**
     * Messages logged under the given tag so far in the test, oldest first.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void animatesBlinkEarsAndArmFrameByFrameWhileVisible() {
        WallpaperService.Engine engine = start(bind());
        // Index 0 stays unused so that index i holds frame i, and 112 entries reach frame 111.
        String[] frames = new String[112];
        frames[1] = layers(engine);
        // Frame 2 is the draw that becoming visible triggers; from frame 3 on, each frame comes
        // from one 12 ms looper step.
        engine.onVisibilityChanged(true);
        frames[2] = layers(engine);
        for (int i = 3; i < frames.length; i++) {
            frames[i] = next(engine);
        }
        assertEquals(FRAME, frames[1]);
        // Frames 51 to 60 draw the closed eyes over the open ones, a ten-frame blink, and frame 61
        // is back at rest.
        for (int i = 51; i <= 60; i++) {
            assertEquals(FRAME.replace("oci_otvorene", "oci_otvorene oci_zatvorene"), frames[i]);
        }
        assertEquals(FRAME, frames[61]);
        // Frames 101 to 110 swap in the twitched ears and the raised arm; for frame 111 only the
        // plain ears and lowered arm are checked.
        for (int i = 101; i <= 110; i++) {
            assertEquals(FRAME.replace("usi_no_sprite", "usi_mrdnute").replace("ruka_dole", "ruka_gore"), frames[i]);
        }
        assertTrue(frames[111].startsWith("pozadina usi_no_sprite ") && frames[111].contains(" ruka_dole "));

        engine.onVisibilityChanged(false);
        // Once the engine is invisible, a looper step draws nothing.
        assertEquals("", next(engine));

        engine.onVisibilityChanged(true);
        // Three scroll offset changes in a row; layers then drops whatever they drew, and the next
        // step must draw the background exactly once, that is, a single frame.
        for (int i = 0; i < 3; i++) {
            engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        }
        layers(engine);
        String frame = next(engine);
        assertTrue(frame.startsWith("pozadina ") && frame.lastIndexOf("pozadina") == 0);

        // After the surface is destroyed nothing more is drawn, although the engine is still
        // visible.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertEquals("", next(engine));
    }

    /**
     * Nulls the eleven static fields backgroundImage0 to backgroundImage10; it runs before and
     * after the test so that the test neither sees nor leaves art from other tests.
     */
    private static void forgetArt() {
        for (int i = 0; i <= 10; i++) {
            ReflectionHelpers.setStaticField(StanishteWallpaperService.class, "backgroundImage" + i, null);
        }
    }

    @Test
    @Config(qualifiers = "w160dp-h235dp")
    public void keepsTheArtWhenTheScreenIsTheSizeOfTheDrawables() {
        forgetArt();
        start(bind());
        for (String layer : new String[] {"pozadina", "osnova", "oci", "sklopljeneOci", "leptirMasna", "nos",
                "sesir", "usi", "rukaDole", "rukaGore", "usiMrdnute"}) {
            Bitmap bitmap = ReflectionHelpers.getStaticField(StanishteWallpaperService.class, layer);
            assertFalse(layer, bitmap.isRecycled());
        }
        forgetArt();
    }

    @Test
    public void firstEngineWhileOnlineAsksForTheInterstitialOnce() {
        StanishteWallpaperService service = bind();
        // Two engines created while online give exactly one ad request, and FLAG is true
        // afterwards.
        service.onCreateEngine();
        service.onCreateEngine();
        assertEquals(List.of("asked to show INTERSTITIAL_ON_ENGINE_START, no ad shown"), logs("InterstitialHelper"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(service).getBoolean(FLAG, false));
    }

    @Test
    public void onlyAConnectedAvailableWifiOrMobileNetworkIsOnline() {
        StanishteWallpaperService service = bind();
        NetworkInfo[] networks = ((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        // With every network disconnected, creating an engine asks for no ad and leaves FLAG
        // unset.
        for (NetworkInfo ni : networks) {
            shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        service.onCreateEngine();
        assertTrue(logs("InterstitialHelper").isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(service).contains(FLAG));

        NetworkInfo network = networks[0];
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // A connected but unavailable network is not online; once it is available, the type names
        // WIFI and mobile each count as online and BLUETOOTH does not.
        shadowOf(network).setAvailableStatus(false);
        assertFalse(service.isOnline());
        shadowOf(network).setAvailableStatus(true);
        for (String type : new String[] {"WIFI", "mobile"}) {
            ReflectionHelpers.setField(network, "mTypeName", type);
            assertTrue(service.isOnline());
        }
        ReflectionHelpers.setField(network, "mTypeName", "BLUETOOTH");
        assertFalse(service.isOnline());
    }

    @Test
    public void eachEngineRunsAnAnalyticsSessionWithTheKeyFromStrings() {
        StanishteWallpaperService service = bind();
        // Expected start of each session-start log, built from the flurryAnalyticsID string
        // resource.
        String started = "session started with key " + service.getString(R.string.flurryAnalyticsID);
        WallpaperService.Engine engine = service.onCreateEngine();
        service.onCreateEngine();
        // Two engines open two sessions, and destroying one engine must log a session end as the
        // last call.
        assertEquals(2, logs("FlurryAgent").stream().filter(msg -> msg.startsWith(started)).count());
        engine.onDestroy();
        List<String> logs = logs("FlurryAgent");
        assertTrue(logs.get(logs.size() - 1).startsWith("session ended"));
    }
}
