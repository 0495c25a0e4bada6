/*
 * Copies the scale and offsets animated by a ValueAnimator into an EraserView on each frame and
 * asks the view to redraw. EraserView attaches one of these to the snap-back animation it starts
 * when a touch gesture ends.
 */
package com.priravex.cutphoto.unts.listener;

import android.animation.ValueAnimator;

import com.priravex.cutphoto.unts.viue.EraserView;

public class EraserAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    EraserView view;

    public EraserAnimatorListener(EraserView eraserView) {
        view = eraserView;
    }

    private void applyAnimatedValues(ValueAnimator animator) {
        // The holders are created with ofFloat, so the animated values are Floats
        view.setScale(((Number) animator.getAnimatedValue("scale")).doubleValue());
        view.setOffsetX(((Number) animator.getAnimatedValue("offsetX")).doubleValue());
        view.setOffsetY(((Number) animator.getAnimatedValue("offsetY")).doubleValue());
        view.invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Any exception while reading or applying a frame is swallowed, so the animation keeps
        // running.
        try {
            applyAnimatedValues(animator);
        } catch (Exception ignored) {
        }
    }

}
