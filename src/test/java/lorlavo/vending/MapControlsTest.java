/*
 * Robolectric tests of the map's address search, location button and location listener. The setup
 * keeps the ActivityController so a test can pause and resume the activity, and it reuses
 * MapBoxesTest.map to reach the MapView. The search test runs two searches in a row: the first
 * marks two results, toasts their count and centres on the first; the second finds nothing and
 * leaves no markers. It then checks that a location fix no longer closes the search bar. The
 * location button toasts without a fix and zooms to 17 on the fix once one exists. The map's
 * GpsMyLocationProvider is registered only between resume and pause.
 */
package lorlavo.vending;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The map's own controls: the address search and the location button. */
@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {

    /**
     * Kept as the controller so theMapListensForFixesOnlyWhileItIsShown can pause and resume the
     * activity.
     */
    ActivityController<MainActivity> app;
    MainActivity act;
    MapView map;

    @Before
    public void start() throws Exception {
        app = Host.startApp();
        act = app.get();
        map = MapBoxesTest.map(act);
    }

    static void assertNear(double lat, double lon, IGeoPoint at) {
        // A tolerance of 0.0005 degrees is about 55 m of latitude (0.0005 × 111 km).
        assertEquals(lat, at.getLatitude(), 0.0005);
        assertEquals(lon, at.getLongitude(), 0.0005);
    }

    int searchResultMarkers() {
        int count = 0;
        for (Overlay overlay : map.getOverlays()) {
            // Items of any FolderOverlay count, whatever their kind.
            if (overlay instanceof FolderOverlay) count += ((FolderOverlay) overlay).getItems().size();
        }
        return count;
    }

    @Test
    public void theAddressSearchMarksAndCountsTheResultsAndMovesToTheFirstAndLaterFixesLeaveTheMap() throws Exception {
        View bar = act.findViewById(R.id.map_google_search_bar);
        act.findViewById(R.id.map_google_search_button).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        EditText text = act.findViewById(R.id.map_search_edittext);
        text.setText("rathausstraße berlin");
        // An Enter key-down alone starts the search, and the bar is GONE right away, before the
        // results arrive.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(Host.await(() -> "2 results".equals(ShadowToast.getTextOfLatestToast())));
        Host.frames(1000);
        assertEquals(2, searchResultMarkers());
        assertTrue(map.getZoomLevel() >= 17);
        // The first result lies at 52.5203, 13.4071, the same point as MapBoxesTest.CIGARETTES.
        assertNear(52.5203, 13.4071, map.getMapCenter());

        act.findViewById(R.id.map_google_search_button).performClick();
        text.setText("Atlantis");
        act.findViewById(R.id.map_search_start).performClick();
        // showedToast matches any toast shown, not only the latest one.
        assertTrue(Host.await(() -> ShadowToast.showedToast("Nothing found")));
        assertEquals(0, searchResultMarkers());

        // After a search, fixes no longer reach the map (which would close the search bar).
        act.findViewById(R.id.map_google_search_button).performClick();
        // The bar stays VISIBLE after the fix, so the fix didn't reach the map.
        LocationServiceTest.fix(48.0, 11.0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theLocationButtonZoomsToTheFixOrToastsWithoutOne() throws Exception {
        View button = act.findViewById(R.id.map_google_location_button);
        button.performClick();
        Host.idle();
        // With no fix yet, the click toasts "Nothing found" and leaves the button unselected; a
        // second click changes nothing.
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isSelected());
        button.performClick();
        assertFalse(button.isSelected());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5163);
        fix.setLongitude(13.3777);
        LocationManager locations = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        Host.frames(500);
        // The map is moved away to zoom 12 so that the later click's jump to zoom 17 at the fix
        // can be seen.
        map.getController().setZoom(12);
        map.getController().setCenter(new GeoPoint(48.0, 11.0));
        Host.frames(100);

        button.performClick();
        Host.frames(1000);
        assertTrue(button.isSelected());
        assertEquals(17, map.getZoomLevel());
        assertNear(52.5163, 13.3777, map.getMapCenter());
        // A click while the button is selected unselects it.
        button.performClick();
        assertFalse(button.isSelected());
    }

    long mapLocationListeners() {
        LocationManager locations = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // Counts only the GpsMyLocationProvider listeners, the map's own; other location listeners
        // are ignored.
        return shadowOf(locations).getLocationUpdateListeners().stream().filter(l -> l instanceof GpsMyLocationProvider).count();
    }

    @Test
    public void theMapListensForFixesOnlyWhileItIsShown() throws Exception {
        assertEquals(1, mapLocationListeners());
        // Pausing removes the map's listener, and resuming adds exactly one back.
        app.pause();
        assertEquals(0, mapLocationListeners());
        app.resume();
        assertEquals(1, mapLocationListeners());
    }
}
