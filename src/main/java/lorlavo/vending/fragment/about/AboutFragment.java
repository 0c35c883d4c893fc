/*
 * Shows the about screen. onCreate stores the host activity, and onCreateView inflates the layout
 * and wires its menu icon so that it leaves this screen and opens the navigation drawer. onResume
 * reports a screen view to analytics. The click handler casts the stored activity to MainActivity,
 * so this fragment works only inside that activity.
 */
package lorlavo.vending.fragment.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lorlavo.vending.MainActivity;
import lorlavo.vending.R;
import lorlavo.vending.advert.Analytics;
import lorlavo.vending.map.MapGui;

public class AboutFragment extends Fragment {

    /** Overall activity */
    private FragmentActivity act;

    /** GUI for displaying user controls */
    private MapGui gui;
    /**
     * Created lazily on the first onResume and reused on later resumes, so each fragment instance
     * builds at most one Analytics object.
     */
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

        // Passing false for attachToRoot makes the container supply only layout parameters, and
        // the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ImageView hamburger = (ImageView) view.findViewById(R.id.addbox_menu);
        hamburger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // The cast throws ClassCastException if the host is not MainActivity; act is
                // already set because onCreate runs before any view exists.
                MainActivity mainact = ((MainActivity)act);
            	// Back navigation runs before the drawer is opened, so the drawer is shown after
            	// this screen has been left.
            	mainact.onBackPressed();
                mainact.navigationDrawer.showDrawer(true);
            }
        });


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // analytics
        if(analyticsTracker == null)
            analyticsTracker = new Analytics(act);

        // The screen name is set before sending, so the view hit is recorded under
        // "AboutFragment".
        Tracker mTracker = analyticsTracker.getTracker(Analytics.TrackerName.APP_TRACKER);
        mTracker.setScreenName("AboutFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
