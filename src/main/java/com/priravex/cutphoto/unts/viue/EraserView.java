/*
 * Displays a bitmap fitted inside the view with a margin, lets the user pan it with one finger and
 * pinch-zoom it with two, and draws a brush cursor whose position and radius can be mapped into
 * bitmap pixel coordinates. updateImageFit computes the fitted size once both a bitmap and a view
 * size exist. onDraw and the toImage conversions share one placement: centred on the view, shifted
 * by offsetX/offsetY and multiplied by scale. setMode decides cursor visibility, marker overlay
 * and cursor colour. Touch events are forwarded through dispatchTouch, and on release the view
 * animates scale and offsets back into range via EraserAnimatorListener.
 */
package com.priravex.cutphoto.unts.viue;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priravex.cutphoto.unts.listener.EraserAnimatorListener;

public class EraserView extends View {
    /**
     * Bundle keys used by saveState and onRestoreInstanceState; the first one holds View's own
     * state nested inside the bundle.
     */
    static final String KEY_OF_SAVED_INSTANCE_STATE = "KEY_OF_SAVED_INSTANCE_STATE";
    static final String KEY_OF_SAVED_OFFSET_X = "KEY_OF_SAVED_OFFSET_X";
    static final String KEY_OF_SAVED_OFFSET_Y = "KEY_OF_SAVED_OFFSET_Y";
    static final String KEY_OF_SAVED_SCALE = "KEY_OF_SAVED_SCALE";
    private static double defaultMarginDip = 20.0d;
    /**
     * View size minus the margin on both sides, recomputed by updateImageFit.
     */
    private double availableHeight;
    private double availableWidth;
    private Bitmap bitmap;
    /**
     * Pixel size of the current bitmap, cached by updateImageFit and used as the image side of
     * every coordinate conversion.
     */
    private double bitmapHeight;
    private Paint bitmapPaint;
    private double bitmapWidth;
    /**
     * Distance in dip by which the drawn brush sits above the touch point; the brush centre is
     * cursorY minus this times scaledDensity.
     */
    private double cursorOffsetDip = 0.0d;
    private double cursorRadiusDip = 30.0d;
    private Paint cursorPaint;
    private boolean cursorVisible = false;
    /**
     * Reused on every frame as the destination rectangle for all bitmap layers, so the original,
     * main and marker layers line up.
     */
    private Rect displayRect;
    /**
     * Size of the image at scale 1 after fitting it into the available area with its aspect ratio
     * kept.
     */
    private double fittedHeight;
    private double fittedWidth;
    private boolean filterBitmap = true;
    final double maxCursorRadius = 35.0d;
    private Bitmap markerBitmap = null;
    private Bitmap originalBitmap = null;
    private Paint originalPaint = null;
    private Paint markerBitmapPaint = null;
    private Paint markerPaint;
    private boolean showMarker = false;
    private boolean showOriginal = false;
    final double minCursorRadius = 5.0d;
    /**
     * Zoom factor relative to the fitted size; pinching caps it at 10, and release raises it back
     * to at least 0.8.
     */
    private double scale = 1.0d;
    private double cursorY;
    /**
     * Touch point of the cursor in view pixels; onSizeChanged centres it.
     */
    private double cursorX;
    /**
     * Shift, in view pixels, of the image centre from the view centre.
     */
    private double offsetX = 0.0d;
    private double offsetY = 0.0d;
    private double marginDip = defaultMarginDip;
    /**
     * Pointer count of the previous touch event; a one-finger move pans only when this was also 1,
     * so the image does not jump when a pinch turns into a drag.
     */
    int lastPointerCount;
    private int mode = 0;
    double touchX;
    double touchY;
    /**
     * Read in the constructor and used to turn every dip value into pixels.
     */
    private double scaledDensity = 0.0d;
    private double viewWidth = 0.0d;
    private double viewHeight = 0.0d;
    /**
     * Finger spacing at the last event, or 0 when no pinch is in progress; pinchCenterX/Y hold the
     * fingers' midpoint.
     */
    double pinchSpacing;
    float pinchCenterX;
    float pinchCenterY;

