/* Stand-in for android-pdfview (com.joanzapata.pdfview): only the members this app calls. */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows one page of a PDF from the app's assets, fitted to the view width. A horizontal swipe
 * turns the page when swiping is enabled.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    private PdfRenderer renderer;
    private Bitmap page;
    private int pageIndex;
    private boolean swipeEnabled;
    private float downX;
    private final RectF dst = new RectF();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {

        private final String assetName;
        private boolean swipe;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** This stand-in has no zoom, so it never draws a minimap. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        /** Copies the asset to the cache folder (PdfRenderer needs a seekable file) and shows page 1. */
        public void load() {
            swipeEnabled = swipe;
            closeRenderer();
            File file = new File(getContext().getCacheDir(), assetName);
            try {
                try (InputStream in = getContext().getAssets().open(assetName);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                showPage(0);
            } catch (IOException | RuntimeException | LinkageError e) {
                // LinkageError: a runtime without the native PDF renderer (such as Robolectric) shows no page
                Log.e(TAG, "cannot open " + assetName, e);
            }
        }
    }

    /** Renders the page as wide as the view (the screen before layout), so it fits without scaling up. */
    private void showPage(int index) {
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        pageIndex = index;
        PdfRenderer.Page pdfPage = renderer.openPage(index);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float scale = width / (float) pdfPage.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (pdfPage.getWidth() * scale)),
                Math.max(1, (int) (pdfPage.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        page = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page == null) {
            return;
        }
        float height = getWidth() * (float) page.getHeight() / page.getWidth();
        dst.set(0, 0, getWidth(), height);
        canvas.drawBitmap(page, null, dst, null);
    }

    /** A swipe wider than a fifth of the view goes to the previous or next page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 5f) {
                showPage(dx < 0 ? pageIndex + 1 : pageIndex - 1);
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeRenderer();
    }

    private void closeRenderer() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
