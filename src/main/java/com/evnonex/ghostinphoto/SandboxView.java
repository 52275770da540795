/*
 * Shows one movable bitmap: every draw maps it through a single Matrix, and touch gestures change
 * only that matrix. onSizeChanged centres the bitmap once. onTouchEvent turns each event into a
 * reference through remember: one finger's point, or the midpoint, distance and angle of two
 * fingers. Each move applies the change from the previous reference to the new one as a translate,
 * a scale and a rotate. updateimage swaps the bitmap without touching the matrix, and
 * checkAdVisibility switches all touch handling off or on.
 */
package com.evnonex.ghostinphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One ghost over the photo. It fills the ghost frame and draws its bitmap through its own matrix:
 * one finger moves it, two fingers scale, turn and move it.
 */
public class SandboxView extends View {
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels. Gesture steps are post-concatenated, so each one acts on
     * the picture where it already is.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean placed = false;
    private boolean adVisible = false;
    // The reference point (one finger, or the midpoint of two) and, for two fingers, their
    // distance and angle. A distance of 0 means one finger.
    private float refX, refY, refDistance, refAngle;

    /**
     * A placeholder with no ghost: it draws nothing and takes no touch.
     */
    public SandboxView(Context context) {
        super(context);
    }

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /**
     * Swaps the drawn bitmap (the same ghost at another opacity), keeping place, size and angle.
     */
    public void updateimage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * While an ad is shown over the editor, touches are not handled.
     */
    public void checkAdVisibility(boolean adVisible) {
        this.adVisible = adVisible;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ghost starts at its own size in the middle of the view.
        if (bitmap != null && !placed) {
            // Example: a 200x100 bitmap in a 320x320 view gets the offset (60, 110). Dividing by
            // 2f keeps the half pixel of an odd difference.
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || adVisible) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch off this ghost is left to the views below, such as an earlier ghost.
                if (!isOnGhost(event.getX(), event.getY())) {
                    return false;
                }
                remember(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The new finger turns the reference into a midpoint. Without taking it again
                // here, the next move would treat the jump from one point to the midpoint as a
                // drag.
                remember(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The fingers left go on from where they are, without a jump.
                remember(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                float oldX = refX, oldY = refY, oldDistance = refDistance, oldAngle = refAngle;
                remember(event, -1);
                // The translation brings the old reference onto the new one. Scaling and turning
                // about the new reference then keep the point under the fingers fixed.
                matrix.postTranslate(refX - oldX, refY - oldY);
                // Both states must be two-finger ones, which also keeps a zero distance out of the
                // division.
                if (oldDistance > 0 && refDistance > 0) {
                    matrix.postScale(refDistance / oldDistance, refDistance / oldDistance, refX, refY);
                    // A wrap of atan2 still turns correctly: going from 170° to -170° gives -340°,
                    // the same turn as +20°.
                    matrix.postRotate(refAngle - oldAngle, refX, refY);
                }
                invalidate();
                break;
        }
        return true;
    }

    private boolean isOnGhost(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Undoes the matrix to get the touch in bitmap pixels and tests it against the bitmap's
        // whole rectangle, so transparent corners of the ghost still count as a hit.
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }

    /**
     * Takes the reference from the first two pointers of the event, leaving out the one at index
     * skip (a pointer being lifted).
     */
    private void remember(MotionEvent event, int skip) {
        int first = -1, second = -1;
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == skip) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        if (second < 0) {
            refX = event.getX(first);
            refY = event.getY(first);
            refDistance = 0;
            return;
        }
        float dx = event.getX(second) - event.getX(first);
        float dy = event.getY(second) - event.getY(first);
        refX = (event.getX(first) + event.getX(second)) / 2;
        refY = (event.getY(first) + event.getY(second)) / 2;
        refDistance = (float) Math.hypot(dx, dy);
        refAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
