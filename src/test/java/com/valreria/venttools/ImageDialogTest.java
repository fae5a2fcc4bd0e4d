/*
 * Opens the insulation tool, taps its sketch, and builds the image viewer activity from the intent
 * that the tap started. It then drags on the image and reads the image matrix to check that the
 * drag moved the sketch without scaling it.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tool's sketch opens ActivityImageDialog, which shows it and moves it with a drag. */
@RunWith(RobolectricTestRunner.class)
public class ImageDialogTest {

    @Test
    public void insulationSketchOpensInTheViewerAndADragMovesIt() throws Exception {
        ActivityMain main = AppTestSupport.startApp().get();
        AppTestSupport.openTool(main, R.id.tool_insulation);

        main.findViewById(R.id.insulation_image).performClick();
        // Robolectric only records the started intent, so the dialog is built from it by hand
        // below.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityImageDialog.class.getName(), started.getComponent().getClassName());
        ActivityImageDialog dialog = Robolectric.buildActivity(ActivityImageDialog.class, started).setup().get();
        ImageView image = (ImageView) dialog.findViewById(R.id.imagedialog_image);
        assertEquals(R.drawable.sketch_isolcirc_600, shadowOf(image.getDrawable()).getCreatedFromResId());

        // One pointer goes down at (100, 100) and moves 10 ms later to (130, 90), a shift of +30
        // and -10 that the matrix must show as translation while the scale stays 1.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130f, 90f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(-10f, values[Matrix.MTRANS_Y], 0.001f);
        assertEquals(1f, values[Matrix.MSCALE_X], 0.001f);
    }
}
