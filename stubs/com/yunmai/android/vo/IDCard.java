// Stand-in for the Yunmai ID-card OCR SDK's com.yunmai.android.vo.IDCard (outside code that can't be had):
// what OcrEngine.recognize read from a picture.
package com.yunmai.android.vo;

public class IDCard {
    private final int recogStatus;
    private final String type;
    private final String cardNo;
    private final String period;

    public IDCard(int recogStatus, String type, String cardNo, String period) {
        this.recogStatus = recogStatus;
        this.type = type;
        this.cardNo = cardNo;
        this.period = period;
    }

    /** 1: read; any other value: the engine's failure status. */
    public int getRecogStatus() {
        return recogStatus;
    }

    /** "正面" (front, with the number) or "背面" (back, with the valid period). */
    public String getType() {
        return type;
    }

    public String getCardNo() {
        return cardNo;
    }

    /** Valid period as printed on the back, "yyyy.MM.dd-yyyy.MM.dd". */
    public String getPeriod() {
        return period;
    }
}
