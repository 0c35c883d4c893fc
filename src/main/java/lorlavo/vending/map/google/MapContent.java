/*
 * Places Google map markers for boxes whose type is in the selected list, and moves the camera on
 * request. fillMap stores the fragment, wires the map once through initMap, and clears all markers
 * when a different type list arrives. It then adds a marker for each matching box not yet shown.
 * Markers are tracked by box unique id, so repeated fills add only new boxes, and marker and map
 * clicks are passed on to the fragment.
 */
package lorlavo.vending.map.google;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.sub.Typ;
import lorlavo.vending.map.GoogleMapFragment;
import lorlavo.vending.support.StringRepresenter;

public class MapContent {

	private StringRepresenter stringRepresenter;
	private GoogleMapFragment googleMapFragment;
	private FragmentActivity act;
	private ArrayList<Typ> types;
	private GoogleMap mapView;
	/**
	 * Keyed by box unique id; each value is a one-entry map from the box to its marker.
	 */
	private Map<String, Map<Box, Marker>> markerList;
	private Boolean init = false;
	private int maxNumber = 200;
	private Boolean initialzoom = false;
	private float onLocationZoomLevel = 15.0f;
	
	/**
	 * Keeps the first fragment it is given and ignores later ones.
	 */
	public void fillMap(FragmentActivity act, GoogleMapFragment googleMapFragment, GoogleMap mapView, BoxCollection boxCollection, ArrayList<Typ> types) {

		//seperate fragment for google map
		if(this.googleMapFragment == null) this.googleMapFragment = googleMapFragment;
		
		//initialize map
		if(!init) initMap(mapView, act);

		//if the marker selection changed
		//clear the map
		if(this.types != types) {
			// The comparison is by reference: a new list holding the same types still clears every
			// marker, while changing the same list object clears nothing.
			mapView.clear();
			markerList = new HashMap<String, Map<Box, Marker>>();
		}
		this.types = types;
		
		//initialize string representer
		if(stringRepresenter == null) this.stringRepresenter = new StringRepresenter(act);
	
		setMarker(boxCollection);
		
	}
	
	public void initMap(GoogleMap mapView, FragmentActivity act) {
		this.act = act;
		this.mapView = mapView;
		
		mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping empty map clears the fragment's selection.
				googleMapFragment.markerSelected(null, false);
			}
		});
		
		init = true;
	}
	
	private void setMarker(BoxCollection boxCollection) {

		//check if boxCollection is not null
		if(boxCollection != null) {
			
			//check if markerlist is not null
			if(markerList == null) markerList = new HashMap<String, Map<Box, Marker>>();
			
			//add boxes to the map
			for(Box box : boxCollection.getBoxList()) {
				if(types != null) {
					for(Typ typ : types) {
						// A box is kept when its code equals the code of any selected type; a null
						// list keeps every box. A box matched twice adds nothing, because
						// createSingleMarker skips ids it already holds.
						if(box.getTyp().getTyp() == typ.getTyp()) initMarker(box, boxCollection.getArea());
					}
				} else initMarker(box, boxCollection.getArea());
			}
			
		}

	}
	
	private void initMarker(Box box, Long area) {
		createSingleMarker(box, area);
	}
	
	private void createSingleMarker(Box box, Long area) {

		if(!markerList.containsKey(box.getUniqueId())) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(box.getLat(), box.getLon()));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(new IconGenerator(box.getTyp(), act.getApplicationContext()).getCustomItemResource()));
			markerOptions.title(stringRepresenter.getTypName(box.getTyp().getTyp()));
			// The snippet joins id and area with a percent sign: id 7 and area 3 give 7%3. The
			// click listener treats any marker that has a snippet as a box marker.
			markerOptions.snippet(box.getUniqueId()+"%"+area);
			// Returning true consumes the click, so the map's default info window and camera move
			// do not happen for box markers.
			mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if(marker.getSnippet() != null) {
						googleMapFragment.markerSelected(marker, true);
						return true;
					} else {
						return false;
					}
				}
			});
			
			Marker newMarker = mapView.addMarker(markerOptions);
			Map<Box, Marker> marker = new HashMap<Box, Marker>();
			marker.put(box, newMarker);
			markerList.put(box.getUniqueId(), marker);
		}
	}
	
	public void zoomToLocation(Location location, Float zoomLevel, Boolean restore) {
		// With restore true, only the first call moves the camera; with restore false, every call
		// does. initialzoom is set after any call.
		if(!initialzoom || !restore) {
			
			googleMapFragment.onSearchButtonClick(false);
			
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			
			if(zoomLevel!= null) {
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(position, onLocationZoomLevel));
			} else {
				//zoom with some more zoom to the user location
				float currentZoom = mapView.getCameraPosition().zoom;
				// Zooms in to at least onLocationZoomLevel but never out: a current zoom of 12
				// becomes 15, while 17 stays 17. Bearing is reset to north.
				float zoom = currentZoom < onLocationZoomLevel ? onLocationZoomLevel : currentZoom;
	
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position).zoom(mapView.getCameraPosition().zoom).zoom(zoom).bearing(0).build());
				mapView.animateCamera(cameraUpdate);
			}

		}
		
		initialzoom = true;
	}
		
}
