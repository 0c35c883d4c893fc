// Stand-in for osmdroid's bonus pack (not served by any registry here): what a MapEventsOverlay
// hands its taps to.
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {
    boolean singleTapConfirmedHelper(GeoPoint p);

    boolean longPressHelper(GeoPoint p);
}
