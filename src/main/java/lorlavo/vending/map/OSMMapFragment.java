/*
 * Shows the boxes of a shared collection as tappable markers on an osmdroid map, and requests new
 * boxes whenever a gesture ends at a close enough zoom. onCreateView builds the MapView.
 * onActivityCreated then adds a tap overlay, a touch overlay that calls onCameraChange when the
 * finger lifts, the advert and the MapGui. onCameraChange turns the visible E6 bounding box into
 * LatLngBounds and asks MainActivity for boxes; refreshMap, fillMap and setMarker then add one
 * marker per unique box id, filtered by the selected types. onResume starts a GPS location
 * overlay, onPause removes it, and initialzoom decides whether a location update may still move
 * the camera.
 */
package lorlavo.vending.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.ResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.sub.Typ;
import lorlavo.vending.MainActivity;
import lorlavo.vending.R;
import lorlavo.vending.advert.Admob;
import lorlavo.vending.advert.Analytics;
import lorlavo.vending.map.google.AddressSearch;
import lorlavo.vending.map.google.IconGenerator;
import lorlavo.vending.support.StringRepresenter;

public class OSMMapFragment extends MapBaseFragment {

	/**
	 * The hosting activity must implement this: marker taps report the marker with true, and taps
	 * on empty map report null with false.
	 */
	public interface OnOSMMarkerSelectedListener {
		void onMarkerSelected(Marker marker, Boolean opened);
	}

	/**
	 * Set in onAttach and again in onCreateView and onActivityCreated; every findViewById lookup
	 * for the buttons, texts and progress bar goes through this activity.
	 */
	private MainActivity act;
	
    private ResourceProxyImpl mResourceProxy;

    /**
     * Lowest zoom level at which boxes are requested: below it onCameraChange only shows the
     * out-of-bounds text and getBounds returns null, and zoomIntoBounds jumps straight to it.
     */
    private int maxzoom = 16;
    private int onLocationZoomLevel = 17; // Zoomlevel bei Zoomen auf Standort
	
	/**
	 * Assigned from the activity cast in onAttach; markerSelected forwards to it, so it must be
	 * set before any tap reaches the map.
	 */
	private OnOSMMarkerSelectedListener mCallback;
	public MapGui gui;
	private MapView map;

	// Klassen zum Aktuallisieren der Karte (entsprechend +-)
	private boolean init;
	/**
	 * Becomes true once MapMoveOverlay is added, so onActivityCreated and refreshMap never add a
	 * second touch overlay.
	 */
	private boolean mapObjectInitializer;

	private Analytics analyticsTracker;
	
	/**
	 * Type filter from the last fillMap call, where null means every box is shown; it is compared
	 * by reference, so passing a different list object with the same contents still clears all
	 * markers.
	 */
	private ArrayList<Typ> types;

	// Klassen für Marker
	private StringRepresenter stringRepresenter;
	/**
	 * Keyed by box unique id, each value map holding just that box and its marker; the key check
	 * in createSingleMarker stops a box from being drawn twice across reloads.
	 */
	private HashMap<String, Map<Box, Marker>> markerList;
	/**
	 * Created lazily by initMarker and swapped for an empty folder in fillMap when the type list
	 * changes.
	 */
	private FolderOverlay poiMarkers;
	
	private Admob admob;
	
	/**
	 * Only set by setNewLocation while the map does not exist yet; drawMap applies it on the next
	 * redraw.
	 */
	private Location currentlocation;
	
	private MapBaseFragment googleMapFragment;

    //  Klasen für Laufzeitüberwachung (damit nur bei änderungen gezoomt wird)
    private MyLocationNewOverlay mMyLocationOverlay;

