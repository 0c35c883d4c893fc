// Stand-in for osmdroid's bonus pack (not served by any registry here): a group of overlays that
// is drawn, and passes taps on, as one.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.Overlay;

public class FolderOverlay extends Overlay {

    private final DefaultOverlayManager overlays = new DefaultOverlayManager(null);

    public FolderOverlay(Context context) {
        super(context);
    }

    public boolean add(Overlay overlay) {
        return overlays.add(overlay);
    }

    public java.util.List<Overlay> getItems() {
        return overlays;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The manager draws the shadow and the normal pass of each overlay itself.
        if (!shadow) overlays.onDraw(canvas, mapView);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return overlays.onSingleTapConfirmed(event, mapView);
    }
}
