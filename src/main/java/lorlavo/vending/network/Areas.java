/*
 * Keeps a cache of box collections per area id and loads the missing areas of a visible map region
 * in the background. getBoundingBox maps the bounds to area keys. A cached area refreshes the map
 * at once, and any other area starts a NetzwerkAsync download. receiveAntwort stores a loaded
 * collection and refreshes the map. progressCounter counts the areas still pending and shows the
 * fragment's refresh bar while that count is positive.
 */
package lorlavo.vending.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.maps.model.LatLngBounds;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.RejectedExecutionException;

import lorlavo.box.network.struktur.Anfrage;
import lorlavo.box.network.struktur.AnfrageBoxCollection;
import lorlavo.box.network.struktur.WSTyp;
import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.vending.R;
import lorlavo.vending.map.MapBaseFragment;

public class Areas {

	/**
	 * Keyed by area id; a LinkedHashMap keeps areas in the order they were first stored.
	 */
	private LinkedHashMap<Long, BoxCollection> areas;
	private Activity context;
	private String apikey = "YOUR_API_KEY";
	private MapBaseFragment mapFragment;
	/**
	 * Null until the first progressCounter call, which starts it at 0.
	 */
	private Integer progressCounter;		

	public Areas (Activity context, MapBaseFragment mapFragment) {
		// The key read from the resources replaces the field's initial value, so every request URL
		// uses the resource value.
		apikey = context.getResources().getString(R.string.api_key);
		this.context = context;
		this.mapFragment = mapFragment;
		areas = new LinkedHashMap<Long, BoxCollection>();
	}
	
	public LinkedHashMap<Long, BoxCollection> getAreas() {
		return areas;
	}

	public void setAreas(LinkedHashMap<Long, BoxCollection> areas) {
		this.areas = areas;
	}

	public void getBoundingBox (LatLngBounds b) {
		for (final long areaid : Box.getAreaKeys (b.northeast.latitude, b.northeast.longitude, b.southwest.latitude, b.southwest.longitude)) {
			BoxCollection collection;
			String request;
			NetzwerkAsync download;
			
			// Each area counts as pending first. A cached area takes the count back at once, and a
			// downloaded one waits for receiveAntwort.
			progressCounter(+1);
			if (areas.containsKey(areaid)) {
				//Refresh the map
				collection = areas.get(areaid);
				refreshMapFragment(collection,mapFragment);
				progressCounter(-1);
			} else {
			    //Download Boxes and afterwards refresh the map
				
				Anfrage anfrage = new Anfrage();
				// The request starts marked as HTTP 200 before it is sent.
				anfrage.setFehler(HttpURLConnection.HTTP_OK);
	        	request = "getBoxArea.php?apikey=" + apikey + "&area=" + areaid;
 
	        	// On API 11 and later, plain execute() runs AsyncTasks one after another, so the
	        	// thread pool lets several area downloads run at the same time.
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					try{
						download = new NetzwerkAsync(context, request, WSTyp.BOXCOLLECTION, AnfrageBoxCollection.class, anfrage, 0);
						download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (RejectedExecutionException e) {
						System.out.println("Too many areas in qeue (more than 128). The App will not load this Area: " + request);
						// With no collection, this call only lowers the pending count, so the
						// refresh bar can still hide.
						receiveAntwort(null, null);
					}
				} else {
					download = new NetzwerkAsync(context, request, WSTyp.BOXCOLLECTION, AnfrageBoxCollection.class, anfrage, 0);
					download.execute();
				} 
			}
		}
	}

	/**
	 * 
	 * @param b Bounding Box mit den angefragten Koordinaten
	 * @param deprecated wird nicht ausgewertet
	 * @return leere Liste
	 */
	@Deprecated
	public ArrayList<BoxCollection> getBoundingBox (LatLngBounds b, Boolean deprecated) {
		ArrayList<BoxCollection> collectionen = new ArrayList<BoxCollection>(); 
		Anfrage anfrage = new Anfrage();
		anfrage.setFehler(HttpURLConnection.HTTP_OK);
		// min and max order the two corners, so the range is right whichever corner holds the
		// larger value.
		String request = "getBox.php?apikey=" + apikey + "&latmin=" + Math.min(b.northeast.latitude, b.southwest.latitude) + "&latmax=" + Math.max(b.northeast.latitude, b.southwest.latitude) + "&lonmin="
            	+ Math.min(b.northeast.longitude, b.southwest.longitude) + "&lonmax=" + Math.max(b.northeast.longitude, b.southwest.longitude);
        NetzwerkAsync download = new NetzwerkAsync(context, request, WSTyp.BOXCOLLECTION, AnfrageBoxCollection.class, anfrage, 0);
        download.execute();
        return collectionen;
	}
	
	private void refreshMapFragment(BoxCollection b, MapBaseFragment fragment) {
		fragment.refreshMap(b, context);
	}
	
	public void receiveAntwort(BoxCollection collection, MapBaseFragment fragment) {
		/*
		 * TODO Fehlerbehandlung implementieren
		 */
		if (collection != null) {
			// The entry is keyed by the area the collection reports, not by the id that was
			// requested.
			areas.put(collection.getArea(), collection);
			refreshMapFragment(collection,mapFragment);
		}
		progressCounter(-1);
	}
	
	public Box getBox(String boxKey, Long area) {
		// Precondition: the area must already be cached, because a missing key makes areas.get
		// return null.
		return areas.get(area).getBox(boxKey);
	}

	private void progressCounter(int i) {
		// Example: two uncached areas raise the count to 2 and show the bar. After both answers
		// arrive it is back at 0 and the bar hides.
		if(progressCounter == null) {
			progressCounter = 0;
		}
		progressCounter = progressCounter + i;
		if (progressCounter > 0) {
		    if (mapFragment != null) {
			    mapFragment.displayRefreshBar(true);
		    }
		} else {
		    if (mapFragment != null) {
			    mapFragment.displayRefreshBar(false);
		    }
		}
	}
}
