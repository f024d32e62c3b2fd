/*
 * Decodes the text of a bar code from a Bitmap with one of two engines, zxing or ZBar, restricted
 * to QR codes when dataMode is DECODE_MODE_QRCODE. Both copy the whole bitmap into an int array of
 * width*height pixels first, so a 640x480 picture needs 307200 ints. Each call builds a new reader
 * or scanner and keeps no state other than dataMode.
 */
package com.belrotec.qlgshop.activity.qrcode.decode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes a bar code picture with zxing or with ZBar. Both return the text found, or null.
 */
public class DecodeUtils {
    /**
     * Data mode: QR codes only.
     */
    public static final int DECODE_MODE_QRCODE = 10003;

    /**
     * Fixed at construction; only DECODE_MODE_QRCODE changes how either method behaves.
     */
    private final int dataMode;

    public DecodeUtils(int dataMode) {
        this.dataMode = dataMode;
    }

    public String decodeWithZxing(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixels become luminance values, and HybridBinarizer thresholds them into black
        // and white.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy, and the text is read as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Any other mode uses MultiFormatReader, which tries every format zxing knows.
        Reader reader = dataMode == DECODE_MODE_QRCODE ? new QRCodeReader() : new MultiFormatReader();
        try {
            return reader.decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            // Nothing readable in the picture.
            return null;
        }
    }

    public String decodeWithZbar(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // "RGB4" tells ZBar that the data is packed 32-bit pixels, matching the ints from
        // getPixels.
        Image image = new Image(width, height, "RGB4");
        image.setData(pixels);
        ImageScanner scanner = new ImageScanner();
        if (dataMode == DECODE_MODE_QRCODE) {
            // Symbol.NONE applies to all symbologies, so they are all switched off before QR alone
            // is switched back on.
            scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
            scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
        }
        // scanImage returns the number of symbols found, so 0 means nothing was decoded.
        if (scanner.scanImage(image) == 0) {
            return null;
        }
        // Returns the first symbol with non-empty data; if every symbol is empty, the result is
        // null.
        for (Symbol symbol : scanner.getResults()) {
            if (!TextUtils.isEmpty(symbol.getData())) {
                return symbol.getData();
            }
        }
        return null;
    }
}
