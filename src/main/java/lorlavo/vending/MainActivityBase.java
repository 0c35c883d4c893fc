/*
 * Base activity that gathers location updates from two sources and passes them to newLocation, an
 * empty hook that subclasses override. It registers a receiver for "newPosition" broadcasts that
 * carry latitude and longitude extras, and it binds to ServiceLokalisierung between onStart and
 * onStop. When the binding connects it stores the service, sets the bound flag and calls the empty
 * srvBoundGPS hook. It also installs MultiDex when the base context is attached.
 */
package lorlavo.vending;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import lorlavo.vending.services.ServiceLokalisierung;

public class MainActivityBase extends FragmentActivity {

    /**
     * True from onServiceConnected until the service disconnects or onStop unbinds it.
     */
    private boolean srv_gps_bound;
    private ServiceLokalisierung srv_gps_service;
    private LocationUpdateReceiver locationUpdateReceiver;
    private String TAG = "Lokalisations-Service";

    @Override
    protected void onStart() {
        super.onStart();

        // A receiver left from an earlier onStart is unregistered first, so repeated starts never
        // leave two receivers active.
        if(locationUpdateReceiver!=null){
            unregisterReceiver(locationUpdateReceiver);
        }
        locationUpdateReceiver = new LocationUpdateReceiver();
        registerReceiver(locationUpdateReceiver, new IntentFilter("newPosition"));

        bindService(new Intent(this, ServiceLokalisierung.class), srv_gps_conn, BIND_AUTO_CREATE);
        if(srv_gps_bound){
            Location location = srv_gps_service.getLocation();
            if(location!=null){
                newLocation(location);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The binding made in onStart is released even when it has not connected yet or the
        // service disconnected. The flag is cleared here because onServiceDisconnected is not
        // called on a deliberate unbind. The receiver stays registered until the next onStart or
        // onDestroy.
        unbindService(srv_gps_conn);
        srv_gps_bound = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationUpdateReceiver!=null){
            unregisterReceiver(locationUpdateReceiver);
        }
    }

    private ServiceConnection srv_gps_conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service){
            // Bound to ServiceLokalisierung, cast the IBinder and get the service instance.
            ServiceLokalisierung.LokalisierungsBinder binder = (ServiceLokalisierung.LokalisierungsBinder) service;
            Log.e(TAG, "GPS/WIFI ServiceConnected");

            srv_gps_service = binder.getService();
            // The flag is set before srvBoundGPS runs, so an override can already use the service.
            srv_gps_bound = true;

            srvBoundGPS();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG, "GPS/WIFI onServiceDisconnected");
            srv_gps_bound = false;
        }
    };

    public void srvBoundGPS(){

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before the activity's own code runs, so that classes from secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    public void newLocation(Location loc){

    }
    private class LocationUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("newPosition")) {
                // Missing extras default to 0.0, so a broadcast without coordinates produces a
                // location at 0, 0.
                double lat = intent.getDoubleExtra("lat", 0.0);
                double lon = intent.getDoubleExtra("lon", 0.0);
                // The provider is always labelled GPS, whichever source sent the broadcast.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lon);
                newLocation(location);
            }
        }
    }
}
