/*
 * Starts the app through Host, prints the latest toast and every drawer row, then draws the window
 * into a bitmap and writes it as a PNG. Rows with a check box are box types and print as [x] or [
 * ] with their name. Any other row is the footer, whose three category views print the text of
 * their first child.
 */
package lorlavo.vending;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): the app under Robolectric, its host here. Prints what it shows and
 * writes a screenshot of its window to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity act = Host.startApp().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        ListView drawer = act.findViewById(R.id.left_drawer);
        ListAdapter entries = drawer.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            View entry = entries.getView(i, null, drawer);
            CheckBox checked = entry.findViewById(R.id.drawer_item_checkbox);
            if (checked != null) {
                System.out.println("Drawer: [" + (checked.isChecked() ? "x" : " ") + "] "
                        + ((TextView) entry.findViewById(R.id.drawer_item_name)).getText());
            } else {
                for (int id : new int[] {R.id.drawer_footer_category1, R.id.drawer_footer_category2, R.id.drawer_footer_category3}) {
                    System.out.println("Drawer: " + ((TextView) ((android.view.ViewGroup) entry.findViewById(id)).getChildAt(0)).getText());
                }
            }
        }
        View window = act.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target directory must already exist, or the stream cannot be opened; PNG is
        // lossless, so the quality argument has no effect.
        try (FileOutputStream png = new FileOutputStream("target/app-start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/app-start.png");
    }
}
