// Stand-in for osmdroid's bonus pack (not served by any registry here): hands single taps and long
// presses on the map to its receiver, as the GeoPoints that were touched.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

    private final MapEventsReceiver receiver;

    public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
        super(context);
        this.receiver = receiver;
    }

    private static GeoPoint touched(MotionEvent event, MapView mapView) {
        return (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return receiver.singleTapConfirmedHelper(touched(event, mapView));
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        return receiver.longPressHelper(touched(event, mapView));
    }
}
