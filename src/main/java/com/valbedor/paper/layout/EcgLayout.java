/*
 * Places ECG lead waveforms on a millimetre-based report page and adds page furniture around them.
 * Leads arrive in one of two forms: prebuilt elements, which initEcgData(EcgLeadElement[],
 * float[]) positions, or raw sample rows, which initEcgData(ECG_REPORT_TYPE, short[][]) turns into
 * elements through ElementFactory using labels from getTags. Both paths end in addEcg, which hands
 * each element to the base layout's body. The overridden hooks append a background fill, a seconds
 * scale with a page-size caption, and short edge marks to the element list the base class builds.
 */
package com.valbedor.paper.layout;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.valbedor.paper.Element;
import com.valbedor.paper.ElementFactory;
import com.valbedor.paper.element.EcgLeadElement;
import com.valbedor.paper.element.LineElement;
import com.valbedor.paper.layout.EcgReportConstant.ECG_REPORT_TYPE;

import java.util.LinkedList;

public class EcgLayout extends BasePaperLayout {

    public EcgLayout() {
        super();
        this.textSize = 5;
    }

    /**
     * Sets each lead's left edge and top, sets type 2 and adds the lead. With offsetArray, tops
     * accumulate from 0 by offset+1, so offsets 28 and 16 give tops 29 and then 46; offsetArray
     * must then be at least as long as ecgs. Without offsetArray, leads are spaced evenly from 40:
     * a 200 mm page with 3 leads gives stepY (200-40)/3 = 53 and tops 40, 93, 146. A null entry is
     * skipped without advancing the top, so later leads close the gap. An empty ecgs array makes
     * num zero, and the integer division throws ArithmeticException.
     */
    public void initEcgData(EcgLeadElement[] ecgs, float[] offsetArray) {
        if (ecgs == null)
            return;
        boolean offsetFirst = (offsetArray == null) ? false : true;
        int num = ecgs.length;
        int startY = 40, stepY = (paper.getHeightMM() - startY) / num;
        startY = offsetFirst ? 0 : startY;
        Log.d(EcgLayout.class.getSimpleName(), "initEcgData offsetArray---  num=" + num + ",stepY=" + stepY);
        for (int i = 0; i < ecgs.length; i++) {
            EcgLeadElement ecg = ecgs[i];
            if (ecg == null) {
                continue;
            }
            if (offsetFirst) {
                startY += offsetArray[i] + 1;
            }
            ecg.setPoint(this.getEcgLeadTagLeft(), startY);
            ecg.setType(2);
            if (!offsetFirst) {
                startY += stepY;
            }
            addEcg(ecg);// 导联波形加入

        }

    }

    /**
     * Builds lead elements from raw sample rows, one row per label from getTags. ECG_1 uses only
     * row 0, ECG_3 spaces every row evenly, ECG_8 uses fixed offsets, and ECG_4 adds nothing. For
     * ECG_1, ecgDatas must be non-null, because row 0 is read before any null check.
     */
    public void initEcgData(ECG_REPORT_TYPE reprotType, short[][] ecgDatas) {
        if (reprotType == null)
            return;
        String[] tag = getTags(reprotType);
        for (int i = 0; tag != null && i < tag.length; i++) {
            Log.d(EcgLayout.class.getName(), "initEcgData tag[" + i + "]=" + tag[i]);
        }
        switch (reprotType) {
            case ECG_1:
                init1(ecgDatas[0], tag[0]);
                break;
            case ECG_3:
                init3(ecgDatas, tag);
                break;
            case ECG_4:
                break;
            case ECG_8:
                init8Static(ecgDatas, tag);
            default:
                break;
        }
    }

    /**
     * Returns the matching label row of EcgReportConstant.LeadString, or null for ECG_4, which has
     * no case here; a null reportType throws NullPointerException from the switch.
     */
    public static String[] getTags(ECG_REPORT_TYPE reportType) {
        String[] tag = null;
        switch (reportType) {
            case ECG_1: // 1通道心电报告
                tag = EcgReportConstant.LeadString[0];
                break;
            case ECG_3: // 3通道心电报告
                tag = EcgReportConstant.LeadString[1];
                break;
            case ECG_4: // 4通道心电报告
                break;
            case ECG_8: // 8通道心电报告
                tag = EcgReportConstant.LeadString[3];
                break;
        }
        return tag;
    }

    /**
     * A single lead sits at a fixed top of 40 mm; a null row adds nothing.
     */
    private void init1(short[] ecgData, String tag) {
        if (ecgData == null)
            return;
        int startY = 40;
        EcgLeadElement ecg1Ch = ElementFactory.makeEcgLeadElement(tag, ecgData, getEcgLeadTagLeft(), startY);

        addEcg(ecg1Ch);// 导联波形加入
    }

    private void init3(short[][] ecgData, String[] tag) {
        if (ecgData == null)
            return;
        int num = ecgData.length;

        // Uses the same even spacing from 40 mm as the offset-free initEcgData. tag needs at least
        // one label per row, and an empty ecgData divides by zero.
        int startY = 40, stepY = (paper.getHeightMM() - startY) / num;
        Log.d(EcgLayout.class.getSimpleName(), "init3---  num=" + num + ",stepY=" + stepY);
        for (int i = 0; i < ecgData.length; i++) {
            EcgLeadElement ecg = ElementFactory.makeEcgLeadElement(tag[i], ecgData[i], getEcgLeadTagLeft(), startY);
            startY += stepY;

            addEcg(ecg);// 导联波形加入
        }

    }

