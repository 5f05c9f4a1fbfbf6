package com.galbevio.icity.ui;

import android.content.Intent;

import com.galbevio.icity.util.Toaster;

/**
 * QR scanner. The camera is a device: its stand-in is the text given to setNextScan, which the
 * scanner "sees" when it comes to the foreground. It then returns the text as its result under
 * SCAN_RESULT_TAG (RESULT_OK) and shows it. With nothing to scan it waits; back cancels.
 */
public class SimpleQRScannerActivity extends GalbevioActivity {

    public static final String SCAN_RESULT_TAG = "SCAN_RESULT_TAG";

    private static String nextScan;

    /**
     * The text the camera reads at the next scan (the tests set it).
     */
    public static synchronized void setNextScan(String text) {
        nextScan = text;
    }

    /**
     * The text is cleared as it is taken, so each text is returned by one scan only.
     */
    private static synchronized String takeNextScan() {
        String text = nextScan;
        nextScan = null;
        return text;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String text = takeNextScan();
        // Checked on every resume, so text set while the scanner is in the background is read when
        // it returns to the foreground.
        if (text != null) {
            Toaster.showShort(this, text);
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT_TAG, text));
            finish();
        }
    }
}
