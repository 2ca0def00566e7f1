/*
 * Draws a layered cartoon character as a live wallpaper and animates blinking eyes, a raising arm
 * and wiggling ears by redrawing about every 12 ms while the wallpaper is visible. onCreateEngine
 * starts an analytics session. When a Wi-Fi or mobile network is connected and a stored flag is
 * still false, it also shows an interstitial ad, then returns a WallpaperEngine. The engine
 * constructor reads the screen size, decodes each drawable once into static bitmaps scaled to full
 * screen, and subscribes to the preferences that toggle the bow tie, nose and hat layers.
 * drawFrame composites the layers back to front, advances frame counters held on the service and
 * reschedules itself through a Handler.
 */
package com.prirorel.tinymonsterlivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.flurry.android.FlurryAgent;

import helper.InterstitialHelper;

public class StanishteWallpaperService extends WallpaperService{

    private boolean postavioWallpaper = false;
    public boolean velikaPticaChekirana = true;
    /**
     * Name of the private preferences file holding the bow_tie, nose and hat toggles; the
     * interstitial flag lives in the default shared preferences instead.
     */
    public final static String SHARED_PREFS_NAME = "livewallpapersettings";

    @Override
    public void onCreate(){
        super.onCreate();
    }


    @Override
    public Engine onCreateEngine() {
        //pravljem reklamu i postavljam kod za instrisko
        String flurryAnalyticsID = getResources().getString(R.string.flurryAnalyticsID);
        // Each engine creation starts a session; the matching onEndSession call is in the engine's
        // onDestroy.
        FlurryAgent.init(this, flurryAnalyticsID);
        FlurryAgent.onStartSession(this);
        // Offline, the flag is left unset, so a later engine created while online can still show
        // the ad.
        if(isOnline()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if(!sp.getBoolean("KEY_INTERSTITIAL_ACTIVITY_STARTED", false)) {
                // The flag is written before the ad is requested, so a second engine created
                // afterwards takes the else branch; apply updates the in-memory value at once even
                // though the disk write is asynchronous.
                sp.edit().putBoolean("KEY_INTERSTITIAL_ACTIVITY_STARTED", true).apply();
                InterstitialHelper.ZoviReklame(this, "INTERSTITIAL_ON_ENGINE_START");
                Log.i("test_pri_pozivu_reklama","Pozvana reklama on engine start");
            }
            else{
                Log.i("test_pri_pozivu_reklama","nije pozvana reklama, jer je vec startovana, prethodna");
            }
        }
        return new WallpaperEngine();
    }
    /**
     * Returns true if any network whose type name is WIFI or MOBILE (case-insensitive) reports
     * both connected and available; other types are ignored, and a null ConnectivityManager or an
     * empty array gives false.
     */
    public boolean isOnline() {
        boolean connected=false;
        ConnectivityManager connec = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        if (connec != null) {
            NetworkInfo[] netInfo = connec.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected() && ni.isAvailable())
                        connected = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected() && ni.isAvailable())
                        connected = true;
            }
        }
        return connected;
    }

    /**
     * Screen size from display metrics; every layer is scaled to exactly this size, so all layers
     * can be drawn at 0,0 and line up.
     */
    private int width;
    private int hight;
    /**
     * Animation counters live on the service, not the engine, so every engine of this service
     * shares them and each engine's drawFrame advances them.
     */
    private int blinkFrame = 0;
    private int closedEyesFrames = 0;
    private int armFrame = 0;
    private int raisedArmFrames = 0;
    private int earFrame = 0;

    private int wiggledEarsFrames = 0;

    private int vodaPom = 0;

    /**
     * A non-null value marks that the matching layer has already been decoded, so later engines
     * skip decoding; after scaling, these references may point to recycled bitmaps and are only
     * compared, never drawn.
     */
    private static Bitmap backgroundImage0;
    private static Bitmap backgroundImage1;
    private static Bitmap backgroundImage2;
    private static Bitmap backgroundImage3;
    private static Bitmap backgroundImage4;
    private static Bitmap backgroundImage5;
    private static Bitmap backgroundImage6;
    private static Bitmap backgroundImage7;
    private static Bitmap backgroundImage8;
    private static Bitmap backgroundImage9;
    private static Bitmap backgroundImage10;

    /**
     * Scaled layers are static, so all engines and service instances in the process draw the same
     * bitmaps.
     */
    private static Bitmap osnova;
    private static Bitmap oci;
    private static Bitmap sklopljeneOci;
    private static Bitmap leptirMasna;
    private static Bitmap nos;
    private static Bitmap sesir;
    private static Bitmap rukaDole;
    private static Bitmap rukaGore;
    private static Bitmap usi;
    private static Bitmap usiMrdnute;
    private Renderable usiSprite;

    /**
     * Only logs when free memory plus 5 MiB exceeds the maximum heap, e.g. 60 MiB free with a 64
     * MiB max gives 65 > 64; loading carries on either way.
     */
    public void proveri(){
        if((Runtime.getRuntime().freeMemory()) + (5*1024*1024) > Runtime.getRuntime().maxMemory()){
            Log.i("memorija", "zajebana_situacija");
        }
    }


    /**
     * Scaled background, drawn first in every frame.
     */
    private static Bitmap pozadina;
    /**
     * Implements the preference listener so that toggling a layer in settings redraws at once.
     */
    class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Bound to the thread that constructs the engine; drawFrame reposts mDrawPattern through
         * it, so every frame runs on that thread's looper.
         */
        private final Handler mHandler = new Handler();
        /**
         * Gates rescheduling: drawFrame posts the next frame only while this is true.
         */
        private boolean mVisible;
        private SharedPreferences mPreferences;
        private boolean bowTieChkBox = true;
        private boolean noseChkBox = true;
        private boolean hatChkBox = true;


        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // All three keys are reread whatever key changed, which lets the constructor pass a
            // null key to load the initial values.
            bowTieChkBox = prefs.getBoolean("bow_tie",true);
            noseChkBox = prefs.getBoolean("nose",true);
            hatChkBox = prefs.getBoolean("hat",true);

            // Redrawing here also advances the animation counters by one frame.
            drawFrame();
        }

        WallpaperEngine() {
            Log.i("memorija","prosao ovde");

            DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
            width = dm.widthPixels;
            hight = dm.heightPixels;
            mPreferences = StanishteWallpaperService.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            // Loads the toggles from the stored values before any frame is scheduled.
            onSharedPreferenceChanged(mPreferences, null);

            // slike se ucitavaju samo jednom i skaliraju na velicinu ekrana
            if(backgroundImage0==null)
            {BitmapFactory.Options optionsAll = new BitmapFactory.Options();
                optionsAll.inPurgeable = true;
                // Each block decodes a drawable, scales it to the screen with nearest-neighbour
                // sampling (filter false) and keeps only the scaled copy.
                backgroundImage0 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.pozadina, optionsAll);
                pozadina = Bitmap.createScaledBitmap(backgroundImage0, width, hight, false);
                // createScaledBitmap can return the same object when the size already matches;
                // recycling only a distinct original keeps the drawn layer valid.
                if (pozadina != backgroundImage0)
                    backgroundImage0.recycle();}
            proveri();
            // Same pattern for each remaining layer; the load order has no effect on the image,
            // because drawFrame alone fixes the stacking order.
            if (backgroundImage1 == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage1 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.base, options);
                osnova = Bitmap.createScaledBitmap(backgroundImage1, width, hight, false);
                if (osnova != backgroundImage1)
                    backgroundImage1.recycle();
            }
            proveri();
            if (backgroundImage2==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage2 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.oci_otvorene, options);
                oci = Bitmap.createScaledBitmap(backgroundImage2, width, hight, false);
                if (oci != backgroundImage2)
                    backgroundImage2.recycle();}
            proveri();
            if(backgroundImage3==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage3 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.oci_zatvorene, options);
                sklopljeneOci = Bitmap.createScaledBitmap(backgroundImage3, width, hight, false);
                if (sklopljeneOci != backgroundImage3)
                    backgroundImage3.recycle();}
            proveri();
            if(backgroundImage4==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage4 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.leptir_masna, options);
                leptirMasna = Bitmap.createScaledBitmap(backgroundImage4, width, hight, false);
                if (leptirMasna != backgroundImage4)
                    backgroundImage4.recycle();}
            proveri();
            if(backgroundImage5==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage5 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.nos, options);
                nos = Bitmap.createScaledBitmap(backgroundImage5, width, hight, false);
                if (nos != backgroundImage5)
                    backgroundImage5.recycle();}
            proveri();
            if(backgroundImage6==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage6 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.sesir, options);
                sesir = Bitmap.createScaledBitmap(backgroundImage6, width, hight, false);
                if (sesir != backgroundImage6)
                    backgroundImage6.recycle();}
            proveri();
            if(backgroundImage7==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage7 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.usi_no_sprite, options);
                usi = Bitmap.createScaledBitmap(backgroundImage7, width, hight, false);
                if (usi != backgroundImage7)
                    backgroundImage7.recycle();}
            proveri();
            if(backgroundImage8==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage8 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ruka_dole, options);
                rukaDole = Bitmap.createScaledBitmap(backgroundImage8, width, hight, false);
                if (rukaDole != backgroundImage8)
                    backgroundImage8.recycle();}
            proveri();
            if(backgroundImage9==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage9 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ruka_gore, options);
                rukaGore = Bitmap.createScaledBitmap(backgroundImage9, width, hight, false);
                if (rukaGore != backgroundImage9)
                    backgroundImage9.recycle();}
            proveri();
            if(backgroundImage10==null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                backgroundImage10 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.usi_mrdnute, options);
                usiMrdnute = Bitmap.createScaledBitmap(backgroundImage10, width, hight, false);
                if (usiMrdnute != backgroundImage10)
                    backgroundImage10.recycle();}
            proveri();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);


        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistering stops preference callbacks from redrawing a destroyed engine.
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
            FlurryAgent.onEndSession(getBaseContext());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Becoming visible starts the draw loop; hiding removes the pending frame, so nothing
            // draws in the background.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawPattern);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The parameters shadow the size fields, and the layers stay scaled to the size read
            // at construction; this call only redraws.
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag and the pending callback keeps the loop from locking a surface
            // that no longer exists.
            mVisible = false;
            mHandler.removeCallbacks(mDrawPattern);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // All layers are drawn at 0,0, so scrolling changes nothing on screen; it only draws
            // an extra frame and advances the animation.
            drawFrame();
        }

        /*
         * Draw one frame of the animation. This method gets called repeatedly
         * by posting a delayed Runnable.
         */
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();


            Canvas c = null;
            try {
                // lockCanvas returns null when no surface is ready; the counters then stay put,
                // but the next frame is still scheduled below.
                c = holder.lockCanvas();
                if (c != null) {

                    // Each counter rises by one per drawn frame, so the ear and arm cycles, both
                    // 110 frames long and both starting at zero, stay in step.
                    blinkFrame++;
                    armFrame++;
                    earFrame++;
                    c.drawBitmap(pozadina, 0, 0, null);

                    // Ears: frames 1–100 draw usi and frames 101–110 draw usiMrdnute instead.
                    // wiggledEarsFrames reaches 10 on frame 110, which resets both counters, so the
                    // cycle is 110 frames.
                    if (earFrame <= 100)
                        c.drawBitmap(usi, 0, 0, null);
                    if (earFrame > 100 && wiggledEarsFrames < 10) {
                        c.drawBitmap(usiMrdnute, 0, 0, null);

                        wiggledEarsFrames++;
                    }

                    if (wiggledEarsFrames >= 10) {
                        earFrame = 0;
                        wiggledEarsFrames = 0;
                    }
                    // Drawn after the ear layer, so the body paints over it.
                    c.drawBitmap(osnova, 0, 0, null);
                    c.drawBitmap(oci, 0, 0, null);
                    // Open eyes are drawn every frame, and closed eyes are drawn over them on
                    // frames 51 to 60: at blinkFrame 60, closedEyesFrames reaches 10 and both
                    // reset, giving a 60-frame blink cycle.
                    if (blinkFrame > 50 && closedEyesFrames < 10) {
                        c.drawBitmap(sklopljeneOci, 0, 0, null);

                        closedEyesFrames++;
                    }

                    if (closedEyesFrames >= 10) {
                        blinkFrame = 0;
                        closedEyesFrames = 0;
                    }
                    if (noseChkBox) {
                        c.drawBitmap(nos, 0, 0, null);
                    }//noseChkBox
                    if (hatChkBox) {
                        c.drawBitmap(sesir, 0, 0, null);
                    }//hatChkBox
                    // Arm down on frames 1 to 100 and arm up instead on frames 101 to 110; the
                    // reset at raisedArmFrames 10 makes the cycle 110 frames, about 1.3 s at the
                    // 12 ms delay.
                    if (armFrame <= 100)
                        c.drawBitmap(rukaDole, 0, 0, null);
                    if (armFrame > 100 && raisedArmFrames < 10) {
                        c.drawBitmap(rukaGore, 0, 0, null);
                        raisedArmFrames++;
                    }

                    if (raisedArmFrames >= 10) {
                        armFrame = 0;
                        raisedArmFrames = 0;
                    }


                    // Drawn last, so the bow tie sits on top of both arm poses.
                    if (bowTieChkBox) {
                        c.drawBitmap(leptirMasna, 0, 0, null);
                    }//bowTieChkBox

                }
            } finally {
                // The finally block posts a locked canvas even if a draw call throws, so the
                // surface is never left locked.
                if (c != null)
                    holder.unlockCanvasAndPost(c);

            }
            // Visibility, offset, surface and preference events all call drawFrame; clearing the
            // pending frame first keeps them from stacking parallel loops that would speed up the
            // animation.
            mHandler.removeCallbacks(mDrawPattern);
            if (mVisible) {

                // A 12 ms delay caps the loop at about 83 frames per second; the time spent
                // drawing lowers the real rate.
                mHandler.postDelayed(mDrawPattern, 12);
            }
        }


        /**
         * Held as a single field instance so removeCallbacks matches the same runnable that
         * postDelayed queued.
         */
        private final Runnable mDrawPattern = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
    }

}
