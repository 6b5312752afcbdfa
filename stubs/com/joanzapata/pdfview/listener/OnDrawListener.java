// Stand-in for android-pdfview's com.joanzapata.pdfview.listener.OnDrawListener.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    /** Called after the page is drawn, to draw on top of it; displayedPage counts from 0. */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
