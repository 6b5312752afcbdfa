// Stand-in for the Gprinter SDK's com.gprinter.command.EscCommand: builds the ESC/POS bytes of a
// receipt for the calls the app makes (text in GBK, alignment, print modes, positions, a raster
// image, line feeds and the paper cut).
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }
    }

    public enum FONT {
        FONTA, FONTB
    }

    public enum ENABLE {
        OFF, ON
    }

    private final Vector<Byte> command = new Vector<Byte>();

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ : resets the printer. */
    public void addInitializePrinter() {
        add(ESC, (byte) '@');
    }

    /** ESC a n : 0 left, 1 centre, 2 right. */
    public void addSelectJustification(JUSTIFICATION just) {
        add(ESC, (byte) 'a', just.value);
    }

    /**
     * ESC ! n : font B (bit 0), emphasized (bit 3), double height (bit 4), double width (bit 5),
     * underline (bit 7).
     */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleheight, ENABLE doublewidth, ENABLE underline) {
        int n = 0;
        if (font == FONT.FONTB) n |= 0x01;
        if (emphasized == ENABLE.ON) n |= 0x08;
        if (doubleheight == ENABLE.ON) n |= 0x10;
        if (doublewidth == ENABLE.ON) n |= 0x20;
        if (underline == ENABLE.ON) n |= 0x80;
        add(ESC, (byte) '!', (byte) n);
    }

    /** The text in GBK, the code page of Chinese ESC/POS printers. */
    public void addText(String text) {
        add(text.getBytes(Charset.forName("GBK")));
    }

    /** LF : prints the line and feeds one line. */
    public void addPrintAndLineFeed() {
        add(LF);
    }

    /** ESC d n : prints and feeds n lines. */
    public void addPrintAndFeedLines(byte n) {
        add(ESC, (byte) 'd', n);
    }

    /** GS P x y : horizontal and vertical motion units. */
    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(GS, (byte) 'P', x, y);
    }

    /** ESC $ nL nH : absolute print position in motion units from the line start. */
    public void addSetAbsolutePrintPosition(short n) {
        add(ESC, (byte) '$', (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF));
    }

    /**
     * GS v 0 m xL xH yL yH d... : the bitmap scaled to nWidth dots (rounded up to whole bytes),
     * one bit a dot, set for dark pixels. nMode is m (0 normal, 1 double width, 2 double height,
     * 3 both).
     */
    public void addRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
        if (bitmap == null) {
            return;
        }
        int width = (nWidth + 7) / 8 * 8;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int bytesPerRow = width / 8;
        add(GS, (byte) 'v', (byte) '0', (byte) nMode,
                (byte) (bytesPerRow & 0xFF), (byte) ((bytesPerRow >> 8) & 0xFF),
                (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF));
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int p = pixels[y * width + xb * 8 + bit];
                    int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                    // 透明或浅色的点不打印
                    if (Color.alpha(p) >= 128 && gray < 128) {
                        b |= 0x80 >> bit;
                    }
                }
                add((byte) b);
            }
        }
    }

    /** GS V 1 : cuts the paper (partial cut). */
    public void addCutPaper() {
        add(GS, (byte) 'V', (byte) 1);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
