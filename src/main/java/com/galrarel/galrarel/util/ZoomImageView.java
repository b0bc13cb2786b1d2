package com.galrarel.galrarel.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with two fingers, between its fitted size and MAX_SCALE
 * times that, around the point between the fingers.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix baseMatrix = new Matrix();
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
            float factor = newScale / scale;
            scale = newScale;

            // The first zoom starts from the matrix that the layout's scale type drew with, and
            // zooming all the way out returns to it.
            if (getScaleType() != ScaleType.MATRIX) {
                baseMatrix.set(getImageMatrix());
                matrix.set(baseMatrix);
                setScaleType(ScaleType.MATRIX);
            }
            if (scale == 1f) {
                matrix.set(baseMatrix);
            } else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }
            setImageMatrix(matrix);
            return true;
        }
    }
}
