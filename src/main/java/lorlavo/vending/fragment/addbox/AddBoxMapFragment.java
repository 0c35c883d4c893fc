/*
 * Map screen for adding a box, built on OSMMapFragment. It wraps the parent's map view inside a
 * RelativeLayout taken from fragment_map_addbox_osm. Each time it resumes, it switches on the
 * current location. Every location passed to setNewLocation moves the camera there.
 */
package lorlavo.vending.fragment.addbox;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import lorlavo.vending.R;
import lorlavo.vending.map.MapGui;
import lorlavo.vending.map.OSMMapFragment;

public class AddBoxMapFragment extends OSMMapFragment {

    /** Overall activity */
    private FragmentActivity act;

    /** GUI for displaying user controls */
    private MapGui gui;


    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*---get the activity---*/
        act = this.getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The parent's map view is built first, then appended as the last child, so it is drawn
        // above the wrapper's other children.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_map_addbox_osm, null);
        view.addView(root);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, so the location display is switched on again
        // after each pause.
        this.enableCurrentLocation(true);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setNewLocation(Location loc) {
        // Every reported location recenters the map, with true passed as the second argument.
        zoomToLocation(loc, true);
    }

}
