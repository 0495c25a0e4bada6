/*
 * Dialog click listener whose handler does nothing, for buttons that need no action.
 */
package com.priravex.cutphoto.unts.listener;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
