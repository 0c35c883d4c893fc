/*
 * Robolectric tests of the vending boxes on the OSM map. Each test starts the app and takes the
 * MapView from the map container. The helpers move the map and send a finger-up at its centre,
 * which is what starts a fetch of the visible area. Markers are read back as the snippet prefixes
 * of the items in every FolderOverlay. showBoxes brings the fixture area to zoom 17 and waits for
 * its seven markers, and the later tests build on that. The error test swaps NetzwerkAsync's
 * static base_path by reflection to point at a local HTTPS server, and restores the old value in
 * finally.
 */
package lorlavo.vending;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.Extradata;
import lorlavo.box.struktur.sub.Typ;
import lorlavo.server.ReplacementServer;
import lorlavo.vending.drawer.NavigationListAdapter;
import lorlavo.vending.network.NetzwerkAsync;

/** The map's boxes from the web service: loading, filtering, details and navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapBoxesTest {

    /**
     * CENTRE is where showBoxes looks; CIGARETTES is the tapped box, whose coordinates reappear in
     * the navigation intent "52.5203,13.4071".
     */
    static final GeoPoint CENTRE = new GeoPoint(52.5201, 13.4080);
    static final GeoPoint CIGARETTES = new GeoPoint(52.5203, 13.4071);

    MainActivity act;
    MapView map;

    @Before
    public void start() throws Exception {
        act = Host.startApp().get();
        map = map(act);
    }

    static MapView map(MainActivity act) {
        // Assumes the MapView is the first child of the map container.
        return (MapView) ((LinearLayout) act.findViewById(R.id.main_gui_layout_map_container)).getChildAt(0);
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0; tap sends DOWN and UP at
        // one point, which makes a single tap.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The user lifts the finger: the gesture ends. */
    static void gestureEnds(MapView map) {
        // The loading checks in the tests show that this finger-up, not the zoom or centre change,
        // starts fetching the visible area.
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f));
    }

    /** A tap, some pixels above a point (marker icons stand on their point). */
    static void tap(MapView map, GeoPoint at, int above) {
        // The point is projected to pixels and shifted up, since y grows downward: above = 10
        // lands inside the marker icon, and above = -60 lands 60 px below the point, on the bare
        // map.
        Point p = map.getProjection().toPixels(at, null);
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, p.x, p.y - above));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, p.x, p.y - above));
        Host.frames(600);
    }

    static List<String> boxMarkers(MapView map) {
        List<String> snippets = new ArrayList<String>();
        // Only FolderOverlay items count, each is cast to Marker, and markers without a snippet
        // are skipped; a snippet "A%B" is recorded as "A".
        for (Overlay overlay : map.getOverlays()) {
            if (!(overlay instanceof FolderOverlay)) continue;
            for (Overlay item : ((FolderOverlay) overlay).getItems()) {
                String snippet = ((Marker) item).getSnippet();
                if (snippet != null) snippets.add(snippet.split("%")[0]);
            }
        }
        return snippets;
    }

    static boolean loading(MainActivity act) {
        // Loading is judged only by refresh_progress being VISIBLE.
        return act.findViewById(R.id.refresh_progress).getVisibility() == View.VISIBLE;
    }

    /** Shows the data's area at zoom 17 and waits for its boxes. */
    static void showBoxes(MainActivity act, MapView map) throws Exception {
        map.getController().setZoom(17);
        map.getController().setCenter(CENTRE);
        Host.frames(100);
        gestureEnds(map);
        // Waiting for both the end of loading and exactly seven markers keeps the count from being
        // read while markers are still being added.
        assertTrue(Host.await(() -> !loading(act) && boxMarkers(map).size() == 7));
    }

    @Test
    public void boxesOfTheVisibleAreaLoadFromZoom16AndOnce() throws Exception {
        // At zoom 12 the out-of-bounds hint shows, and ending the gesture starts no fetch.
        map.getController().setZoom(12);
        map.getController().setCenter(CENTRE);
        Host.frames(100);
        gestureEnds(map);
        View hint = act.findViewById(R.id.map_outofbounds_text);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(loading(act));

        // The hint's click zooms to exactly 16, the lowest level at which a gesture end fetches
        // boxes.
        hint.performClick();
        Host.frames(500);
        assertEquals(16, map.getZoomLevel());
        gestureEnds(map);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        assertTrue("areas are being fetched", loading(act));
        assertTrue(Host.await(() -> !loading(act)));
        List<String> boxes = boxMarkers(map);
        assertEquals(7, boxes.size());
        // containsAll checks membership only, so the marker order doesn't matter.
        assertTrue(boxes.containsAll(List.of("1001-1", "1002-25", "1002-6", "1003--1", "1004-22", "1005-19", "1006-15")));

        // A second gesture end over the same area shows no progress and keeps seven markers, so
        // the boxes come from the cache.
        gestureEnds(map);
        assertFalse("fetched areas come from the cache", loading(act));
        assertEquals(7, boxMarkers(map).size());
    }

    @Test
    public void closingTheDrawerShowsOnlyTheCheckedTypes() throws Exception {
        showBoxes(act, map);
        ListView list = act.findViewById(R.id.left_drawer);
        // The ListView's adapter is a HeaderViewListAdapter around the type list, so the row is
        // taken from the wrapped NavigationListAdapter.
        NavigationListAdapter types = (NavigationListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Index 22 is the "Post box" row; the name check guards that index.
        int postBox = 22;
        View row = types.getView(postBox, null, list);
        assertEquals("Post box", ((TextView) row.findViewById(R.id.drawer_item_name)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.drawer_item_checkbox)).isChecked());

        list.performItemClick(row, postBox, types.getItemId(postBox));
        // A fresh row from getView shows the adapter's state after the click, so the checkbox
        // reads unchecked.
        assertFalse(((CheckBox) types.getView(postBox, null, list).findViewById(R.id.drawer_item_checkbox)).isChecked());
        // The filter takes effect only when the continue button closes the drawer; afterwards six
        // markers remain and 1004-22 is gone.
        act.findViewById(R.id.main_layout_drawer_button_continue).performClick();
        Host.frames(1000);

        List<String> boxes = boxMarkers(map);
        assertEquals(6, boxes.size());
        assertFalse(boxes.contains("1004-22"));
    }

    @Test
    public void aTappedMarkerOpensThePanelWithTheBoxDetails() throws Exception {
        showBoxes(act, map);
        tap(map, CIGARETTES, 10);
        // A tap 10 px above the marker's point opens the panel collapsed; detail_progressbar
        // turning GONE marks the details as loaded.
        assertEquals(PanelState.COLLAPSED, act.slidingPanel.mLayout.getPanelState());
        assertTrue(Host.await(() -> act.findViewById(R.id.detail_progressbar).getVisibility() == View.GONE));

        assertEquals("Rathausstraße 5, 10178 Berlin", text(act.findViewById(R.id.detail_address)));
        View header = act.findViewById(R.id.detail_header_detailed);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Cigarettes", text(header.findViewById(R.id.detail_header_name)));
        assertEquals("Tabak Automaten GmbH", text(header.findViewById(R.id.detail_header_operator)));

        ViewGroup features = act.findViewById(R.id.ll_features_tagvalue);
        List<String> rows = new ArrayList<String>();
        // A row with a slider_checkbox is recorded as "name=checked", any other row as
        // "key:value"; the expected list also fixes their order.
        for (int i = 0; i < features.getChildCount(); i++) {
            View r = features.getChildAt(i);
            CheckBox box = r.findViewById(R.id.slider_checkbox);
            rows.add(box != null ? text(r.findViewById(R.id.detail_features_name)) + "=" + box.isChecked()
                    : text(r.findViewById(R.id.key)) + ":" + text(r.findViewById(R.id.value)));
        }
        assertEquals(List.of("Coins=true", "Bank notes=false", "Covered=true", "Operator:Tabak Automaten GmbH", "Access:Customers only", "Opening hours:24/7"), rows);
        ViewGroup tags = act.findViewById(R.id.ll_osmdata_tagvalue);
        // The box has 13 OSM tag rows; row 1 holds vending=cigarettes.
        assertEquals(13, tags.getChildCount());
        assertEquals("vending", text(tags.getChildAt(1).findViewById(R.id.key)));
        assertEquals("cigarettes", text(tags.getChildAt(1).findViewById(R.id.value)));
    }

    @Test
    public void thePanelNavigatesAndGoesAwayWithBackOrATapOnTheMap() throws Exception {
        showBoxes(act, map);
        tap(map, CIGARETTES, 10);
        act.findViewById(R.id.detail_navigation).performClick();
        Intent navigation = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("google.navigation:q=52.5203,13.4071", navigation.getDataString());

        // Back lowers the panel one state at a time: expanded to collapsed, then collapsed to
        // hidden.
        act.slidingPanel.expand();
        Host.frames(500);
        act.onBackPressed();
        Host.frames(500);
        assertEquals(PanelState.COLLAPSED, act.slidingPanel.mLayout.getPanelState());
        act.onBackPressed();
        Host.frames(500);
        assertEquals(PanelState.HIDDEN, act.slidingPanel.mLayout.getPanelState());

        // A tap on the marker reopens the panel collapsed; a tap 60 px below the marker hides it.
        tap(map, CIGARETTES, 10);
        assertEquals(PanelState.COLLAPSED, act.slidingPanel.mLayout.getPanelState());
        tap(map, CIGARETTES, -60);
        assertEquals(PanelState.HIDDEN, act.slidingPanel.mLayout.getPanelState());
    }

    @Test
    public void aBoxTheServiceDoesNotKnowOrAnErrorPageEndsInTheErrorToast() throws Exception {
        // The service doesn't know box 999-1, which ends in a toast starting "Fehler 408" while
        // the progress bar stays visible.
        Box unknown = new Box("999-1", 52.52, 13.41, 1, new Typ(1, null), new Extradata());
        act.slidingPanel.setBox(unknown, unknown.getTyp(), R.string.typ_1);
        assertTrue(Host.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Fehler 408")));
        assertEquals(View.VISIBLE, act.findViewById(R.id.detail_progressbar).getVisibility());

        // A service that answers with an error page instead of JSON.
        HttpsServer failing = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The server is bound to loopback on port 0, so the system picks a free port, which is
        // read back with getAddress().getPort(); its key comes from /service.p12.
        failing.setHttpsConfigurator(new HttpsConfigurator(
                ReplacementServer.ssl(Host.class.getResourceAsStream("/service.p12"), "changeit".toCharArray())));
        // Every path answers status 200 with an HTML page, so the failure has to come from the
        // body, not from the status.
        failing.createContext("/", exchange -> {
            byte[] page = "<html><body>Internal error</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failing.start();
        // base_path is static, so it is read and set with a null target; only the port in the
        // address changes, and finally restores the old value for later tests.
        Field basePath = NetzwerkAsync.class.getDeclaredField("base_path");
        basePath.setAccessible(true);
        Object service = basePath.get(null);
        basePath.set(null, "https://api.vending-service.example:" + failing.getAddress().getPort() + "/");
        try {
            // The count taken before setBox lets the wait tell a new toast from the first half's
            // toast, which has the same "Fehler 408" text.
            int toasts = ShadowToast.shownToastCount();
            Box known = new Box("1001-1", 52.5203, 13.4071, 1, new Typ(1, null), new Extradata());
            act.slidingPanel.setBox(known, known.getTyp(), R.string.typ_1);
            assertTrue(Host.await(() -> ShadowToast.shownToastCount() > toasts));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fehler 408"));
        } finally {
            basePath.set(null, service);
            failing.stop(0);
        }
    }

    /**
     * Casts to TextView, so passing any other view fails with ClassCastException.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
