/*
 * Drives ServiceLokalisierung under Robolectric with simulated GPS fixes. It checks which
 * positions the service broadcasts as newPosition, that the last one is stored encrypted and comes
 * back on the next start, and that a quick rebind keeps the service registered for updates. fix
 * advances the clock and feeds one fix, and positionsSent counts the broadcasts so far.
 */
package lorlavo.vending;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import lorlavo.vending.services.ServiceLokalisierung;
import lorlavo.vending.storage.ObscuredSharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** A fix from the GPS, a few seconds after the last one. */
    static void fix(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix carries both its wall-clock time and its elapsed-realtime time, taken after the
        // clock has moved on.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Half a second of frames lets the broadcast and the map react before the caller checks.
        Host.frames(500);
    }

    static int positionsSent() {
        int sent = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("newPosition".equals(intent.getAction())) sent++;
        }
        return sent;
    }

    @Test
    public void movesOfMoreThan200mAreSentAndStoredAndTheLastComesBackOnTheNextBind() throws Exception {
        ActivityController<MainActivity> first = Host.startApp();
        fix(52.5163, 13.3777);
        assertEquals(1, positionsSent());
        // 0.0007 degrees of latitude are about 78 m, under 200 m, so nothing is sent.
        fix(52.5170, 13.3777); // 78 m
        assertEquals(1, positionsSent());
        // The distance is measured from the last position sent, 52.5163, not from the fix that was
        // just ignored.
        fix(52.5200, 13.3777); // 411 m from the last position sent
        assertEquals(2, positionsSent());

        Context app = RuntimeEnvironment.getApplication();
        String stored = app.getSharedPreferences(ServiceLokalisierung.PREFS_NAME, Context.MODE_PRIVATE).getAll().toString();
        // The raw file must not contain the latitude as text, yet decrypting it with the same key
        // gives the value back.
        assertFalse("not plain text: " + stored, stored.contains("52.52"));
        ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(app,
                app.getSharedPreferences(ServiceLokalisierung.PREFS_NAME, Context.MODE_PRIVATE));
        assertEquals("52.52", prefs.getString("gps_lat", "0"));
        first.pause().stop().destroy();

        MainActivity next = Host.startApp().get();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The new start's bind alone sends a third position, the stored one, before any new fix
        // arrives.
        assertEquals(3, positionsSent());
        assertEquals(52.52, sent.get(sent.size() - 1).getDoubleExtra("lat", 0), 1e-9);
        Host.frames(1000);
        MapView map = MapBoxesTest.map(next);
        // The map then centres on that position at zoom 17.
        assertEquals(17, map.getZoomLevel());
        MapControlsTest.assertNear(52.52, 13.3777, map.getMapCenter());
    }

    @Test
    public void aClientThatBindsWithinThreeSecondsOfTheLastUnbindKeepsThePositionsComing() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<ServiceLokalisierung> service = Robolectric.buildService(ServiceLokalisierung.class).create().bind();
        Intent intent = new Intent(app, ServiceLokalisierung.class);
        // The system's part: the next client gets onRebind only if onUnbind asked for it.
        if (service.get().onUnbind(intent)) service.get().onRebind(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(service.get()));
    }
}
