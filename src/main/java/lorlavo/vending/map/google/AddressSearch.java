/*
 * Geocodes a free-text address and marks the matches on the map it was built with: a Google map or
 * an osmdroid MapView. loadNewAdresses shows a progress bar and starts a background task. The task
 * uses the platform Geocoder when one is present and a Google map is set, and Nominatim otherwise.
 * Back on the UI thread, drawSearch makes the same choice again to pick the Google or osmdroid
 * drawing routine. Each search replaces the previous search's markers and zooms the main
 * activity's fragment to the first hit.
 */
package lorlavo.vending.map.google;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.bonuspack.location.GeocoderNominatim;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import lorlavo.vending.MainActivity;
import lorlavo.vending.R;

public class AddressSearch {

	/**
	 * Set only by the Google constructor; a non-null value is what selects the Google geocoder and
	 * drawing path.
	 */
	private GoogleMap map;
	/**
	 * Markers of the last Google search, created lazily and removed before the next search is
	 * drawn.
	 */
	private ArrayList<Marker> addMarker;
	/**
	 * Overlay holding the last osmdroid search's markers; each search replaces it with a fresh
	 * overlay.
	 */
	private FolderOverlay addrMarkers;
	private ArrayList<org.osmdroid.bonuspack.overlays.Marker> addOSMMarker;
	/**
	 * Set only by the osmdroid constructor.
	 */
	private MapView OSMmap;
	private Activity act;
	private ProgressBar prog;

	public AddressSearch(Activity act, GoogleMap map) {
		this.act = act;
		this.map = map;
	}
	public AddressSearch(Activity act, MapView osmMap) {
		this.act = act;
		this.OSMmap = osmMap;
	}

	/**
	 * Call from the UI thread, because it changes view visibility and starts the AsyncTask. The
	 * progress bar is looked up again on every call, and the task hides it when it finishes.
	 */
	public void loadNewAdresses(String address) {
		this.prog = (ProgressBar) act.findViewById(R.id.map_google_search_progress);
		prog.setVisibility(View.VISIBLE);

		// Geocode the address in a background task
		new GeocoderTask().execute(address);
	}

	/**
	 * Fetches up to 20 matches off the UI thread and passes the list to drawSearch, or null when
	 * the geocoder throws an IOException.
	 */
	private class GeocoderTask extends AsyncTask<String, Void, List<android.location.Address>> {

		@Override
		protected List<android.location.Address> doInBackground(String... locationName) {

			List<android.location.Address> addresses = null;
			boolean usedGoogle = false;
			GeocoderNominatim geocoderOSM = null;
			Geocoder geocoder = null;
			// Same condition as drawSearch, so the geocoder that is used and the map that is drawn
			// on agree.
			if(Geocoder.isPresent() && map != null) {
				geocoder = new Geocoder(act.getBaseContext());
				usedGoogle = true;
			} else {
				geocoderOSM = new GeocoderNominatim(act.getBaseContext(), "BoxLocator_Search_Android");
			}

			try {
				// Getting a maximum of 20 addresses that match the input text
				if(usedGoogle) {
					addresses = geocoder.getFromLocationName(locationName[0], 20);
				} else {
					addresses = geocoderOSM.getFromLocationName(locationName[0], 20);
				}

			} catch (IOException e) {
				// On failure addresses stays null, which the drawing code reports as no result.
				e.printStackTrace();
			}
			return addresses;
		}

		/**
		 * Runs on the UI thread, so it can hide the progress bar and add markers.
		 */
		@Override
		protected void onPostExecute(List<android.location.Address> addresses) {
			prog.setVisibility(View.GONE);
			drawSearch(addresses);
		}
	}

	private void drawSearch(List<android.location.Address> addresses) {
		boolean usedGoogle = false;
		if(android.location.Geocoder.isPresent() && map != null) usedGoogle = true;
		if(usedGoogle) {
			addGoogleMapMarker(addresses);
		} else {
			addOSMMapMarker(addresses);
		}
	}

