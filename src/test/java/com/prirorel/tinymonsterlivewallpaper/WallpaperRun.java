package com.prirorel.tinymonsterlivewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Runs the wallpaper in Robolectric, its host, doing Android's part: prints each frame whose
 * layers differ from the frame before. No test: start it with mvn -q test -Dtest=WallpaperRun.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {

    /** Binds the service and names its networks, as Android does. */
    static StanishteWallpaperService bind() {
        StanishteWallpaperService service = Robolectric.setupService(StanishteWallpaperService.class);
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(ni, "mTypeName", ConnectivityManager.getNetworkTypeName(ni.getType()));
        }
        return service;
    }

    /** Creates an engine and gives it a surface, as the system does; that draws frame 1. */
    static WallpaperService.Engine start(StanishteWallpaperService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
        return engine;
    }

    /** The layers drawn since the last call, by drawable name. */
    static String layers(WallpaperService.Engine engine) {
        Canvas canvas = ReflectionHelpers.getField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas");
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        String layers = shadow.getDescription().replaceAll("Bitmap for resource:.*?drawable/(\\w+) scaled to \\d+ x \\d+", "$1");
        shadow.resetCanvasHistory();
        return layers.replace('\n', ' ');
    }

    /** Lets the main looper run for 12 ms, the time to the next frame, and gives its layers. */
    static String next(WallpaperService.Engine engine) {
        ShadowLooper.idleMainLooper(12, TimeUnit.MILLISECONDS);
        return layers(engine);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        WallpaperService.Engine engine = start(bind());
        String last = layers(engine);
        System.out.println("frame 1: " + last);
        engine.onVisibilityChanged(true);
        for (int frame = 2; frame <= 230; frame++) {
            String layers = frame == 2 ? layers(engine) : next(engine);
            if (!layers.equals(last)) {
                System.out.println("frame " + frame + ": " + layers);
            }
            last = layers;
        }
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }
}