    // Converts a view x coordinate into a pixel x coordinate of the bitmap
    private double toImageX(double x) {
        // The image's left edge lies at viewWidth/2 + offsetX - fittedWidth*scale/2; the distance
        // from that edge is divided by the displayed width and multiplied by the pixel width.
        // Example: view 1000, fittedWidth 800, scale 1, offset 0 and bitmap 400 px give a left
        // edge at 100, so x 500 maps to (500-100)*400/800 = 200. The result is not clamped, and it
        // is 0 when there is no bitmap.
        return bitmap != null ? (x - ((viewWidth / 2.0d) + offsetX - ((fittedWidth * scale) / 2.0d))) * bitmapWidth / (fittedWidth * scale) : 0.0d;
    }

    // Converts a view y coordinate into a pixel y coordinate of the bitmap
    private double toImageY(double y) {
        // Same mapping as toImageX, on the vertical axis.
        return bitmap != null ? (y - ((viewHeight / 2.0d) + offsetY - ((fittedHeight * scale) / 2.0d))) * bitmapHeight / (fittedHeight * scale) : 0.0d;
    }

    private void updateImageFit() {
        // Does nothing until both a bitmap and a non-zero view size exist, which is why both
        // setBitmap and onSizeChanged call it.
        if (bitmap != null && viewWidth > 0.0d && viewHeight > 0.0d) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // The margin is counted on both sides and converted from dip with scaledDensity.
            availableWidth = viewWidth - (((marginDip * scaledDensity) * 2.0d));
            availableHeight = viewHeight - (((marginDip * scaledDensity) * 2.0d));
            // Compares aspect ratios: a relatively wider bitmap fills the available width and gets
            // a proportional height; otherwise it fills the height. Example: a 400x200 bitmap in
            // an 800x600 area has ratio 2 > 1.33, so it fits as 800x400.
            if ((bitmapWidth / bitmapHeight) > (availableWidth / availableHeight)) {
                fittedWidth = availableWidth;
                fittedHeight = (availableWidth * bitmapHeight) / bitmapWidth;
                return;
            }
            fittedWidth = (availableHeight * bitmapWidth) / bitmapHeight;
            fittedHeight = availableHeight;
        }
    }

    public double getCursorPointXOnImage() {
        return toImageX(cursorX);
    }

    public double getCursorPointYOnImage() {
        // Uses the brush centre, which is drawn cursorOffsetDip above the touch point.
        return toImageY(cursorY - (cursorOffsetDip * scaledDensity));
    }

    public double getCursorRadiusOnImage() {
        // Converts the on-screen radius into bitmap pixels using the horizontal ratio; the same
        // ratio holds vertically because the fit keeps the aspect ratio. Example: 30 dip at
        // density 2 is 60 px, and a 400 px bitmap shown 800 px wide at scale 1 turns that into 30
        // image pixels.
        return (cursorRadiusDip * scaledDensity) * (bitmapWidth / (fittedWidth * scale));
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double newscale) {
        scale = newscale;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double newOffsetX) {
        offsetX = newOffsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double newOffsetY) {
        offsetY = newOffsetY;
    }

    public Rect getVisibleRectOnImage() {
        Rect rect = null;
        if (bitmap == null) {
            return rect;
        }
        // Returns null when the bitmap lies wholly outside the view. Otherwise the view's corners
        // are mapped into image pixels, rounded outward and clamped to the bitmap bounds.
        if (!(toImageX(0.0d) >= ((double) bitmap.getWidth())) && !(toImageX((double) getWidth()) <= 0.0d) && !(toImageY(0.0d) >= ((double) bitmap.getHeight())) && !(toImageY((double) getHeight()) <= 0.0d)) {
            return new Rect((int) Math.max(0.0d, Math.floor(toImageX(0.0d))), (int) Math.max(0.0d, Math.floor(toImageY(0.0d))), (int) Math.min((double) bitmap.getWidth(), Math.ceil(toImageX((double) getWidth()))), (int) Math.min((double) bitmap.getHeight(), Math.ceil(toImageY((double) getHeight()))));
        }
        return rect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Refits only when the new bitmap's size differs from the current one, so replacing it
        // with an edited bitmap of the same size keeps zoom and placement. Once a bitmap is set,
        // the argument's size is read, so it must be non-null.
        if (this.bitmap == null || this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
            this.bitmap = bitmap;
            updateImageFit();
        } else {
            this.bitmap = bitmap;
        }
    }

    /**
     * Sets this instance's margin, not the static default, and refits at once.
     */
    public void setDefaultMarginDip(double defaultMarginDip) {
        this.marginDip = defaultMarginDip;
        updateImageFit();
    }

    public void setMarkerBitmap(Bitmap bitmap) {
        // The overlay is accepted only when it matches the main bitmap's size, so it must be set
        // after setBitmap; otherwise it is cleared. It is drawn at alpha 127.
        if (this.bitmap == null || bitmap == null || this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
            markerBitmap = null;
            markerBitmapPaint = null;
        } else {
            markerBitmap = bitmap;
            markerBitmapPaint = new Paint();
            markerBitmapPaint.setAntiAlias(true);
            markerBitmapPaint.setFilterBitmap(filterBitmap);
            markerBitmapPaint.setAlpha(127);
        }
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        // Follows the same size rule as setMarkerBitmap, and a rejected original also switches
        // showOriginal off. An accepted original is drawn at alpha 100 beneath the main bitmap.
        if (this.bitmap == null || bitmap == null || this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
            originalBitmap = null;
            showOriginal = false;
            originalPaint = null;
        } else {
            originalBitmap = bitmap;
            originalPaint = new Paint();
            originalPaint.setAntiAlias(true);
            originalPaint.setFilterBitmap(filterBitmap);
            originalPaint.setAlpha(100);
        }
    }

    public final void setShowOriginal(boolean show) {
        // Showing the original stays off while no original bitmap is set.
        showOriginal = originalBitmap != null && show;
    }

    @NonNull
    private Parcelable saveState(@NonNull Parcelable superState) {
        // The cast means only a Bundle may be passed. Scale and offsets are written beside View's
        // own state, which is nested under its key.
        Bundle bundle = (Bundle) superState;
        bundle.putDouble(KEY_OF_SAVED_SCALE, getScale());
        bundle.putDouble(KEY_OF_SAVED_OFFSET_X, getOffsetX());
        bundle.putDouble(KEY_OF_SAVED_OFFSET_Y, getOffsetY());
        bundle.putParcelable(KEY_OF_SAVED_INSTANCE_STATE, super.onSaveInstanceState());
        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Non-Bundle states go to View unchanged; a bundle is unwrapped so that View receives the
        // nested state it saved.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setScale(bundle.getDouble(KEY_OF_SAVED_SCALE));
            setOffsetX(bundle.getDouble(KEY_OF_SAVED_OFFSET_X));
            setOffsetY(bundle.getDouble(KEY_OF_SAVED_OFFSET_Y));
            state = bundle.getParcelable(KEY_OF_SAVED_INSTANCE_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return saveState(new Bundle());
    }

    /**
     * Must run before drawing or setMode, because updateMarkerColor and drawCursor use
     * markerPaint.
     */
    private void initPaints() {
        displayRect = new Rect();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(filterBitmap);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(Color.argb(150, 255, 255, 255));
        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
    }

    private void updateMarkerColor() {
        // Colours markerPaint at alpha 150 by mode. Modes 0, 4, 8 and any unlisted value hide the
        // cursor instead and keep the previous colour.
        switch (mode) {
            case 1:
            case 6:
                markerPaint.setColor(Color.argb(150, 255, 0, 0));
                return;
            case 2:
                markerPaint.setColor(Color.argb(150, 255, 0, 255));
                return;
            case 3:
                markerPaint.setColor(Color.argb(150, 0, 255, 255));
                return;
            case 5:
                markerPaint.setColor(Color.argb(150, 0, 0, 255));
                return;
            case 7:
                markerPaint.setColor(Color.argb(150, 0, 0, 0));
                return;
            default:
                cursorVisible = false;
                return;
        }
    }

    /**
     * Draws in view pixels, so the cursor keeps its screen size at every zoom level.
     */
    private void drawCursor(Canvas canvas) {
        float maxCircleSize;
        if (cursorVisible) {
            // Mode 1 draws a thick ring with a cross at a fixed 35 dip radius rather than the
            // brush radius.
            if (mode == 1) {
                markerPaint.setStyle(Paint.Style.STROKE);
                markerPaint.setStrokeWidth((float) (scaledDensity * 6.0d));
                float cx = (float) cursorX;
                float cy = (float) (cursorY - (cursorOffsetDip * scaledDensity));
                maxCircleSize = (float) (scaledDensity * 35.0d);
                float radius = maxCircleSize;
                canvas.drawCircle(cx, cy, radius, markerPaint);
                markerPaint.setStyle(Paint.Style.FILL);
                // Horizontal and vertical bars of the cross inside the circle
                canvas.drawRect((float) ((cx - radius) + (scaledDensity * 3.0d)), (float) (cy - (scaledDensity / 2.0d)), (float) ((cx + radius) - (scaledDensity * 3.0d)), (float) (cy + (scaledDensity / 2.0d)), markerPaint);
                canvas.drawRect((float) (cx - (scaledDensity / 2.0d)), (float) ((cy - radius) + (scaledDensity * 3.0d)), (float) (cx + (scaledDensity / 2.0d)), (float) ((cy + radius) - (scaledDensity * 3.0d)), markerPaint);
            } else {
                // Other modes draw a white ring one dip wider with the mode-coloured ring inside
                // it, so the outline shows on light and dark images.
                cursorPaint.setStyle(Paint.Style.STROKE);
                cursorPaint.setStrokeWidth((float) (scaledDensity * 1.0d));
                canvas.drawCircle((float) cursorX, (float) (cursorY - (cursorOffsetDip * scaledDensity)), (float) ((cursorRadiusDip + 1.0d) * scaledDensity), cursorPaint);
                markerPaint.setStyle(Paint.Style.STROKE);
                markerPaint.setStrokeWidth((float) (scaledDensity * 1.0d));
                canvas.drawCircle((float) cursorX, (float) (cursorY - (cursorOffsetDip * scaledDensity)), (float) (cursorRadiusDip * scaledDensity), markerPaint);
            }
            // When the brush is raised above the finger, a small dot also marks the actual touch
            // point.
            if (cursorOffsetDip > 0.0d) {
                cursorPaint.setStyle(Paint.Style.STROKE);
                cursorPaint.setStrokeWidth((float) (scaledDensity * 1.0d));
                canvas.drawCircle((float) cursorX, (float) cursorY, (float) (scaledDensity * 6.0d), cursorPaint);
                markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                markerPaint.setStrokeWidth((float) (scaledDensity * 1.0d));
                canvas.drawCircle((float) cursorX, (float) cursorY, (float) (scaledDensity * 5.0d), markerPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // Uses the same placement as toImageX/toImageY: the fitted size times scale, centred
            // on the view centre plus the offsets, with edges truncated to ints.
            displayRect.set((int) ((viewWidth / 2.0d) + offsetX - ((fittedWidth * scale) / 2.0d)), (int) ((viewHeight / 2.0d) + offsetY - ((fittedHeight * scale) / 2.0d)), (int) ((viewWidth / 2.0d) + offsetX + ((fittedWidth * scale) / 2.0d)), (int) ((viewHeight / 2.0d) + offsetY + ((fittedHeight * scale) / 2.0d)));
            // Draw order is the translucent original below, then the main bitmap, then the
            // translucent marker on top.
            if (showOriginal && originalBitmap != null) {
                canvas.drawBitmap(originalBitmap, null, displayRect, originalPaint);
            }
            canvas.drawBitmap(bitmap, null, displayRect, bitmapPaint);
            if (showMarker && markerBitmap != null) {
                canvas.drawBitmap(markerBitmap, null, displayRect, markerBitmapPaint);
            }
            drawCursor(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = (double) w;
        viewHeight = (double) h;
        // Places the touch point so that the drawn brush, which sits cursorOffsetDip above it,
        // starts at the view centre.
        cursorX = viewWidth / 2.0d;
        cursorY = (viewHeight / 2.0d) + (cursorOffsetDip * scaledDensity);
        updateImageFit();
        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public final void setCursorPosition(double x, double y) {
        // Takes the touch point in view pixels; no redraw is requested here.
        cursorX = x;
        cursorY = y;
    }

    public void setCursorRadiusDip(double cursorRadiusDip) {
        this.cursorRadiusDip = cursorRadiusDip;
    }

    public double getCursorRadiusDip() {
        return cursorRadiusDip;
    }

    public void setCursorOffsetDip(double cursorOffsetDip) {
        // Moves the touch point by the change in offset, so the drawn brush stays where it was.
        // Example: changing the offset from 0 to 50 dip at density 2 adds 100 px to cursorY.
        cursorY += (cursorOffsetDip - this.cursorOffsetDip) * scaledDensity;
        this.cursorOffsetDip = cursorOffsetDip;
    }

    public double getCursorOffsetDip() {
        return cursorOffsetDip;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Modes 0, 4 and 8 hide the cursor, and modes 5 to 8 show the marker overlay;
        // updateMarkerColor runs last and can hide the cursor for other modes without a colour.
        cursorVisible = !(mode == 0 || mode == 4 || mode == 8);
        showMarker = mode == 5 || mode == 6 || mode == 7 || mode == 8;
        updateMarkerColor();
    }

    // Handles dragging with one finger, pinch zoom with two, and snaps the image back on release
    private boolean handleTouch(MotionEvent event) {
        // Down and move return true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records where a drag starts, or the centre and spacing of a pinch when two pointers
            // are present, and remembers the pointer count for the next move.
            int pointerCount = event.getPointerCount();
            if (pointerCount == 1) {
                pinchSpacing = 0.0d;
                touchX = (double) event.getX(0);
                touchY = (double) event.getY(0);
            } else {
                pinchCenterX = (event.getX(0) + event.getX(1)) / 2.0f;
                pinchCenterY = (event.getY(0) + event.getY(1)) / 2.0f;
                pinchSpacing = Math.sqrt(Math.pow((double) (event.getX(0) - event.getX(1)), 2.0d) + Math.pow((double) (event.getY(0) - event.getY(1)), 2.0d));
            }
            lastPointerCount = pointerCount;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentPinchCenterX;
            float currentPinchCenterY;
            double currentPinchSpacing;
            int pointerCount = event.getPointerCount();
            if (pointerCount == 1) {
                pinchSpacing = 0.0d;
                double currentX = (double) event.getX(0);
                double currentY = (double) event.getY(0);
                // Pans by the finger's movement since the last event. This is skipped when the
                // previous event had another pointer count, so stale touchX/touchY values are not
                // used.
                if (lastPointerCount == 1) {
                    setOffsetX(getOffsetX() + currentX - touchX);
                    setOffsetY(getOffsetY() + currentY - touchY);
                    invalidate();
                }
                touchX = currentX;
                touchY = currentY;
            } else {
                currentPinchCenterX = (event.getX(0) + event.getX(1)) / 2.0f;
                currentPinchCenterY = (event.getY(0) + event.getY(1)) / 2.0f;
                currentPinchSpacing = Math.sqrt(Math.pow((double) (event.getX(0) - event.getX(1)), 2.0d) + Math.pow((double) (event.getY(0) - event.getY(1)), 2.0d));
                // A pinch step needs a recorded start spacing, so the first two-finger move after
                // a drag only records spacing and centre.
                if (pinchSpacing > 0.0d && currentPinchSpacing > 0.0d) {
                    // The step's zoom factor is the ratio of finger spacings; for example, 200 px
                    // growing to 220 px gives 1.1. The factor is cut so that the total scale stays
                    // at most 10.
                    double newScale = (currentPinchSpacing / pinchSpacing) * 1.0d;
                    if (((double) getScale()) * newScale > 10.0d) {
                        newScale = 10.0d / ((double) getScale());
                    }
                    double translateY = ((double) pinchCenterY) - (((double) getHeight()) / 2.0d);
                    // The offset follows the moving pinch centre and is corrected so the image
                    // point under the fingers stays there: a point d pixels from the image centre
                    // moves by d*(newScale-1) when zoomed, and that amount is subtracted. Example:
                    // a centre 100 px right of the image centre with factor 1.1 takes 10 off
                    // offsetX.
                    setOffsetX((((double) getOffsetX()) + ((double) (currentPinchCenterX - pinchCenterX))) - ((((((double) pinchCenterX) - (((double) getWidth()) / 2.0d)) - ((double) getOffsetX())) * (newScale - 1.0d))));
                    setOffsetY((((double) getOffsetY()) + ((double) (currentPinchCenterY - pinchCenterY))) - ((newScale - 1.0d) * (translateY - ((double) getOffsetY()))));
                    setScale((float) (((double) getScale()) * newScale));
                    invalidate();
                }
                pinchCenterX = currentPinchCenterX;
                pinchCenterY = currentPinchCenterY;
                pinchSpacing = currentPinchSpacing;
            }
            lastPointerCount = pointerCount;
            return true;
        } else if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return false;
        } else {
            // Release or cancel ends any gesture, then pulls scale and offsets back into range.
            pinchSpacing = 0.0d;
            lastPointerCount = 0;
            if (bitmap != null) {
                double newScale = scale < 0.8d ? 0.8d : scale;
                double newOffsetX = offsetX;
                double newOffsetY = offsetY;
                // If the image's left edge has moved right of the view centre, the offset is set
                // so that this edge lies exactly on the centre, and the same is done for the right
                // edge passing to the left. Example: fittedWidth 800, scale 1 and offsetX 500 put
                // the left edge 100 px right of the centre, so offsetX becomes 400.
                if (((viewWidth / 2.0d) + offsetX) - ((fittedWidth * newScale) / 2.0d) > viewWidth / 2.0d) {
                    newOffsetX = (fittedWidth * newScale) / 2.0d;
                } else if (((viewWidth / 2.0d) + offsetX) + ((fittedWidth * newScale) / 2.0d) < viewWidth / 2.0d) {
                    newOffsetX = (-fittedWidth) * newScale / 2.0d;
                }
                if (((viewHeight / 2.0d) + offsetY) - ((fittedHeight * newScale) / 2.0d) > viewHeight / 2.0d) {
                    newOffsetY = (fittedHeight * newScale) / 2.0d;
                } else if (((viewHeight / 2.0d) + offsetY) + ((fittedHeight * newScale) / 2.0d) < viewHeight / 2.0d) {
                    newOffsetY = (-fittedHeight) * newScale / 2.0d;
                }
                if (newScale != scale || newOffsetX != offsetX || newOffsetY != offsetY) {
                    // Animates only when something changed, over 50 ms, with all three values
                    // moving together; EraserAnimatorListener writes each frame back to the view
                    // and redraws it.
                    ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scale", (float) scale, (float) newScale), PropertyValuesHolder.ofFloat("offsetX", (float) offsetX, (float) newOffsetX), PropertyValuesHolder.ofFloat("offsetY", (float) offsetY, (float) newOffsetY)});
                    animator.setDuration(50L);
                    animator.addUpdateListener(new EraserAnimatorListener(this));
                    animator.start();
                }
            }
            return false;
        }
    }

    /**
     * Public entry for forwarding touch events to handleTouch; it returns true for down and move
     * and false for all other actions.
     */
    public final boolean dispatchTouch(MotionEvent ev)
    {
        return handleTouch(ev);
    }

    public EraserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // All dip-based sizes are converted with this value, so they stay fixed for the life of
        // the view.
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        initPaints();
    }
}
