/*
 * Passes save progress on through the eraser listener interface. Each callback sends its int
 * argument as the current value, together with the fixed total given at construction, to
 * SaveBitmapTask.reportProgress.
 */
package com.priravex.cutphoto.hapi.async;

import com.priravex.cutphoto.unts.listener.EraserEventListener;

public final class SaveProgressListener implements EraserEventListener {

    final SaveBitmapTask task;
    final int total;

    public SaveProgressListener(SaveBitmapTask task, int total) {
        this.task = task;
        this.total = total;
    }

    @Override
    public final void onModeChanged(int pointsCount) {
        task.reportProgress(pointsCount, total);
    }

    @Override
    public final void onCursorChanged(int newRadius) {
        task.reportProgress(newRadius, total);
    }
}
