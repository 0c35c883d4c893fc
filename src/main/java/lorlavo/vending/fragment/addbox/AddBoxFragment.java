/*
 * Shows the instructions for adding a box. onCreate stores the host activity, and onCreateView
 * renders an HTML string resource in a WebView. The menu icon is wired, as on the about screen, to
 * go back and open the navigation drawer through MainActivity. onResume sends an analytics screen
 * view before calling super.onResume.
 */
package lorlavo.vending.fragment.addbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lorlavo.vending.MainActivity;
import lorlavo.vending.R;
import lorlavo.vending.advert.Analytics;
import lorlavo.vending.map.MapGui;

public class AddBoxFragment extends Fragment {

    /** Overall activity */
    private FragmentActivity act;

    /** GUI for displaying user controls */
    private MapGui gui;
    private Analytics analyticsTracker;

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*---get the activity---*/
        act = this.getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_addbox, null);

        WebView wv = (WebView) view.findViewById(R.id.addbox_howto);
        // Both the base URL and the history URL are null; the text from R.string.addbox_howto is
        // rendered as UTF-8 HTML.
        wv.loadDataWithBaseURL(null, getString(R.string.addbox_howto), "text/html", "UTF-8", null);

        ImageView hamburger = (ImageView) view.findViewById(R.id.addbox_menu);
        hamburger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // act comes from onCreate; the cast fails unless the hosting activity is
                // MainActivity.
                MainActivity mainact = ((MainActivity)act);
            	mainact.onBackPressed();
                mainact.navigationDrawer.showDrawer(true);
            }
        });


        return view;
    }


    /**
     * Tracking runs before super.onResume here, the reverse of the about screen's order; the
     * Analytics object is still created only once per instance.
     */
    @Override
    public void onResume() {
        // analytics
        if(analyticsTracker == null)
            analyticsTracker = new Analytics(act);

        Tracker mTracker = analyticsTracker.getTracker(Analytics.TrackerName.APP_TRACKER);
        // This name labels the hit, so views of this screen are counted separately from the about
        // screen.
        mTracker.setScreenName("AddBoxFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
