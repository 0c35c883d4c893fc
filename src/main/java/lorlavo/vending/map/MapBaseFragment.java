package lorlavo.vending.map;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.sub.Typ;

/**
 * What MainActivity, the drawer and the area loader ask of a map, whichever map (OSM or Google)
 * is shown.
 */
public abstract class MapBaseFragment extends Fragment {

    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;

    /** Whether the map follows the location; the location button toggles it. */
    public Boolean locationButtonActivated = false;

    /** The visible bounds, or null while the map can't load boxes. */
    public abstract LatLngBounds getBounds();

    /** Redraws the current boxes with the types chosen in the drawer. */
    public abstract void refreshMap(ArrayList<Typ> types);

    /** Draws newly loaded boxes. */
    public abstract void refreshMap(BoxCollection boxes, Activity act);

    public abstract void onLocationButtonClick(Boolean activate);

    public abstract void onSearchButtonClick(Boolean activate);

    public abstract void onSearchStartButtonClick(String address);

    /** Zooms to the lowest level at which boxes load. */
    public abstract void zoomIntoBounds();

    public abstract void setNewLocation(Location location);

    public abstract void displayRefreshBar(Boolean activate);

    public abstract void zoomToLocation(Location location);

    /**
     * Answers whether fine location is granted; if not, asks the user for it.
     */
    public boolean checkAndRequestLocationPermission(Activity act) {
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        return false;
    }
}