	private void addGoogleMapMarker(List<android.location.Address> addresses) {

		android.location.Address address = null;
		// Lazy creation lets the removal loop below run even before the first search.
		if(addMarker == null) this.addMarker = new ArrayList<Marker>();

		// A null or empty list shows the no-result message. An empty list also reaches the count
		// toast below and reports 0 results.
		if(addresses == null || addresses.size()==0) {
			Toast.makeText(act.getBaseContext(), act.getResources().getString(R.string.map_search_result), Toast.LENGTH_SHORT).show();
		}

		//Remove old Markers
		for(Marker marker : addMarker) {
			marker.remove();
		}
		// Clearing after remove() keeps the list holding only markers that are still on the map.
		addMarker.clear();

		if(addresses!=null) {
			Toast.makeText(act.getBaseContext(), addresses.size() + " " + act.getResources().getString(R.string.map_search_results), Toast.LENGTH_SHORT).show();

			// Adding Markers on Google Map for each matching address
			for(int i=0;i<addresses.size();i++){
				address = addresses.get(i);

				// Creating an instance of LatLng, to display in Google Map
				LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

				// The first address line is used whenever there is one. Without any line the title
				// becomes ", " followed by the country name.
				String addressText = String.format("%s, %s",
						address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getCountryName());

				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				markerOptions.title(addressText);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_current_location));

				addMarker.add(map.addMarker(markerOptions));

				// Only the first match opens its info window and moves the camera; the others are
				// only placed. The cast requires the activity to be a MainActivity.
				if(i==0) addMarker.get(i).showInfoWindow();

				//zoom some light to the location
				if(i==0) {
					Location loc = new Location("GPS");
					loc.setLatitude(address.getLatitude());
					loc.setLongitude(address.getLongitude());

					((MainActivity)act).fragment.zoomToLocation(loc);
				}
			}

		}

	}

	private void addOSMMapMarker(List<android.location.Address> addresses) {
		android.location.Address address = null;
		if(addrMarkers == null) this.addrMarkers = new FolderOverlay(act);
		if(addOSMMarker == null) this.addOSMMarker = new ArrayList<org.osmdroid.bonuspack.overlays.Marker>();

		if(addresses == null || addresses.size()==0) {
			Toast.makeText(act.getBaseContext(), act.getResources().getString(R.string.map_search_result), Toast.LENGTH_SHORT).show();
		}

		//Remove old Markers
		if(addrMarkers!=null) OSMmap.getOverlays().remove(addrMarkers);
		// A new overlay for each search. The old one was taken off the map's overlays just above,
		// so earlier search markers disappear.
		addrMarkers = new FolderOverlay(act);

		if(addresses!=null) {
			Toast.makeText(act.getBaseContext(), addresses.size() + " " + act.getResources().getString(R.string.map_search_results), Toast.LENGTH_SHORT).show();

			for(int i=0; i<addresses.size(); i++){

				address = addresses.get(i);

				String addressText = String.format("%s, %s",
						address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getCountryName());

				org.osmdroid.bonuspack.overlays.Marker addrMarker = new org.osmdroid.bonuspack.overlays.Marker(OSMmap);
				addrMarker.setTitle(addressText);
				// GeoPoint gets microdegrees here: a latitude of 48.137 becomes 48137000, and the
				// int cast drops any remaining fraction.
				addrMarker.setPosition(new GeoPoint((int)(address.getLatitude()*1E6),(int)(address.getLongitude()*1E6)));
				addrMarker.setIcon(act.getResources().getDrawable(R.drawable.icon_current_location));

				addrMarkers.add(addrMarker);

				//zoom some light to the location
				if(i==0) {
					Location loc = new Location("GPS");
					loc.setLatitude(address.getLatitude());
					loc.setLongitude(address.getLongitude());

					((MainActivity)act).fragment.zoomToLocation(loc);
				}

			}

			// The overlay is attached only when a list came back, so a failed search leaves the
			// map without search markers.
			OSMmap.getOverlays().add(addrMarkers);

		}
	}


}