    private void init4(short[][] ecgData, String[] tag) {
        if (ecgData == null)
            return;

        // Uses fixed spacing, giving tops 20, 37, 54 and so on.
        int startY = 20, stepY = 17;
        for (int i = 0; i < ecgData.length; i++) {
            EcgLeadElement ecg = ElementFactory.makeEcgLeadElement(tag[i], ecgData[i], getEcgLeadTagLeft(), startY);
            startY += stepY;

            addEcg(ecg);// 导联波形加入
        }

    }

    private void init8(short[][] ecgData, String[] tag) {
        if (ecgData == null)
            return;
        int num = ecgData.length;

        int startY = 25, stepY = (paper.getHeightMM() - startY) / num;
        // The loop runs over the labels, so ecgData needs at least tag.length rows.
        for (int i = 0; i < tag.length; i++) {
            EcgLeadElement ecg = ElementFactory.makeEcgLeadElement(tag[i], ecgData[i], getEcgLeadTagLeft(), startY);
            startY += stepY;

            addEcg(ecg);// 导联波形加入
        }

    }

    private void init8Static(short[][] ecgData, String[] tag) {
        if (ecgData == null)
            return;
        float startY = 0;
        // Tops accumulate by offset+1 from 0, giving 29, 46, 57, 61 and so on. The table holds 12
        // values, so tag may have at most 12 labels, and ecgData needs a row for each label.
        float[] offsetArray = new float[] { 28, 16, 10, 3, 15, 15, 5, 11, 19, 18, 16, 15 };
        for (int i = 0; i < tag.length; i++) {
            startY += offsetArray[i] + 1;
            EcgLeadElement ecg = ElementFactory.makeEcgLeadElement(tag[i], ecgData[i], getEcgLeadTagLeft(), startY);
            addEcg(ecg);// 导联波形加入
        }

    }

    private void addEcg(EcgLeadElement ecg) {
        this.addElementInBody(ecg);

    }

    @Override
    protected void fillBackgroundGrid(LinkedList<Element> listElements) {
        // Appends a fill covering the page inset by boundSpace on all four sides, placed after
        // whatever the base class adds.
        super.fillBackgroundGrid(listElements);
        int reportHeight = paper.getHeightMM();
        int reportWidth = paper.getWidthMM();
        RectF space = new RectF();

        space.set(this.boundSpace.left, this.boundSpace.top, reportWidth - this.boundSpace.right, reportHeight
                - this.boundSpace.bottom);
        listElements.add(ElementFactory.makeFillBackgroundElement(space));
    }

    @Override
    protected void timeline(LinkedList<Element> listElements) {
        super.timeline(listElements);
        int startX = getEcgLeadWaveLeft();
        float second = speed;
        float mV = gain;
        float textSize = 2.0f;
        // Treats speed as millimetres per second, and the cast truncates: a 250 mm wave area at 25
        // mm/s gives scales 10, which produces 11 ticks labelled 0s to 10s.
        int scales = (int) ((getEcgLeadWaveRight() - startX) / second);

        int startY = paper.getHeightMM() - this.boundSpace.bottom;
        int height = 3;

        for (int i = 0; i <= scales; i++) {
            float x = startX + i * second;
            // Labels sit 3 mm above the bottom margin, and each tick runs from the label down to
            // the margin.
            float y = startY - height;
            listElements.add(ElementFactory.makeTextElement(i + "s", textSize, Color.BLACK, x, y, Paint.Align.CENTER));
            listElements.add(ElementFactory.makeLineElement(1, 0, Color.BLACK, x, y, x, startY));

        }
        float y = startY - height;
        // The baseline lies 1.5 mm above the bottom margin. The caption with page size and PPI is
        // right-aligned 10 mm inside the wave's right edge and 2 mm below the margin.
        listElements.add(ElementFactory.makeLineElement(1, 1, Color.BLACK, startX, y + 1.5f,
                getEcgLeadWaveRight(), y + 1.5f));
        listElements.add(ElementFactory
                .makeTextElement(
                        "(" + paper.getWidthMM() + "mm * " + paper.getHeightMM() + " mm)  @ (" + paper.getPPI() + " dpi)",
                        textSize, Color.BLACK, getEcgLeadWaveRight() - 10, startY + 2, Paint.Align.RIGHT));

    }

    @Override
    protected void mark4angle(LinkedList<Element> listElements) {
        super.mark4angle(listElements);
        // The 0.5 mm inset keeps right-edge marks within the page width.
        float width = (float) paper.getWidthMM() - 0.5f;
        int height = paper.getHeightMM();

        // Draws 2 mm marks: vertical ones rising from the bottom at the left and right edges, and
        // horizontal ones ending at the right edge along the top and the bottom.
        LineElement leftDown = ElementFactory.makeLineElement(1.0f, 0, 0xFF000000, 0, height - 2, 0, height);

        LineElement rightDown = ElementFactory.makeLineElement(1.0f, 0, 0xFF000000, width, height - 2, width,
                height);

        LineElement leftUp = ElementFactory.makeLineElement(1.0f, 0, 0xFF000000, width - 2, 0, width, 0);
        LineElement rightUp = ElementFactory.makeLineElement(1.0f, 0, 0xFF000000, width - 2, height, width,
                height);
        listElements.add(leftDown);
        listElements.add(rightDown);
        listElements.add(leftUp);
        listElements.add(rightUp);
    }

}
