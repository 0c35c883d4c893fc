/*
 * Robolectric tests of MainActivity's start state and of the drawer footer's three entries. The
 * first test checks the freshly started activity: the drawer is open, the sliding panel is hidden,
 * a toast reports the OpenStreetMap fallback, and the ad sits in the advert container. The helpers
 * open and leave work as a pair. open clicks a footer entry and expects the drawer to close. leave
 * clicks the screen's menu icon and expects the drawer open again with the OSM map back in
 * content_frame. Because of this, each screen must be left before the next one is opened.
 */
package lorlavo.vending;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import lorlavo.vending.fragment.about.AboutFragment;
import lorlavo.vending.fragment.addbox.AddBoxFragment;
import lorlavo.vending.map.OSMMapFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerOpenPanelHiddenAndOsmMap() throws Exception {
        MainActivity act = Host.startApp().get();
        assertTrue(((DrawerLayout) act.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN,
                ((SlidingUpPanelLayout) act.findViewById(R.id.sliding_layout)).getPanelState());
        // The toast and the next check together show that the start fell back to the OpenStreetMap
        // fragment in content_frame.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Fall back to Openstreetmap"));
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OSMMapFragment);
        // The AdView is expected as the first child of the advert container.
        assertTrue(((ViewGroup) act.findViewById(R.id.advert)).getChildAt(0) instanceof AdView);
    }

    /**
     * Reads whichever fragment currently fills content_frame, where the map normally sits; open
     * and leave compare it with the expected screen type.
     */
    static Fragment shownOverTheMap(MainActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static boolean drawerOpen(MainActivity act) {
        return ((DrawerLayout) act.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /** Opens a screen from the drawer's footer: the drawer closes. */
    static Fragment open(MainActivity act, View footer, int entry) {
        footer.findViewById(entry).performClick();
        // Host.frames(500) gives the drawer close and the fragment change time to finish before
        // the checks.
        Host.frames(500);
        assertFalse(drawerOpen(act));
        return shownOverTheMap(act);
    }

    /** The screen's menu icon goes back to the map, with the drawer open. */
    static void leave(MainActivity act, Fragment screen) {
        // Both the About and the AddBox screen carry a view with the id addbox_menu, so one helper
        // serves both.
        screen.getView().findViewById(R.id.addbox_menu).performClick();
        Host.frames(500);
        assertTrue(drawerOpen(act));
        assertTrue(shownOverTheMap(act) instanceof OSMMapFragment);
    }

    @Test
    public void theDrawerFooterOpensTheScreensAndFacebook() throws Exception {
        MainActivity act = Host.startApp().get();
        ListView list = act.findViewById(R.id.left_drawer);
        // The footer is the adapter's last view, hence getCount() - 1; it holds the three category
        // views clicked below.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);

        // The drawer is open here, from the start or from the previous leave, so open's check that
        // it closes is meaningful.
        Fragment about = open(act, footer, R.id.drawer_footer_category2);
        assertTrue(about instanceof AboutFragment);
        leave(act, about);
        Fragment howTo = open(act, footer, R.id.drawer_footer_category1);
        assertTrue(howTo instanceof AddBoxFragment);
        // The how-to page is read from the WebView shadow's last loadDataWithBaseURL call: HTML
        // text that mentions the OSM tag amenity=vending_machine.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) howTo.getView().findViewById(R.id.addbox_howto))
                .getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data.contains("amenity=vending_machine"));
        leave(act, howTo);

        // With no Facebook package installed, the click starts an ACTION_VIEW intent for the https
        // profile address.
        footer.findViewById(R.id.drawer_footer_category3).performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/YOUR_FACEBOOK_ID", web.getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(act.getPackageManager()).installPackage(facebook);
        footer.findViewById(R.id.drawer_footer_category3).performClick();
        assertEquals("fb://profile/YOUR_FACEBOOK_ID", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
