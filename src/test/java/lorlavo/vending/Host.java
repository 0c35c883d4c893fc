package lorlavo.vending;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import lorlavo.server.ReplacementServer;
import lorlavo.vending.services.ServiceLokalisierung;

/**
 * Runs the app as its user's phone would: the services it talks to up (the replacement server),
 * location access granted, the location service bound, the window drawn frame by frame.
 */
public final class Host {

    private static Activity shown;

    private Host() {
    }

    /** Starts the replacement server once per JVM (test classes may run in several sandboxes). */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("lorlavo.server") != null) return;
        ReplacementServer server = new ReplacementServer(Host.class.getResourceAsStream("/boxes.osm"));
        server.start(443, Host.class.getResourceAsStream("/service.p12"), "changeit".toCharArray());
        System.setProperty("lorlavo.server", "started");
    }

    public static ActivityController<MainActivity> startApp() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The system's part, which Robolectric leaves out: the location service is created, and
        // bound when the started activity asks for it.
        ServiceController<ServiceLokalisierung> service = Robolectric.buildService(ServiceLokalisierung.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceLokalisierung.class),
                service.get().new LokalisierungsBinder());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        service.bind();
        controller.postCreate(null).resume().visible();
        shown = controller.get();
        frames(100);
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper while the window draws, so animations end. */
    public static void frames(int millis) {
        View window = shown.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(canvas);
        }
    }

    /** Lets background work (web requests) finish until the condition holds, for 10 s at most. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            idle();
        }
        return true;
    }
}
