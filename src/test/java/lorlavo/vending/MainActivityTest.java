package lorlavo.vending;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorlavo.vending.map.OSMMapFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerOpenPanelHiddenAndOsmMap() throws Exception {
        MainActivity act = Host.startApp().get();
        assertTrue(((DrawerLayout) act.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN,
                ((SlidingUpPanelLayout) act.findViewById(R.id.sliding_layout)).getPanelState());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Fall back to Openstreetmap"));
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OSMMapFragment);
    }
}
