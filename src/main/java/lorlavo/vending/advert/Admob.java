package lorlavo.vending.advert;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import lorlavo.vending.R;

/**
 * One AdMob banner at a time, in the container it was last put in.
 */
public class Admob {

    private AdView adView;
    private LinearLayout container;

    /**
     * Puts a banner into the container and loads it; a banner shown before is taken away first.
     * The map's strip gets a banner as wide as the screen, the detail panel a standard one.
     */
    public void AddWerbung(LinearLayout layout, Activity act, boolean fullWidth) {
        removeBanner();
        adView = new AdView(act);
        adView.setAdSize(fullWidth ? AdSize.SMART_BANNER : AdSize.BANNER);
        adView.setAdUnitId(act.getResources().getString(R.string.admob_unit_id));
        container = layout;
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void removeBanner() {
        if (adView != null) {
            container.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }
}
