/*
 * Non-cancellable progress dialog built from a fixed style and layout. It exposes the horizontal
 * progress bar for callers to update, and neither the back key nor an outside tap closes it.
 */
package com.priravex.cutphoto.unts.viue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.priravex.picture.photo.R;

public final class LoadingDialog extends Dialog {
    public ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context, R.style.SimpleProgressDialog);
        setContentView(R.layout.progress_dialog);
        initViews();
    }

    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.plsProgressDialogHorizontalProgressBar);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
