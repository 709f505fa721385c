/*
 * Holds page size, resolution and minimum margins in millimetres and dots per inch, and converts
 * them to and from the print framework's PrintAttributes, whose lengths are in thousandths of an
 * inch (mils). setPrintAttributes copies a framework selection into the public fields.
 * buildPrintAttributes turns the current fields back into a monochrome attribute set. The defaults
 * describe an A4 sheet at 72 dpi with 5 mm margins.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.os.Build;
import android.print.PrintAttributes;

public class ReportPrintAttributes {

    public static final float MM_PER_INCH = 25.4f;
    /**
     * 72 is the number of PDF points per inch; it is the default for both resolution fields.
     */
    public static final int PDF_DPI = 72;


    public int horizontalDpi=PDF_DPI;
    public int verticalDpi=PDF_DPI;
    /**
     * 210 x 297 mm is the A4 sheet size.
     */
    public int widthMm=210;
    public int heightMm=297;
    // Minimum printable margins, in mm.

    public float marginLeftMinMm=5f;
    public float marginRightMinMm=5f;

    public float marginTopMinMm=5f;
    public float marginBottomMinMm=5f;

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder("ReportPrintAttributes:{");

        sb.append("horizontalDpi:").append(horizontalDpi).append(",");
        sb.append("verticalDpi:").append(verticalDpi).append(",");
        sb.append("widthMm:").append(widthMm).append(",");
        sb.append("heightMm:").append(heightMm).append(",");


        sb.append("marginLeftMinMm:").append(marginLeftMinMm).append(",");
        sb.append("marginRightMinMm:").append(marginRightMinMm).append(",");
        sb.append("marginTopMinMm:").append(marginTopMinMm).append(",");
        sb.append("marginBottomMinMm:").append(marginBottomMinMm).append("}");
        return sb.toString();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PrintAttributes.Margins getMargins() {
        // Each side is converted to mils and then truncated: the default 5 mm gives 196.85, which
        // becomes 196 mils.
        float marginLeftMils = mm2MilsInch(marginLeftMinMm);
        float marginTopMils = mm2MilsInch(marginTopMinMm);

        float marginRightMils = mm2MilsInch(marginRightMinMm);
        float marginBottomMils = mm2MilsInch(marginBottomMinMm);

        return new PrintAttributes.Margins((int) marginLeftMils, (int) marginTopMils, (int) marginRightMils, (int) marginBottomMils);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setMargins(PrintAttributes.Margins margins) {
        // Each side is converted back to mm; for example, 196 mils gives 196 / 1000 * 25.4 = 4.98
        // mm.
        this.marginLeftMinMm =milsInch2Mm(margins.getLeftMils());
        this.marginRightMinMm=milsInch2Mm(margins.getRightMils());
        this.marginTopMinMm=milsInch2Mm(margins.getTopMils());
        this.marginBottomMinMm=milsInch2Mm(margins.getBottomMils());
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setPrintAttributes(PrintAttributes printAttributes) {
        //设置页面宽高
        PrintAttributes.MediaSize info = printAttributes.getMediaSize();
        // The cast to int truncates: an A4 width of 8267 mils gives 209.98 mm, which is stored as
        // 209.
        this.widthMm=(int)milsInch2Mm(info.getWidthMils());
        this.heightMm=(int)milsInch2Mm(info.getHeightMils());

        this.setMargins(printAttributes.getMinMargins());

        //DPI
        PrintAttributes.Resolution info2= printAttributes.getResolution();
        this.verticalDpi= info2.getVerticalDpi();
        this.horizontalDpi= info2.getHorizontalDpi();
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public  PrintAttributes buildPrintAttributes() {
        PrintAttributes.Builder builder;

        builder = new PrintAttributes.Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);

        builder.setResolution(new PrintAttributes.Resolution("PDF", "PDF", horizontalDpi, verticalDpi));

        // Minimum margins are always built as zero here; the margin fields are not used.
        builder.setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0));

        // The id embeds the mm values, and the sizes are truncated mils; for example, 210 mm gives
        // 210 / 25.4 * 1000 = 8267.7, stored as 8267.
        builder.setMediaSize(new PrintAttributes.MediaSize("size:"+widthMm+"*"+heightMm+"mm", "label", (int) mm2MilsInch(widthMm), (int) mm2MilsInch(heightMm)));
        return builder.build();
    }

    /***
     * 高度不小于宽度时为纵向
     * @return
     */
    public boolean iPortrait(){
        // A square page counts as portrait.
        return heightMm>=widthMm;

    }

    /**
     * 毫米与密耳(千分之一英寸)之间的转换
     * 1mils=0.0254mm
     */


    private float mm2MilsInch(float mm) {
        return mm / MM_PER_INCH * 1000f;
    }

    private float milsInch2Mm(float mils) {
        return mils / 1000f * MM_PER_INCH;
    }
}
