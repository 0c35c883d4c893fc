/*
 * Background service that tracks the device position from the GPS and network providers. It keeps
 * the last accepted fix in memory and in obscured shared preferences, and it broadcasts that fix
 * to listeners. Location updates start in onCreate. Each bind reloads the stored position and
 * broadcasts it. onLocationChanged accepts only moves longer than 200 metres. After the last
 * client unbinds, a 3-second timer removes the updates and stops the service, unless a client
 * binds again before it runs out.
 */
package lorlavo.vending.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import lorlavo.vending.storage.ObscuredSharedPreferences;

public class ServiceLokalisierung extends Service implements LocationListener{

    private Handler handler;
	
	/**
	 * True while a client is bound. Location_beenden checks it when the timer ends, so a client
	 * that rebinds keeps the updates running.
	 */
	private Boolean bindStatus = false;
	private final IBinder mBinder = new LokalisierungsBinder();
	private CountDownTimer countdown_stopService;
	
	private String sp_key_drawerselection = "pref_servicelok";
	
	private LocationManager locationManager;
	private Location location;

	// Konstanten für Funktionsweise der Ortung
	private static final int nachlaufdauerDesServervicesinMilSek = 3000;
	/**
	 * Minimum move in metres, because distanceTo returns metres, before a new fix replaces the
	 * stored one.
	 */
	private static final int aktEntfernung = 200;
	/**
	 * Minimum time passed to requestLocationUpdates; the minimum distance passed there is 0, so
	 * the 200-metre filter runs in onLocationChanged.
	 */
	private static final int aktRateinMilSek = 3000;
	private static String TAG = "Lokalisierungs Service";
	public static final String PREFS_NAME = "Credentials";

	public class LokalisierungsBinder extends Binder {
		public ServiceLokalisierung getService() {
			Log.d(TAG, "Lokalisierungs Service hat Instanz zurück gegeben.");
			return ServiceLokalisierung.this;
		}
	}
	
	@Override
	public void onCreate() {
	    // Created on the thread that runs onCreate, which is the main thread for a service, so the
	    // posted toasts show from that thread.
	    handler = new Handler();
	    starteLocationService();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		bindStatus = true;
		// Reloads the stored position and broadcasts it, so a new client gets a position at once
		// without waiting for a fix.
		initialisiereLoc();
		// Cancels a shutdown that an earlier unbind started.
		if(countdown_stopService != null) countdown_stopService.cancel();
		Log.d(TAG,"Lokalisierungs Service Binder wurde angefragt und zurück gegeben.");
		return(mBinder);
	}
	
	public void initialisiereLoc() {
		getEinstellungen();
		sendeAktualisierung();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,"Lokalisierungs-Service läuft bereits wurde aber nochmal aufgerufen.");
	    // START_STICKY asks the system to restart the service if it is killed after being started.
	    return Service.START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		bindStatus = false;
		countdown_stopService = new CountDownTimer(nachlaufdauerDesServervicesinMilSek, nachlaufdauerDesServervicesinMilSek) {
			@Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
            	// Updates are removed only if nobody has bound again, but stopSelf is called
            	// either way.
            	Location_beenden();
        		stopSelf();
        		Log.d(TAG,"Lokalisierungs-Service destroyed through unBind");
            }
        }.start();
        // Returning true has the next client's bind go through onRebind, which cancels the timer.
        return true;	
	}

	@Override
	public void onRebind(Intent intent) {
		// A rebind runs the same steps as a first bind: it marks the service bound, reloads and
		// broadcasts the stored position, and cancels the timer.
		onBind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Precondition: location must be set, which only happens through a bind, or
		// speichereEinstellungen fails on null.
		speichereEinstellungen();
	}
	
	private void Location_beenden() {
		if(bindStatus) {
			Log.d(TAG,"Lokalisierungs-Service doch nicht beendet, da neu gebunden.");
		} else {
			Log.d(TAG,"Lokalisierungs-Service destroyed.");
			locationManager.removeUpdates(this);	
		}
	}
	
	private void starteLocationService() {
		locationManager = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
		// Only onCreate calls this method. If neither location permission is granted, the service
		// gets no location updates for as long as it runs.
		if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
			// Permission not granted
			return;
		}

		// Each provider is registered on its own, so one missing provider only shows a toast while
		// the other can still deliver fixes.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,
					aktRateinMilSek,
					0,
					this );	
		} else {
			handler.post(new Runnable() {
		        @Override
		        public void run() {
		            Toast.makeText(ServiceLokalisierung.this, "GPS not available. Please activate it!", Toast.LENGTH_LONG).show();
		        }
		   });

		}

		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,
					aktRateinMilSek,
					0,
					this );
		} else {
			handler.post(new Runnable() {
		        @Override
		        public void run() {
		            Toast.makeText(ServiceLokalisierung.this, "WLAN/Wifi not available. Please activate it!", Toast.LENGTH_LONG).show();
		        }
		   });
		}
	}
	
	
	@Override
	public void onLocationChanged(Location loc) {
		float entfernung = 0;			                                        //entfernung wird mit 0 initialisiert
		entfernung = location == null ? 0 :	            //wenn location leer 0 ansonsten distanz zwischen akt. und neuem ort
		location.distanceTo(loc); 		
	
		// Until a bind has loaded a reference location, entfernung stays 0 and no fix is taken.
		// Example: with the default (0,0) from the preferences, any real fix lies far more than
		// 200 m away and replaces it.
		if (entfernung > aktEntfernung) {
			location = loc;
			// A fix with either coordinate exactly 0.0 is stored but not broadcast.
			if(location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
				sendeAktualisierung();
				System.out.println("Speichere folgenden Location: " + location.toString() + ", Abstand: " + entfernung );
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	private void sendeAktualisierung() {
		// Skips the (0,0) default that getEinstellungen yields when nothing was saved.
		// Precondition: location is not null.
		if(location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
			// Receivers listen for the action "newPosition" and read the double extras "lat" and
			// "lon".
			Intent i = new Intent("newPosition");
			i.putExtra("lat", location.getLatitude());
			i.putExtra("lon", location.getLongitude());
			sendBroadcast(i);
			
			speichereEinstellungen();
			System.out.println("Sende folgenden Location: " + location.toString());
		}
	}
	
	private void getEinstellungen() {
		/*
		 * Ladefunktion des SharedPreferences
		 */
    	ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(this, this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE));

    	// Values are stored as strings; the default "0" gives coordinate 0.0.
    	String gps_lat = prefs.getString("gps_lat", "0");
    	String gps_lon = prefs.getString("gps_lon", "0");
    	
	    location = new Location(LocationManager.GPS_PROVIDER);
	    // Double.valueOf reads back what String.valueOf wrote in speichereEinstellungen, so a
	    // stored position is restored unchanged.
	    location.setLatitude(Double.valueOf(gps_lat));
	    location.setLongitude(Double.valueOf(gps_lon));
	    
		Log.d(TAG,"Orte geladen: " + location.toString());
	    }

	private void speichereEinstellungen() {
		/*
		 * Speicherfunktion des SharedPreferences
		 */

    	ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(this, this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
    	ObscuredSharedPreferences.Editor editor = prefs.edit();

	    editor.putString("gps_lat", String.valueOf(location.getLatitude()));
	    editor.putString("gps_lon", String.valueOf(location.getLongitude()));

	    // commit writes synchronously, so the position is saved before onDestroy returns.
	    editor.commit(); 
	    Log.d(TAG,"Ort gespeichert: " + location.toString());
	}
	
	public Location getLocation() {
		return location;
	}

}
