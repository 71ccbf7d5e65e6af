// Stand-in for the Yunmai ID-card OCR SDK's com.yunmai.android.engine.OcrEngine (outside code that can't be had,
// licensed native engine). It does not read printed characters: it reads the QR code the picture carries, whose
// text is the card's number (front side, 18 characters) or its valid period "yyyy.MM.dd-yyyy.MM.dd" (back side).
// A picture it cannot decode, or whose code is neither, gives the failed status 3.
package com.yunmai.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yunmai.android.vo.IDCard;

import java.util.EnumMap;
import java.util.Map;

public class OcrEngine {
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAILED = 3;

    private static final String CARD_NO = "\\d{17}[\\dXx]";
    private static final String PERIOD = "\\d{4}\\.\\d{2}\\.\\d{2}-\\d{4}\\.\\d{2}\\.\\d{2}";

    /**
     * @param cardImagePath where the engine would keep the cut-out card; callers pass null, not used here
     * @param headImagePath where the engine would keep the portrait; this stand-in cuts out no portrait
     */
    public IDCard recognize(Context context, byte[] image, String cardImagePath, String headImagePath) {
        String text = readCode(image);
        if (text == null) {
            return new IDCard(STATUS_FAILED, null, null, null);
        }
        text = text.trim();
        if (text.matches(CARD_NO)) {
            return new IDCard(STATUS_OK, "正面", text.toUpperCase(), null);
        }
        if (text.matches(PERIOD)) {
            return new IDCard(STATUS_OK, "背面", null, text);
        }
        return new IDCard(STATUS_FAILED, null, null, null);
    }

    private static String readCode(byte[] image) {
        if (image == null || image.length == 0) {
            return null;
        }
        Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bm == null) {
            return null;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
