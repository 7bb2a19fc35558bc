/*
 * Stand-in for the ad network's SDK; it shows no real ads. A unit id loads, after a simulated
 * network delay, a blank placeholder ad with a close button; an empty unit id gets no fill.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class PlaceholderAd {
    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdDismissed();
    }

    public static final int LOAD_DELAY = 500;
    private final String unitId;
    private final Listener listener;
    private boolean loaded;

    public PlaceholderAd(String unitId, Listener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            loaded = !unitId.isEmpty();
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad();
        }, LOAD_DELAY);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        loaded = false;
        new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> listener.onAdDismissed())
                .show();
    }
}
