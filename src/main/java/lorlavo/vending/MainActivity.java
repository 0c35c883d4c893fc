/*
 * Hosts the box map: it picks a Google map when Play Services and the Google Maps app are both
 * present and an OpenStreetMap map otherwise, then builds the navigation drawer over it. Marker
 * taps from either map type arrive through the two listener methods. Each tap's snippet is split
 * into a box id and number, the box is looked up in Areas, and it is shown in the sliding panel
 * together with an analytics event. Web service replies come back through WSReceive: box
 * collections go to Areas and single boxes go to the panel. Location fixes delivered by the base
 * class move the map only until the user starts a search.
 */
package lorlavo.vending;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.osmdroid.bonuspack.overlays.Marker;

import lorlavo.box.network.struktur.Anfrage;
import lorlavo.box.network.struktur.WSTyp;
import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.vending.advert.Admob;
import lorlavo.vending.advert.Analytics;
import lorlavo.vending.drawer.NavigationListAdapter;
import lorlavo.vending.fragment.addbox.AddBoxMapFragment;
import lorlavo.vending.fragment.addbox.AddBoxOptions;
import lorlavo.vending.map.GoogleMapFragment;
import lorlavo.vending.map.MapBaseFragment;
import lorlavo.vending.map.OSMMapFragment;
import lorlavo.vending.network.Areas;
import lorlavo.vending.network.WSReceiver;
import lorlavo.vending.support.StringRepresenter;

