// Stand-in for android-pdfview's com.joanzapata.pdfview.PDFView, a PDF renderer. This one opens the
// asset it is given and counts its pages, but draws every page as a plain white sheet; a swipe
// turns the page. It calls the load, page-change and draw listeners.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders no real content: the page count comes from matching the PAGE pattern against the asset's
 * raw bytes rather than from a PDF decoder, so a page kept in a compressed object stream is not
 * counted.
 */
public class PDFView extends View {

    // A page object of the PDF: "/Type /Page", but not "/Type /Pages"
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;
    private int currentPage; // from 0
    private boolean swipeEnabled = true;
    private boolean swipeVertical;
    private float downX, downY;
    private OnPageChangeListener onPageChangeListener;
    private OnDrawListener onDrawListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;
        private boolean swipeVertical;
        private boolean enableSwipe = true;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnDrawListener onDrawListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** The page shown first, from 1. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** No minimap is drawn here. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        /** Opens the asset, counts its pages, reports the load and shows the default page. */
        public void load() {
            PDFView.this.swipeVertical = swipeVertical;
            PDFView.this.swipeEnabled = enableSwipe;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onDrawListener = onDrawListener;
            // The asset is read on the calling thread and loadComplete runs before load returns,
            // whereas the library decodes in a background task and reports the load afterwards.
            pageCount = countPages(assetName);
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            jumpTo(defaultPage);
        }
    }

    private int countPages(String assetName) {
        try {
            InputStream in = getContext().getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            Matcher m = PAGE.matcher(new String(out.toByteArray(), "ISO-8859-1"));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(assetName + " cannot be opened", e);
        }
    }

    /** Shows a page, from 1; out-of-range pages go to the first or last page. */
    private void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page - 1, pageCount - 1));
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        // Only a release past the touch slop is handled, turning one page; the library also drags
        // and pinch-zooms.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float delta = swipeVertical ? event.getY() - downY : event.getX() - downX;
                if (Math.abs(delta) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // 向上/向左滑: 下一页
                    int page = currentPage + 1 + (delta < 0 ? 1 : -1);
                    if (page >= 1 && page <= pageCount) {
                        jumpTo(page);
                    }
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        if (onDrawListener != null) {
            // Passes the view's own size as the page size, where the library passes the page's
            // size at its current zoom.
            onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
        }
    }
}
