// Stand-in for osmdroid's bonus pack (not served by any registry here): a marker that draws its
// icon at its position, placed by its anchor, and hands a tap on the icon to its click listener.
// It has no info window.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker, MapView mapView);
    }

    private String title;
    private String snippet;
    private GeoPoint position;
    private Drawable icon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private OnMarkerClickListener listener;

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.listener = listener;
    }

    /** This marker shows no info window; callers pass null. */
    public void setInfoWindow(Object infoWindow) {
    }

    /** The point of the icon, in fractions of its width and height, that sits on the position. */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** Where the icon stands on the map view, in the pixels that drawing and taps use. */
    private Rect iconBounds(MapView mapView) {
        Point p = mapView.getProjection().toPixels(position, null);
        int left = p.x - Math.round(anchorU * icon.getIntrinsicWidth());
        int top = p.y - Math.round(anchorV * icon.getIntrinsicHeight());
        return new Rect(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || icon == null || position == null) return;
        icon.setBounds(iconBounds(mapView));
        icon.draw(canvas);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        if (icon == null || position == null || listener == null) return false;
        if (!iconBounds(mapView).contains((int) event.getX(), (int) event.getY())) return false;
        return listener.onMarkerClick(this, mapView);
    }
}