    /**
     * Once true, calls with overwriteZoomLevel true no longer move the camera, so repeated GPS
     * updates cannot pull the view back after the first zoom.
     */
    private boolean initialzoom = false;
    private AddressSearch addressSearch;
    /**
     * Only assigned by newInstance, which refreshMap calls while this is still null.
     */
    private OSMMapFragment frag;


	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.act = (MainActivity) activity;
        // Listener mitgeben
        try {
            mCallback = (OnOSMMarkerSelectedListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOSMMarkerSelectedListener");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.act = (MainActivity) getActivity();

		mResourceProxy = new ResourceProxyImpl(inflater.getContext().getApplicationContext());

        MapView mapView = new MapView(inflater.getContext(),mResourceProxy);
        mapView.setClickable(false);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.getController();

		this.map = mapView;

		// Create the layout and add the map to it
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_map_google_container_osmsource, null);
		LinearLayout mapLayout = (LinearLayout) layout.findViewById(R.id.main_gui_layout_map_container);

		mapLayout.addView(mapView);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initMap does nothing while map is null, leaving init false so refreshMap retries it
		// later.
		if (!init)
			initMap();

		if (act == null)
			act = (MainActivity) getActivity();
		
		if (!mapObjectInitializer)
			setObjectActualizer(this.map);

		addAdvertisement();
		
		if (gui == null)
			gui = new MapGui(act, this);
	}

	private void addAdvertisement() {
		if (admob == null) admob = new Admob();
		admob.AddWerbung((LinearLayout) act.findViewById(R.id.advert), act,
				true);
	}
	
	/**
	 * Called with true on resume and false on pause, so GPS updates only run while the fragment is
	 * in the foreground; the provider reports at most every 5000 ms and after 5 m of movement.
	 */
	protected void enableCurrentLocation(boolean enable) {
		GpsMyLocationProvider provider = new GpsMyLocationProvider(
				this.getActivity().getApplicationContext());
		provider.setLocationUpdateMinTime(5000);
		provider.setLocationUpdateMinDistance(5);

		// The previous overlay is stopped and removed first so that repeated calls do not stack
		// location overlays on the map. With enable false no new one is started.
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.disableMyLocation();
			this.map.getOverlays().remove(mMyLocationOverlay);
		}
		if (!enable) return;
	    this.mMyLocationOverlay = new MyLocationNewOverlay(
	    		this.getActivity().getApplicationContext(), provider, 
	    		this.map);
	    this.mMyLocationOverlay.enableMyLocation();
	    this.mMyLocationOverlay.setDrawAccuracyEnabled(true);

