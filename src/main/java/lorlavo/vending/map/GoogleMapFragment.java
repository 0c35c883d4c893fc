package lorlavo.vending.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.sub.Typ;
import lorlavo.vending.MainActivity;
import lorlavo.vending.R;
import lorlavo.vending.advert.Admob;
import lorlavo.vending.advert.Analytics;
import lorlavo.vending.map.google.AddressSearch;
import lorlavo.vending.map.google.MapContent;

/**
 * Google Maps version of the map screen. It draws the box collection, reloads boxes on camera
 * moves and drives the location and search buttons. The host must be a MainActivity that
 * implements OnMarkerSelectedListener.
 */
public class GoogleMapFragment extends MapBaseFragment implements OnMapReadyCallback {

    /** Callback */
    public interface OnMarkerSelectedListener {
        public void onMarkerSelected(Marker marker, Boolean visible );
    }
    private OnMarkerSelectedListener mCallback;

    /** Static map view for restoring the map-view */
    private static View view;

    /** Overall activity */
    private MainActivity act;

    /** Google Map object */
    private GoogleMap map;

    /** This fragments itself... */
    private GoogleMapFragment frag;

    /** Application context, used for permission checks */
    private Context mContext;

    /** Types of boxes to display */
    private ArrayList<Typ> types;

    /** Save the last known location */
    private Location currentlocation;

    private AddressSearch addressSearch;

    /** GUI for displaying user controls */
    public MapGui gui;

    /** The maximum zoom to download data */
    private int maxzoom = 13;

    /** Admob object */
    private Admob admob;

    /** Analytics tracker */
    private Analytics analyticsTracker;

    /** MapContent */
    private MapContent mapcontent;

    /** Is the map initialized? */
    private boolean init = false;

    /** Are actualizing objects already initialized? */
    private boolean mapObjectInitializer = false;

    /** Called when the activity is first created. */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onResume reads this context for permission checks, so it relies on onActivityCreated
        // having run first.
        mContext = getActivity().getApplicationContext();

        // The map arrives later through onMapReady. Until then map is null, which is why most
        // methods check it.
        SupportMapFragment fragment = getMapFragment();
        fragment.getMapAsync(this);

        if(act == null)
            act = (MainActivity) this.getActivity();

        addAdvertisement();