public class MainActivity extends MainActivityBase implements WSReceiver, GoogleMapFragment.OnMarkerSelectedListener,
        OSMMapFragment.OnOSMMarkerSelectedListener {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavigationListAdapter adapter;
    private SlidingUpPanelLayout mLayout;
    private Analytics analyticsTracker;
    public FragmentManager fragmentManager;
    private LatLngBounds lastBounds;
    private Areas areas;
    private Admob admob;
    private AddBoxMapFragment addBoxFragment;
    /**
     * Becomes true once a search is started, after which location fixes stop moving the map.
     */
    private Boolean locationInitiated = false;

    public SlidingPanel slidingPanel;
    public MapBaseFragment fragment;
    public NavigationDrawer navigationDrawer;
    private StringRepresenter stringRepresenter;


    /**
     * sets the content of the activity, initiates the SlidingUpPanel, AdMob SDK
     * and finally instantiates the MapView and the navigation drawer
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        if(slidingPanel == null){
            slidingPanel = new SlidingPanel(this);
        }
        slidingPanel.visible(false);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);

        // Both conditions must hold for the Google map, so Play Services alone is not enough
        // without the Maps app.
        if( ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS ) && isGoogleMapsInstalled()){
            try{
                // If constructing the Google fragment throws, the OpenStreetMap fragment is used
                // instead.
                fragment = new GoogleMapFragment();
            }catch (Exception e){
                fragment = new OSMMapFragment();
            }

        }else{
            Toast.makeText(getBaseContext(),
                    "Google Play Services or Google Maps is not installed or is an old version. Fall back to Openstreetmap.",
                    Toast.LENGTH_LONG).show();
            fragment = new OSMMapFragment();
        }

        if(fragment==null){
            fragment = new OSMMapFragment();
        }

        fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

        // Built after the fragment is committed because the drawer keeps this fragment; passing
        // true makes the drawer start open.
        navigationDrawer = new NavigationDrawer(this, fragment, true );


        showAdvertisement();
    }

    /**
     * Function to test some function
     */
    private void testFUNCTIONS(){
        AddBoxOptions addBoxFragment;
        addBoxFragment = new AddBoxOptions();
        fragmentManager
                .beginTransaction()
                .add(R.id.content_frame, addBoxFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Generate a new Areas object and start request new BoxColl
     */
    public void getNewBoxCollection(LatLngBounds bounds){
        // A null argument keeps the previous bounds, so the drawer's close handler can pass null
        // to request the same area again.
        if(bounds!=null){
            lastBounds = bounds;
        }
        // Areas is created on the first request, and marker selection and WSReceive depend on it
        // existing by then.
        if(areas==null){
            areas = new Areas(this, fragment);
        }
        if(lastBounds!=null){
            areas.getBoundingBox(lastBounds);
        }else{
            // With no bounds stored yet, the map is asked for its current bounds; if it has none,
            // no request is made.
            lastBounds = fragment.getBounds();
            if(lastBounds!=null){
                areas.getBoundingBox(lastBounds);
            }
        }

    }

    /**
     * Capsuls the StringSplit from the other onMarkerSelected
     */
    @Override
    public void onMarkerSelected(Marker marker, Boolean visible) {
        // A null marker leaves the id array null, so the shared handler skips the box lookup but
        // still updates panel visibility.
        String[] uniqueId = null;
        if(marker!=null){
            uniqueId = marker.getSnippet().split("%");
        }
        onMarkerSelected(uniqueId, visible);
    }

    /**
     * Capsuls the StringSplit from the other onMarkerSelected
     */
    @Override
    public void onMarkerSelected(com.google.android.gms.maps.model.Marker marker, Boolean visible) {
        String[] uniqueId = null;
        if(marker!=null){
            uniqueId = marker.getSnippet().split("%");
        }
        onMarkerSelected(uniqueId, visible);
    }

    /**
     * Expects ids in the form "id%number"; for example, the snippet "abc%42" gives getBox("abc",
     * 42L).
     */
    private void onMarkerSelected(String[] allid, Boolean visible){

        if(stringRepresenter == null){
            stringRepresenter = new StringRepresenter(this);
        }

        if(allid!=null){
            // The panel is reset before the new box is set so that nothing from the previously
            // selected box remains.
            slidingPanel.reset();
            // Long.valueOf throws if the second part is not numeric, and a snippet without "%" has
            // no second element.
            Box box =  areas.getBox(allid[0], Long.valueOf(allid[1]));
            slidingPanel.setBox(box, box.getTyp(), stringRepresenter.getTypStringInt(box.getTyp().getTyp()) );

            //track click
            if(analyticsTracker==null){
                analyticsTracker = new Analytics(this);
            }
            // The tracker is created lazily on the first tap, and the event records the box id as
            // its label and the type number as its value.
            Tracker mTracker = analyticsTracker.getTracker(
                    Analytics.TrackerName.APP_TRACKER);
            mTracker.setScreenName("GoogleMapFragment");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Click")
                    .setAction("Marker")
                    .setLabel(box.getUniqueId())
                    .setValue(box.getTyp().getTyp())
                    .build());
        }

        // Showing the panel is only ever requested here; hiding goes through the panel's back
        // handling and also switches the location button off, while the search bar is closed in
        // both cases.
        if(visible){
            slidingPanel.visible(visible);
        }else{
            slidingPanel.slidingPanelConsumBack();
            fragment.onLocationButtonClick(false);
        }
        fragment.onSearchButtonClick(false);
    }

    /**
     * WSReceiver, receives messages from WebService
     */
    @Override
    public void WSReceive(WSTyp typ, Anfrage anfrage) {
        // The checks are independent, so each type is handled on its own; box collections are
        // merged into Areas and drawn on the current map.
        if(typ==WSTyp.BOXCOLLECTION){
            BoxCollection boxes = anfrage.getCollection();
            areas.receiveAntwort(boxes, fragment);
        }

        if(typ==WSTyp.BOX){
            slidingPanel.setData(anfrage.getBox());
        }
        if(typ==WSTyp.SEARCH){
            System.out.print("WS EMPFANGEN");
        }

    }

    private void showAdvertisement(){
        if(admob==null){
            admob = new Admob();
        }
    }
    /**
     * Open the Navigation Drawer
     */
    public void openDrawer(View view){
        // Also runs when the drawer listener reports the drawer as opened, so the panel and the
        // search bar are cleared whichever way the drawer opens.
        navigationDrawer.showDrawer(true);

        this.slidingPanel.collapse();
        this.slidingPanel.visible(false);
        this.fragment.onSearchButtonClick(false);
    }

    public void myLocationClick(View view){
        // Toggles the location button by passing the inverse of the fragment's current state.
        fragment.onLocationButtonClick( !fragment.locationButtonActivated );
    }

    public void onSearchClick(View view){
        slidingPanel.visible(false);
        fragment.onSearchButtonClick(true);
    }

    public void onSearchStartButtonClick(View view){
        EditText searchView = (EditText)findViewById(R.id.map_search_edittext);
        String searchContent = searchView.getText().toString();
        System.out.println(searchContent);
        fragment.onSearchStartButtonClick(searchContent);
        // Set after the search is sent so that later location fixes do not pan the map away from
        // the search result.
        locationInitiated = true;
    }

    public void onNavigationClick(View view){
        slidingPanel.startNavigationIntent();
    }

    public void onZoomInClick(View view){
        System.out.println("Zoom in Click");
        fragment.zoomIntoBounds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case MapBaseFragment.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
            case MapBaseFragment.PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:{
                if (grantResults.length > 0) {
                    int granted = grantResults[0];
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered to the sliding panel first, and the activity handles it only when the
        // panel does not use it.
        if(!slidingPanel.slidingPanelConsumBack()){
            super.onBackPressed();
        }
    }

    @Override
    public void newLocation(Location loc){
        // The base class's hook is called first; after that, fixes reach the map only while no
        // search has been started.
        super.newLocation(loc);
        System.out.print("Receive new Location: "+loc.getLatitude()+", "+loc.getLongitude());
        if(!locationInitiated){

            fragment.setNewLocation(loc);
            if(addBoxFragment!=null){
                addBoxFragment.setNewLocation(loc);
            }
        }
    }

    /**
     * Checks if the Google Maps App is installed
     */
    public boolean isGoogleMapsInstalled(){
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // the catch turns into false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Action getIndexApiAction() {
        return Actions.newView("Box Locator", "https://vending-map.example");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with end in onStop so the view action spans the visible lifetime; super.onStart
        // also runs the base class's location setup.
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        FirebaseUserActions.getInstance().end(getIndexApiAction());
    }
}