	    this.map.getOverlays().add(this.mMyLocationOverlay);
	}
	
	/**
	 * A location with latitude or longitude exactly 0 is skipped, e.g. (0, 13.4). Otherwise the
	 * camera moves only if no initial zoom has happened yet, and initZoom then becomes the flag,
	 * so passing false lets the next call move again.
	 */
	public void zoomToLocation(Location newLocation, Boolean initZoom) {
		if (newLocation.getLatitude() != 0 && newLocation.getLongitude() != 0) {
			if (!initialzoom) {
				this.map.getController().animateTo(new GeoPoint(newLocation));
				this.map.getController().setZoom(onLocationZoomLevel);	
			}
			this.initialzoom = initZoom;
		}
	}
	
	@Override
	public void refreshMap(ArrayList<Typ> types) {
		// Redraws from whatever collection Singleton_boxColl currently holds.
		if (!init) initMap();

		drawMap(Singleton_boxColl.getInstance().getCollection(),
				this.map, types);

		if (!mapObjectInitializer)
			setObjectActualizer(this.map);

	}

	// -------------------------------------------------------------------------------------------------------------------------- 
	// -----------------------        Kartenaufbau    -------------------------- 
	// --------------------------------------------------------------------------------------------------------------------------

	// Aufbau der initialen Karte
	private void initMap() {
		if (this.map != null) {
			this.map.setMultiTouchControls(true);

            // A single tap on empty map closes the search bar, turns the location button off and
            // reports a deselection; returning false leaves the tap to other overlays.
            MapEventsReceiver mapEvent = new MapEventsReceiver() {
				
				@Override
				public boolean singleTapConfirmedHelper(GeoPoint p) {
					onSearchButtonClick(false);
					onLocationButtonClick(false);
					markerSelected(null, false);
					return false;
				}
				
				@Override
				public boolean longPressHelper(GeoPoint arg0) {
					return false;
				}
			};

			// pass mapEvent as receiver to the Overlay
			MapEventsOverlay overlayeventsOverlay = new MapEventsOverlay(act.getBaseContext(), mapEvent);
			map.getOverlays().add(overlayeventsOverlay);

			this.map.invalidate();
			init = true;
		}
	}
	
	// Aktualisiert Karte + Box koll
	private void drawMap(BoxCollection boxColl, MapView mapView,
			ArrayList<Typ> types) {
		// Stores the collection even when it came from the singleton, keeping the shared copy
		// equal to what is drawn.
		Singleton_boxColl.getInstance().setCollection(boxColl);
		fillMap(act, boxColl, types);
		// With overwriteZoomLevel true this is skipped once initialzoom is set, so a saved
		// location only moves the camera if no earlier zoom did.
		if (currentlocation != null) {
			zoomToLocation(currentlocation, onLocationZoomLevel, true);
		}
	}

	// Initialisiert die Karte (hinzufügen der Listener)
	private void setObjectActualizer(MapView mapView) {
		if (mapView != null) {
			
			MapMoveOverlay myMapAdapter = new MapMoveOverlay(this.getActivity().getApplicationContext());
			
			mapView.getOverlays().add(myMapAdapter);
			mapObjectInitializer = true;
		}
	}
	
	 /**
	  * Invisible overlay that only watches touches: draw is empty and onTouchEvent returns false,
	  * so panning and zooming still reach the map.
	  */
	 public class MapMoveOverlay extends Overlay {

	  public MapMoveOverlay(Context context) {
	   super(context);
	  }

	  @Override
	  public boolean onTouchEvent(MotionEvent event, MapView mapView) {

	   switch(event.getAction()){
	    // Boxes are reloaded once per finished gesture rather than on every drag step.
	    case MotionEvent.ACTION_UP:
	     onCameraChange();
	     break;   
	   }
	   return false;
	  }

	  @Override
	  protected void draw(Canvas arg0, MapView arg1, boolean arg2) {

	  }
	 }

	/**
	 * The E6 bounds are divided by 1E6 into degrees, e.g. a south edge of 52500000 becomes 52.5.
	 */
	public void onCameraChange() {

		System.out.println("/nZoom Level: "+this.map.getZoomLevel());
		// With maxzoom 16, zoom 15 shows the out-of-bounds text and loads nothing, while 16 or
		// higher requests boxes for the visible area.
		if (this.map.getZoomLevel() >= maxzoom) {
			showOutofBoundsText(false);
			BoundingBoxE6 bounds = this.map.getBoundingBox();
			LatLng southwest = new LatLng((bounds.getLatSouthE6()/1E6), bounds.getLonWestE6()/1E6);
			LatLng northeast = new LatLng((bounds.getLatNorthE6()/1E6), bounds.getLonEastE6()/1E6);
			LatLngBounds bounds2 = new LatLngBounds(southwest, northeast);
			System.out.println("Bounds: "+bounds2.southwest.latitude+", "+bounds2.southwest.longitude+", "+bounds2.northeast.latitude+", "+bounds2.northeast.longitude);
			act.getNewBoxCollection(bounds2);
		} else {
			showOutofBoundsText(true);
		}
		// Re-applies the button's last state once, which re-centres on the user when it was on,
		// then clears it so later gestures stop following the location.
		if (this.locationButtonActivated != null) {
			onLocationButtonClick(this.locationButtonActivated);
		}
		this.locationButtonActivated = false;
	}

	public void showOutofBoundsText(Boolean show) {
		// If the text view is missing, the failure is printed and ignored.
		try {
			TextView error = (TextView) act.findViewById(R.id.map_outofbounds_text);
			if (show) {
				error.setVisibility(View.VISIBLE);
			} else {
				error.setVisibility(View.INVISIBLE);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Geolocation 
	 */

	
	@Override
	public void onLocationButtonClick(Boolean activate) {
		ImageView locationButton = (ImageView) act.findViewById(R.id.map_google_location_button);
		// Kept so onCameraChange can re-apply the state after the next gesture.
		locationButtonActivated = activate;

		if (activate) {
			// Expects onResume to have created the location overlay; without a fix the button
			// stays unselected and a toast is shown instead.
			GeoPoint gp = mMyLocationOverlay.getMyLocation();
			Location mCurrentLocation = null;
			if (gp != null) {
				 mCurrentLocation = new Location("GPS");
				 mCurrentLocation.setLatitude(gp.getLatitude());
				 mCurrentLocation.setLongitude(gp.getLongitude());
			}
			if (mCurrentLocation != null) {
				// geolocation!
				// bewegez die Karte an den aktuellen Standort
                zoomToLocation(mCurrentLocation);

				locationButton.setSelected(true);
			} else {
				Resources res = act.getResources();
				String text = res.getString (R.string.map_search_result);
				Toast.makeText(act.getBaseContext(), text, Toast.LENGTH_SHORT).show();
			}
		} else {
			locationButton.setSelected(false);
		}
	}
	
	/**
	 * Skipped only when both initialzoom and overwriteZoomLevel are true, and afterwards
	 * initialzoom is always true. With zoom null the level is raised to at least
	 * onLocationZoomLevel but never lowered: zoom 14 becomes 17, zoom 18 stays 18.
	 */
	public void zoomToLocation(Location lo, Integer zoom, Boolean overwriteZoomLevel) {
		if (!(initialzoom && overwriteZoomLevel)) {
			onSearchButtonClick(false);
			LatLng markerLatLng = new LatLng(lo.getLatitude(), lo.getLongitude());
			if (zoom != null) {
				 System.out.println("/n"+lo.getLatitude() + ", "+lo.getLongitude());
				 this.map.getController().setZoom(zoom);
	             this.map.getController().animateTo(new GeoPoint(lo));
			} else {
				int actualZoomLevel = this.map.getZoomLevel();
				int zoomToUse = (actualZoomLevel < onLocationZoomLevel) ? onLocationZoomLevel : actualZoomLevel;
				this.map.getController().setZoom(zoomToUse);
	             this.map.getController().animateTo(new GeoPoint(lo));
			}
		}
		this.initialzoom = true;
	}
	
	/**
	 * Implementierungen mit der MapFragment klasse und der Activity
	 */
	
	// Initialisierung der Karte 
	
	public void initMapContent() {
	}	
	
	public void fillMap(FragmentActivity act, BoxCollection box,
			ArrayList<Typ> types) {

		if (!init) {
			initMapContent();
		}
		
		// check wether Type has changed or not and clear poiMarker + markerList, if necessary
		if (this.types != types) {
			if (this.poiMarkers != null) {
				this.map.getOverlays().remove(poiMarkers);
				this.poiMarkers = new FolderOverlay(this.getActivity());
				map.getOverlays().add(poiMarkers);
			}
			
			markerList = new HashMap<String, Map<Box, Marker>>();
		}

		this.types = types;

		if (stringRepresenter == null) {
			stringRepresenter = new StringRepresenter(act);
		}
		
		// Der Typ muss nicht gesetzt sein
		setMarker(box);
	}

	
	@Override
	public void zoomToLocation(Location lo) {
		// overwriteZoomLevel false means this call is never skipped, unlike the location updates
		// that pass true.
		zoomToLocation(lo, null, false);
	}

	
	public void onSearchButtonClick(Boolean activate) {
		// Darstellung des Layouts
		if (this.gui == null) {
			this.gui = new MapGui(act, this);
		} 
		gui.showSearchBar(activate);
		
	}
	
	public void onSearchStartButtonClick(String address) {
		// Built once with this map and reused for later searches.
		if (addressSearch == null) {
			addressSearch = new AddressSearch(act, this.map);
		}
		addressSearch.loadNewAdresses(address);
		onSearchButtonClick(false);
	}
	
	public void markerSelected(Marker marker, Boolean selected) {
		mCallback.onMarkerSelected(marker, selected);
	}

	private void setMarker(BoxCollection boxColl) {
		if (boxColl != null) {
			if (markerList == null) {
				markerList = new HashMap<String, Map<Box, Marker>>();
			}

			// A box is drawn when no filter is set or its type code matches a listed type; a box
			// matching several entries reaches initMarker more than once, but the id check keeps
			// one marker.
			for (Box toMap : boxColl.getBoxList()) {

				if (this.types == null) {
					initMarker(toMap, boxColl.getArea());
				} else {
					for (Typ type : this.types) {
						if (toMap.getTyp().getTyp() == type.getTyp()) {
							initMarker(toMap, boxColl.getArea());
						}
					}
				}

			}	
		}
	}

	private void initMarker(Box currentBox, Long area) {			if (poiMarkers == null) {
													poiMarkers = new FolderOverlay(this.getActivity());
													map.getOverlays().add(poiMarkers);
												}
													createSingleMarker(currentBox, area, poiMarkers);
				}

	/**
	 * Boxes whose id is already in markerList are left untouched, so positions and icons of
	 * existing markers are not refreshed.
	 */
	private void createSingleMarker(final Box currentBox, Long area, FolderOverlay poiMarkerLocal) {
		if (!this.markerList.containsKey(currentBox.getUniqueId())) {
			Marker mark = new Marker(this.map);
			mark.setTitle(this.stringRepresenter.getTypName(currentBox
					.getTyp().getTyp()));
			// The snippet is the id and area joined by "%", e.g. id a1 and area 3 give "a1%3"; the
			// click listener only reports markers that have one.
			mark.setSnippet(currentBox.getUniqueId() + "%" + area);
			// Degrees are scaled to micro-degrees and truncated, so 52.5123456 becomes 52512345.
			GeoPoint newPoint = new GeoPoint((int)(currentBox.getLat() * 1000000), (int)(currentBox.getLon() * 1000000));
			mark.setPosition(newPoint);
			
			IconGenerator iconSetter = new IconGenerator(currentBox.getTyp(), this.act.getApplicationContext());
			Drawable marker=getActivity().getResources().getDrawable(iconSetter.getCustomItemResource());
			mark.setIcon(marker);
			mark.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker, MapView mapView) {
					if (marker.getSnippet() != null) {
						markerSelected(marker, true);			
						return true;
					}
					return false;
				}
			});

			// No info window opens on tap, and the anchor puts the bottom centre of the icon on
			// the box position.
			mark.setInfoWindow(null);
			mark.setAnchor(0.5f, 1.0f);

			poiMarkerLocal.add(mark);

			Map<Box, Marker> newMap = new HashMap<Box, Marker>();
			newMap.put(currentBox, mark);

			this.markerList.put(currentBox.getUniqueId(), newMap);
		}
	}

	@Override
	public void displayRefreshBar(Boolean activate) {
		ProgressBar refreshIcon = (ProgressBar) act.findViewById(R.id.refresh_progress);
		if (activate) {
			if (refreshIcon != null) refreshIcon.setVisibility(View.VISIBLE);
		} else {
			if (refreshIcon != null) refreshIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void refreshMap(BoxCollection boxes, Activity act) {
		// Stores the boxes and redraws them with the type list from the last fillMap call.
		if (frag == null) newInstance(boxes, act);
		
		Singleton_boxColl.getInstance().setCollection(boxes);
		drawMap(boxes, this.map, types);
	}
	
	
	public OSMMapFragment newInstance(BoxCollection boxes, Activity act) {

		// Also replaces the shared collection with the given boxes.
		frag = new OSMMapFragment();
		Singleton_boxColl.getInstance().setCollection(boxes);
		return frag;
	}

	@Override
	public void zoomIntoBounds() {
		// Keeps the current centre and sets the zoom to the lowest level at which onCameraChange
		// requests boxes.
		this.map.getController().setZoom(this.maxzoom);
		this.map.getController().animateTo(this.map.getMapCenter());
	}

	@Override
	public void setNewLocation(Location newLocation) {
		// Without a map the location is only saved and drawMap applies it on the next redraw.
		if (this.map != null) {
			zoomToLocation(newLocation, onLocationZoomLevel, true);
			onSearchButtonClick(false);
		} else {
			currentlocation = newLocation;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		  // Get tracker.
	    if (this.analyticsTracker == null) this.analyticsTracker = new Analytics(this.act);
	    // Sends a screen view under the name OSMMapFragment before starting the location overlay.
	    Tracker t = this.analyticsTracker.getTracker(Analytics.TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName("OSMMapFragment");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
		enableCurrentLocation(true);
	}

	@Override
	public void onPause() {
		enableCurrentLocation(false);

		super.onPause();
	}

	@Override
	public LatLngBounds getBounds() {
		// Returns null when there is no map or the zoom is below maxzoom, so callers must handle
		// null; the conversion matches onCameraChange.
		if (this.map != null) {
			if (this.map.getZoomLevel() >= this.maxzoom) {
				BoundingBoxE6 bounds = this.map.getBoundingBox();
				LatLng southwest = new LatLng((bounds.getLatSouthE6()/1E6), bounds.getLonWestE6()/1E6);
				LatLng northeast = new LatLng((bounds.getLatNorthE6()/1E6), bounds.getLonEastE6()/1E6);
				return new LatLngBounds(southwest, northeast);
			}
		}
		return null;
	}

}
