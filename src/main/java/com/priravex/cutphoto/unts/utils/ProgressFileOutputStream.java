/*
 * Every write path ends in report, which adds the byte count to a running total and passes that
 * total to the listener's onModeChanged.
 */
package com.priravex.cutphoto.unts.utils;

import com.priravex.cutphoto.unts.listener.EraserEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file stream that reports the running count of written bytes to its listener, if one is set.
 */
public final class ProgressFileOutputStream extends FileOutputStream {
    public EraserEventListener listener;
    /**
     * Total since construction and never reset; each single-byte write adds 1.
     */
    private int written = 0;

    public ProgressFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public void write(int b) throws IOException {
        super.write(b);
        report(1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        // Delegates to the three-argument write, so an array write is counted once, by its length.
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        report(len);
    }

    private void report(int count) {
        written += count;
        if (listener != null) {
            listener.onModeChanged(written);
        }
    }
}