        // The MapGui constructor hides the search bar straight away, so the activity layout must
        // already hold those views.
        if (gui == null) {
            gui = new MapGui(act, this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // The two flags make this safe to repeat: settings and the camera listener are applied
        // once, and only when a map exists.
        if(!init) initMap();
        if(!mapObjectInitializer) setObjectActualizer(this.map);
    }

    private SupportMapFragment getMapFragment() {
        Log.d("lorlavo.vending", "sdk: " + Build.VERSION.SDK_INT);
        Log.d("lorlavo.vending", "release: " + Build.VERSION.RELEASE);

        return (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }



    /**
     * Initialize and add advertisement to the map
     */
    private void addAdvertisement() {
        if(admob == null)
            admob = new Admob();
        // The advert container is looked up in the activity layout, not in this fragment's view.
        admob.AddWerbung((LinearLayout) act.findViewById(R.id.advert), act, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // inflate and return the layout
        if (view != null) {
            // view is static and outlives fragment instances. A view can have only one parent, so
            // it is detached before being reused.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, the exception is swallowed and view keeps whatever an earlier
            // call left in it.
            view = inflater.inflate(R.layout.fragment_map_google, container, false);
        } catch (InflateException e) {

        }
        RelativeLayout rel = (RelativeLayout)inflater.inflate(R.layout.fragment_map_google_container, null);
        LinearLayout mapLayout = (LinearLayout) rel.findViewById(R.id.main_gui_layout_map_container);
        mapLayout.addView(view);

        return rel;
    }



    /** Reloads map markers/boxes with each zoom action of the user */
    private void setObjectActualizer(GoogleMap map) {
        if(map != null) {
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {

                    // With maxzoom 13, zoom 13.0 loads boxes and 12.9 shows the zoom-in hint.
                    if (position.zoom >= maxzoom) {
                        // Do not show too far zoomed in text
                        showOutofBoundsText(false);
                        // get the outer bounds of the current map
                        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                        // load the boxes of the visible region
                        act.getNewBoxCollection(bounds);
                    } else {
                        showOutofBoundsText(true);
                    }

                    // If the location button is activated, the location layer is switched on again to still show the blue dot, without moving the camera
                    if (locationButtonActivated != null && locationButtonActivated && checkAndRequestLocationPermission(act))
                        map.setMyLocationEnabled(true);

                }
            });

            // This is set only when a map exists, so a call made before onMapReady is retried
            // later.
            mapObjectInitializer = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        act = (MainActivity) activity;
        try {
            mCallback = (OnMarkerSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /** this can be used from this or other classes on which instance Fragment this is working */
    public void markerSelected(Marker marker, Boolean visible) {
        // mCallback is assigned in onAttach, so this works only after attach.
        mCallback.onMarkerSelected(marker, visible);
    }

    /** Just instantiate this fragment */
    public GoogleMapFragment newInstance(BoxCollection boxcollection, Context act)
    {
        frag = new GoogleMapFragment();

        // The collection travels through Singleton_boxColl, not through the fragment's arguments.
        Singleton_boxColl.getInstance().setCollection(boxcollection);
        return frag;
    }



    /** DrawMap and initiate everything */
    public void refreshMap(BoxCollection boxcollection, Activity act)
    {
        if(frag == null)
            newInstance(boxcollection, act);

        Singleton_boxColl.getInstance().setCollection(boxcollection);

        // Draws into this fragment's own map field, which is null before onMapReady.
        drawMap(boxcollection, map);
    }


    /** Redraw the Map */
    public void refreshMap(ArrayList<Typ> types) {
        // This can run before onMapReady. Both initialisers do nothing while map is null and run
        // again later.
        if(!init) initMap();
        if(!mapObjectInitializer) setObjectActualizer(map);

        this.types = types;
        // Redraws the last stored collection using the new type filter.
        drawMap(Singleton_boxColl.getInstance().getCollection(), map);
    }

    /** Draw the actual map */
    private void drawMap(BoxCollection boxcollection, GoogleMap map) {
        Singleton_boxColl.getInstance().setCollection(boxcollection);

        if(mapcontent == null)
            mapcontent = new MapContent();
        mapcontent.fillMap(act, this, map, boxcollection, types);
        // Pan to current zoom setting when changing between map-providers
        if(currentlocation != null)
            mapcontent.zoomToLocation(currentlocation, 15f, true);
    }


    private void initMap() {
        // Init our map view
        if(map!=null) {

            UiSettings mapUiSettings = map.getUiSettings();
            mapUiSettings.setAllGesturesEnabled(true);
            mapUiSettings.setMyLocationButtonEnabled(true);
            mapUiSettings.setZoomControlsEnabled(false);
            // This later call wins, so the built-in button stays hidden; the layout has its own
            // location button.
            mapUiSettings.setMyLocationButtonEnabled(false); // my button is used
            mapUiSettings.setCompassEnabled(false);
            map.setIndoorEnabled(true);
            // The location layer needs both permissions, because setMyLocationEnabled throws
            // SecurityException without them.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)    == PackageManager.PERMISSION_GRANTED)
                map.setMyLocationEnabled(true);
            map.setBuildingsEnabled(true);
            map.setPadding(0, 0, 0, 0);
            init = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Map Permission Stuff
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)    == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)    == PackageManager.PERMISSION_GRANTED) {
            // Restores the layer that onPause switched off. Permission may have been granted while
            // paused.
            if(map!=null)
                map.setMyLocationEnabled(true);
        }

        // analytics
        if(analyticsTracker == null)
            analyticsTracker = new Analytics(act);

        Tracker mTracker = analyticsTracker.getTracker(Analytics.TrackerName.APP_TRACKER);
        mTracker.setScreenName("GoogleMapFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    // Disable the location layer while paused
    public void onPause() {
        // Paired with onResume, so the location layer runs only while this fragment is resumed.
        if(map!=null)
            map.setMyLocationEnabled(false);
        super.onPause();
    }

    @Override
    public void setNewLocation(Location loc) {
        // Until mapcontent exists, the location is only stored and drawMap applies it. Afterwards
        // it zooms to 15 and closes the search bar.
        if(mapcontent != null) {
            mapcontent.zoomToLocation(loc, 15f, true);
            this.onSearchButtonClick(false);
        }else
            currentlocation = loc;
    }

    @Override
    public void displayRefreshBar(Boolean visible) {
        // A missing progress bar is ignored in both branches.
        ProgressBar pbar = (ProgressBar) act.findViewById(R.id.refresh_progress);
        if(visible) {
            if(pbar != null)
                pbar.setVisibility(View.VISIBLE);
        }else {
            if(pbar != null)
                pbar.setVisibility(View.INVISIBLE);
        }
    }

    /** Displays hint for zooming in closer if it has had too much zoom */
    public void showOutofBoundsText(Boolean visible) {
        // Any failure, such as the hint view being missing, is only printed.
        try {
            TextView text = (TextView) act.findViewById(R.id.map_outofbounds_text);
            if(visible)
                text.setVisibility(View.VISIBLE);
            else
                text.setVisibility(View.INVISIBLE);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** Triggered by the location button */
    @Override
    public void onLocationButtonClick(Boolean visible) {
        ImageView locbtn = (ImageView) act.findViewById(R.id.map_google_location_button);
        // Stored before the permission check; the camera listener reads it to keep the location
        // layer on.
        locationButtonActivated = visible;
        if (visible) {
            // Detect, if permissions are not correct
            if(checkAndRequestLocationPermission(act)) {
                if(map!=null)
                    map.setMyLocationEnabled(true);
                // There is no location until the map is ready and its location layer has a fix,
                // and in that case a toast is shown instead.
                Location loc = map != null ? map.getMyLocation() : null;
                if (loc != null) {
                    zoomToLocation(loc);
                    // draw blue button with click event
                    locbtn.setSelected(true);
                } else {
                    Toast.makeText(
                            act.getBaseContext(),
                            act.getResources().getString(
                                    R.string.map_search_result),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // draw black button
            locbtn.setSelected(false);
        }
    }

    /** Zoom to this finally specified location */
    public void zoomToLocation(Location loc) {
        // Passes no zoom level, unlike the 15f used elsewhere.
        mapcontent.zoomToLocation(loc, null, false);
    }


    // Initialize Search place
    @Override
    public void onSearchButtonClick(Boolean visible) {

        // gui may still be null if this runs before onActivityCreated.
        if (gui == null) {
            gui = new MapGui(act, this);
        }
        gui.showSearchBar(visible);
    }

    public void onSearchStartButtonClick(String text) {
        // Built once and bound to the map current at that time.
        if(addressSearch == null)
            addressSearch = new AddressSearch(act, map);
        addressSearch.loadNewAdresses(text);
        gui.showSearchBar(false);
    }

    @Override
    public void zoomIntoBounds() {
        // This zooms to exactly 13, which is enough for the camera listener (>=) but not for
        // getBounds (>).
        map.animateCamera(CameraUpdateFactory.zoomTo(maxzoom));
    }

    @Override
    public LatLngBounds getBounds() {
        // get the outer bounds of the current map and assign if actually zoomed in and map is initialized
        if(map != null)
            if(map.getCameraPosition().zoom > maxzoom)
                return map.getProjection().getVisibleRegion().latLngBounds;
        // Returns null when there is no map or zoom <= 13. For example, 13.0 gives null and 13.5
        // gives bounds.
        return null;
    }
}
