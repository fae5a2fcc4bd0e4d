package com.valreria.venttools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android starts it (the manifest's launcher activity, the
 * bundled database loaded, network reported down) and writes a PNG of its window. With
 * -Dtool=APP_ID it first taps that tool's item on the home list. Not a test: run it as
 * mvn -q test -Dtest=RunApp [-Dtool=3]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class RunApp {

    /**
     * Maps each -Dtool value to its home list item. There is no 9, so -Dtool=9 or any other
     * unknown value opens nothing and the home screen is drawn.
     */
    private static final int[][] TOOL_ITEMS = {{1, R.id.tool_offset_bends}, {2, R.id.tool_offset_t},
            {3, R.id.tool_duct_calculator}, {4, R.id.tool_insulation}, {5, R.id.tool_roof_angle}, {6, R.id.tool_info},
            {7, R.id.tool_settings}, {8, R.id.tool_air_capacity}, {10, R.id.tool_k_value}};

    @Test
    public void run() throws Exception {
        Activity shown = AppTestSupport.startApp().get();
        // The empty default matches no item; the home screen is then written as screen.png.
        String tool = System.getProperty("tool", "");
        for (int[] item : TOOL_ITEMS) {
            if (tool.equals(String.valueOf(item[0]))) {
                AppTestSupport.openTool((ActivityMain) shown, item[1]);
                // Robolectric does not launch a started activity. A tool that opens its own
                // activity is therefore built from the intent, and that activity is drawn instead.
                Intent started = shadowOf(shown).getNextStartedActivity();
                if (started != null) {
                    shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                }
            }
        }
        // Runs pending layout and posted work so the window has its size and content before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View window = shown.getWindow().getDecorView();
        // The size comes from the w411dp-h891dp qualifiers. Native graphics mode makes the canvas
        // actually paint.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory, so under the build's target folder.
        File png = new File("target", tool.isEmpty() ? "screen.png" : "screen-" + tool + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
