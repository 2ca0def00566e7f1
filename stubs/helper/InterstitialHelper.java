/*
 * Stand-in for the ad service's interstitial helper, which is not rebuilt here: it logs the
 * ad space that it was asked to show and shows no ad.
 */
package helper;

import android.content.Context;
import android.util.Log;

public final class InterstitialHelper {

    private InterstitialHelper() {
    }

    public static void ZoviReklame(Context context, String adSpace) {
        Log.i("InterstitialHelper", "asked to show " + adSpace + ", no ad shown");
    }
}
