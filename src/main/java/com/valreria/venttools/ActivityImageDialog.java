package com.valreria.venttools;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valreria.venttools.Misc.FlurryHelper;

/**
 * Full-screen image viewer that lets the user drag with one finger and pinch-zoom with two, by
 * rewriting the ImageView's matrix on each touch event.
 */
public class ActivityImageDialog extends Activity implements View.OnTouchListener{

    private final String TAG = "ActivityImageDialog";

    private int mImageResource;
    private ImageView mImageView;

    // These matrices will be used to move and zoom image
    private Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts; every move rebuilds from it so offsets and
     * scale apply to the gesture start, not to the last frame.
     */
    private Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    float oldDist = 1f;

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.flurryOnStartSession();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.flurryOnEndSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);

        // Without extras mImageResource stays at its default 0, which still passes the -1 check in
        // _init.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mImageResource = extras.getInt("ImageResource");
            Log.d(TAG, "ImageResource: " + mImageResource);
        }

        _init();
    }

    private void _init() {

        // The listener is attached only once, even if _init runs again.
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.imagedialog_image);
            mImageView.setOnTouchListener(this);
        }

        // set image from resource
        if (mImageResource != -1) {
            mImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), mImageResource));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImageView view = (ImageView) v;
        // Switching to MATRIX is what makes setImageMatrix take effect; any other scale type
        // ignores the matrix.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                savedMatrix.set(matrix);

                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                break;

            case MotionEvent.ACTION_UP: // first finger lifted
            // Lifting either finger ends the gesture, so a pinch does not fall back into a drag
            // with the remaining finger.
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down

                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // Fingers closer than 5 px give an unstable ratio, so zoom is not entered and the
                // mode stays as it was.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { //movement of first finger

                    matrix.set(savedMatrix);
                    if (view.getLeft() >= -392) {
                        // Total offset from the touch-down point, e.g. down at (100,100) and now
                        // at (130,90) gives a shift of (30,-10) on top of savedMatrix.
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                    }
                }
                else if (mode == ZOOM) { // pinch zooming

                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    // Same 5 px floor as on pointer-down; closer fingers leave the previous
                    // frame's matrix unchanged.
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        scale = newDist / oldDist; // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                        // Scaling around the pinch midpoint keeps the spot between the fingers
                        // fixed; spacing 100 growing to 150 scales by 1.5.
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        view.setImageMatrix(matrix); // display the transformation on screen

        // Returning true keeps this view receiving the rest of the gesture's events.
        return true; // indicate event was handled
    }


    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Uses only pointers 0 and 1; the event must hold at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
