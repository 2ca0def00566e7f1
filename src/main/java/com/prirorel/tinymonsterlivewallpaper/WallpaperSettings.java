package com.prirorel.tinymonsterlivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings screen: switches the bow tie, nose and hat on and off. */
public class WallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine listens to SHARED_PREFS_NAME, not to the default preferences.
        getPreferenceManager().setSharedPreferencesName(StanishteWallpaperService.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);
    }
}
