/*
 * Callback contract for reporting cursor offset and mode changes to listeners.
 */
package com.priravex.cutphoto.unts.listener;

import java.util.EventListener;

public interface EraserEventListener extends EventListener {
    public void onCursorChanged(int offset);
    public void onModeChanged(int mode);
}
