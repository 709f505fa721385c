/*
 * Renders a page's drawing elements onto an Android Canvas, with coordinates given in millimetres
 * and turned into pixels by a Paper configured from image size and dpi. renderContent copies the
 * content's elements and sends each one, by its integer type, to a renderer for text, ECG lead
 * waveforms, grids, lines, time axes, colour rectangles or images. Those renderers call shared
 * draw helpers that reuse a few Paint fields. Call setPaperParam and setEcgParam before
 * renderContent: until then the mm-per-sample scales are zero, so every waveform collapses into a
 * flat segment.
 */
package com.calnenex.report.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.valbedor.paper.Content;
import com.valbedor.paper.EcgBitValue;
import com.valbedor.paper.Element;
import com.valbedor.paper.ElementFactory;
import com.valbedor.paper.Paper;
import com.valbedor.paper.element.ColorRectElement;
import com.valbedor.paper.element.EcgLeadElement;
import com.valbedor.paper.element.FillBackgroundElement;
import com.valbedor.paper.element.ImageElement;
import com.valbedor.paper.element.LineElement;
import com.valbedor.paper.element.TextElement;
import com.valbedor.paper.element.TimeLineElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于把element解析成canvas的渲染操作
 */
public class PageRender {

	/**
	 * Does all mm-to-pixel conversion; its size and dpi come only from setPaperParam.
	 */
	private Paper paper = new Paper();
	private float mGain;
	private float mSpeed;
	/**
	 * Vertical millimetres per sample unit at the current gain; zero until setEcgParam is given a
	 * non-null bitValue.
	 */
	private float mmPerBit = 0;
	/**
	 * Sample value drawn at the lead's own y; samples above it are drawn higher on the page.
	 */
	private short baseLine = 2048;
	/**
	 * Horizontal millimetres between consecutive samples, derived as speed divided by the sample
	 * count from bitValue.
	 */
	private float mmDotSpace = 0;

	/**
	 * When true, text and grid elements are skipped so only waveforms, lines, rectangles, time
	 * axes and images are drawn.
	 */
	private boolean ECG_WAVE_ONLY = false;

	/**
	 * Paints are shared across calls and reset at the start of each draw helper, so settings from
	 * one element never carry over to the next.
	 */
	Paint pLine = new Paint();
	Paint pRect = new Paint();
	Paint pText = new Paint();
	Paint imageRect = new Paint();

	public PageRender() {

	}

	/**
	 * 传入当前纸张图片的大小，分辨率
	 * 
	 * @param width
	 * @param height
	 * @param dpi
	 */
	public void setPaperParam(int width, int height, int dpi) {
		paper.set(width, height);
		paper.initByDpi(dpi);
	}

	/**
	 * 传入当前纸张图片的大小，分辨率和缩放比例
	 * 
	 * @param width
	 * @param height
	 * @param dpi
	 * @param scale
	 *            缩放比例
	 */
	public void setPaperParam(int width, int height, int dpi, int scale) {
		paper.set(width, height);
		// The dpi is multiplied by the scale, so a 2x scale at 200 dpi sets up the paper as 400
		// dpi and every millimetre becomes twice as many pixels.
		paper.initByDpi(dpi * scale);
	}

	/**
	 * 设置心电参数
	 * 
	 * @param bitValue
	 * @param gain
	 * @param speed
	 * @param ECG_WAVE_ONLY
	 *            为true时只绘制心电波形，不绘制文字和网格
	 */
	public void setEcgParam(EcgBitValue bitValue, float gain, float speed, boolean ECG_WAVE_ONLY) {
		this.ECG_WAVE_ONLY = ECG_WAVE_ONLY;
		this.mGain = gain;
		this.mSpeed = speed;
		// Gain, speed and the wave-only flag are stored even when bitValue is null; in that case
		// the previous scale and baseline values are kept.
		if (bitValue == null)
			return;

		mmPerBit = bitValue.getMmPerBit(gain);
		baseLine = (short) bitValue.getBaseline();
		// For example, speed 25 with 500 samples gives 0.05 mm between neighbouring samples.
		mmDotSpace = speed / bitValue.getSample();
	}

	public void renderContent(Canvas c, Content content) {
		if (content == null || paper == null || c == null)
			return;
		// 得到所有的element
		LinkedList<Element> elements = new LinkedList<Element>();
		// Elements are copied into a local list, so the loop iterates over that copy rather than
		// over the content's own storage.
		content.copyElements(elements);
		for (Element element : elements) {
			renderElement(element, c);
		}
	}

	/**
	 * 解析element得到canvas的渲染效果
	 * 
	 * @param element
	 * @param c
	 */
	private void renderElement(Element element, Canvas c) {
		// Each type number must match the element's class, because the element is cast without a
		// check; unknown types are ignored.
		switch (element.getType()) {
		case 1: // 文字
			if (ECG_WAVE_ONLY) {
				return;
			}
			renderStringElement((TextElement) element, c);
			break;

		case 2: // 心电导联
			renderEcgLeadElement((EcgLeadElement) element, c);
			break;

		case 3: // 网格
			if (ECG_WAVE_ONLY) {
				return;
			}
			renderGrid((FillBackgroundElement) element, c);
			break;

		case 4: // 直线
			renderLine((LineElement) element, c);
			break;

		case 6: // 时间轴
			renderTimeLineElement((TimeLineElement) element, c);
			break;
		case 5: // 颜色矩形
			renderColorRectElement((ColorRectElement) element, c);
			break;
		case 7: // 图片
			renderImageElement((ImageElement) element, c);
			break;
		default:
			break;
		}
	}

	/**
	 * 渲染StringElement
	 * 
	 * @param element
	 * @param c
	 */
	private void renderStringElement(TextElement element, Canvas c) {
		if (element == null) {
			return;
		}

		String str = element.getString();
		// The point is in millimetres; drawText converts it, and Android draws text with y as the
		// baseline.
		float x = element.getPoint().x;
		float y = element.getPoint().y;
		float size = element.getSize();
		int color = element.getColor();
		Paint.Align align = element.getAlign();
		drawText(x, y, str, size, color, align, c);
	}

	/**
	 * 渲染心电导联 原EcgLeadElement
	 * 
	 * @param element
	 * @param c
	 */
	private void renderEcgLeadElement(EcgLeadElement element, Canvas c) {
		if (element == null) {
			return;
		}
		String tag = element.getTag();
		short[] data = element.getData();
		if (data == null) {
			return;
		}
		float x = element.getPoint().x;
		float y = element.getPoint().y;
		int tagSize = 3;
		// The lead tag is drawn 3 mm tall, centred 2.5 mm left of the lead start and 3 mm above
		// its baseline.
		drawText(x - 2.5f, y - tagSize, tag, tagSize, Color.BLACK, Paint.Align.CENTER, c);
		// 得到心电数据点
		drawEcgLeadWave(x, y, data, 1.0f, null, c);
		// 画标准方波
		float gainX = x - 10.0f;
		// The calibration pulse starts 10 mm left of the lead and is exactly 5 mm wide (1.5 + 2 +
		// 1.5), so it ends 5 mm before the waveform; its height is mGain millimetres.
		drawStandSquareWave5mm(gainX, y, mGain, 1.0f, null, c);

	}

	/**
	 * 得到wave
	 * 
	 * @param x100
	 *            毫米
	 * @param y100
	 *            毫米
	 * @param sampleData
	 * @param lineSize
	 * @param p
	 * @param c
	 */
	private void drawEcgLeadWave(float x100, float y100, short[] sampleData, float lineSize, PointF p, Canvas c) {

		float dotSpace = getmmDotSpace();
		if (p != null) {
			p.x = x100;
			p.y = y100 - getYmm(sampleData[0]);
		}
		// Each segment joins sample i to sample i+1, so n samples give n-1 segments and fewer than
		// two samples draw nothing.
		for (int i = 0; i < sampleData.length - 1; i++) {
			// 第一段线从x100后一个点距处开始
			float start_x = x100 + (i + 1) * dotSpace, start_y = y100 - getYmm(sampleData[i]);
			float end_x = start_x + dotSpace, end_y = y100 - getYmm(sampleData[i + 1]);
			drawLine(start_x, start_y, end_x, end_y, lineSize, Color.BLACK, c);
		}
	}

	/**
	 * 根据采样点 获取化成的y值
	 * 
	 * @param sample
	 * @return
	 */
	private float getYmm(int sample) {
		// Screen y grows downward, so callers subtract this value from the baseline y to make
		// larger samples appear higher.
		return (sample - baseLine) * mmPerBit;
	}

	/**
	 * 使用点距来换算x
	 * 
	 * @return
	 */
	private float getmmDotSpace() {
		return mmDotSpace;
	}

	/**
	 * 画标准方波
	 * 
	 * @param x100
	 * @param y100
	 * @param gain
	 *            方波高度
	 * @param lineSize
	 * @param p
	 *            得到方波绘制后的尾点
	 * @param c
	 */
	private void drawStandSquareWave5mm(float x100, float y100, float gain, float lineSize, PointF p, Canvas c) {

		float offset = 1.5f;

		float startX = x100;
		float startY = y100;
		// 1
		float endX = startX + offset;
		float endY = startY;
		drawLine(startX, startY, endX, endY, lineSize, Color.BLACK, c);
		startX = endX;
		startY = endY;
		// 2
		endX = startX;
		// Rising edge: the pulse top is gain millimetres above y100, e.g. 10 mm for a gain of 10.
		endY = y100 - gain;
		drawLine(startX, startY, endX, endY, lineSize, Color.BLACK, c);
		startX = endX;
		startY = endY;
		// 3
		endX = startX + 2.0f;
		endY = startY;
		drawLine(startX, startY, endX, endY, lineSize, Color.BLACK, c);
		startX = endX;
		startY = endY;
		// 4
		endX = startX;
		endY = y100;
		drawLine(startX, startY, endX, endY, lineSize, Color.BLACK, c);
		startX = endX;
		startY = endY;
		// 5
		endX = startX + offset;
		endY = startY;
		drawLine(startX, startY, endX, endY, lineSize, Color.BLACK, c);
		startX = endX;
		startY = endY;
		if (p != null) {
			// Reports the pulse's end point, 5 mm right of x100 back on y100, so a caller could
			// continue drawing from it.
			p.set(startX, startY);
		}
	}

	/**
	 * 渲染直线
	 * 
	 * @param element
	 * @param c
	 */
	private void renderLine(LineElement element, Canvas c) {
		if (element == null) {
			return;
		}
		float x0 = element.getx0();//mm
		float y0 = element.gety0();
		float x1 = element.getx1();
		float y1 = element.gety1();
		int color = element.getColor();
		// lineSize goes straight to drawLine, which uses it as the stroke width in pixels, while
		// the end points are millimetres.
		drawLine(x0, y0, x1, y1, element.lineSize, color, c);
	}

	/**
	 * 渲染网格
	 * 
	 * @param element
	 * @param c
	 */
	private void renderGrid(FillBackgroundElement element, Canvas c) {
		pLine.reset();
		RectF rectf = element.getRectf();
		float left = paper.mm2XPixelNums(rectf.left);
		float right = paper.mm2XPixelNums(rectf.right);
		float top = paper.mm2YPixelNums(rectf.top);
		float bottom = paper.mm2YPixelNums(rectf.bottom);
		// The grid spacing is this paper value, passed on to drawGrid as a pixel distance.
		float x100 = paper.getXDPMM();
		// This four-argument call always draws the dotted black style, not the solid isEcGrade
		// style.
		drawGrid(c, left, right, top, bottom, x100, pLine);
	}

	/**
	 * 画线到c
	 * 
	 * @param startX
	 *            起始x毫米
	 * @param startY
	 * @param endX
	 *            endx毫米
	 * @param endY
	 * @param lineSize
	 *            线的宽
	 * @param color
	 *            线的颜色
	 * @param c
	 */
	public void drawLine(float startX, float startY, float endX, float endY, float lineSize, int color, Canvas c) {
		pLine.reset();
		pLine.setStyle(Paint.Style.FILL);
		pLine.setColor(color);
		// Only the coordinates are converted from millimetres; the stroke width is applied in
		// pixels as given.
		pLine.setStrokeWidth(lineSize);
		if (c == null || paper == null) {
			return;
		}
		startX = paper.mm2XPixelNums(startX);
		startY = paper.mm2YPixelNums(startY);
		endX = paper.mm2XPixelNums(endX);
		endY = paper.mm2YPixelNums(endY);
		c.drawLine(startX, startY, endX, endY, pLine);
	}

	/**
	 * 画矩形区域
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param color
	 * @param c
	 */
	public void drawColorRect(float left, float top, float right, float bottom, int color, Canvas c) {
		pRect.reset();
		pRect.setStyle(Paint.Style.FILL);
		pRect.setColor(color);
		if (c == null || paper == null) {
			return;
		}
		// Unlike drawLine, the rectangle is drawn in pixels as given; renderColorRectElement
		// converts from millimetres first.
		c.drawRect(left, top, right, bottom, pRect);
	}

	/**
	 * 画文字到c
	 * 
	 * @param x100
	 * @param y100
	 * @param text
	 *            要绘制的字符串
	 * @param textSize
	 *            字体大小：毫米数(mm)
	 * @param color
	 *            字体颜色
	 * @param align
	 *            Paint.Align.LEFT/CENTER/RIGHT
	 * @param c
	 */
	public void drawText(float x100, float y100, String text, float textSize, int color, Paint.Align align, Canvas c) {
		pText.reset();
		pText.setColor(color);
		// The font size in millimetres is converted with the vertical scale, so a 3 mm tag stays 3
		// mm tall on the page.
		float fontSize100 = paper.mm2YPixelNums(textSize);
		pText.setTextSize(fontSize100);
		pText.setTextAlign(align);
		if (c == null || paper == null) {
			return;
		}
		float textX = paper.mm2XPixelNums(x100);
		float textY = paper.mm2YPixelNums(y100);
		c.drawText(text, textX, textY, pText);
	}

	public void drawBitmap(Bitmap bitmap, float x100, float y100, Canvas c) {
		if (c == null || paper == null) {
			return;
		}
		// The millimetre point sets the bitmap's top-left corner; the bitmap is drawn at its own
		// pixel size without scaling.
		c.drawBitmap(bitmap, paper.mm2XPixelNums(x100), paper.mm2YPixelNums(y100), null);
	}

	/**
	 * 画方向绘制方格线
	 * 
	 * @param canvas
	 *            画布
	 * @param left
	 *            方格线左边距离c左边的距离
	 * @param right
	 *            方格线在c上是真正的右边
	 * @param top
	 *            上边距
	 * @param bottom
	 *            下边距
	 * @param lineDistance
	 *            线距离:像素为单位的距离
	 * @param pLine
	 *            线画笔
	 */
	private static void drawGrid(Canvas canvas, float left, float right, float top, float bottom, float lineDistance, Paint pLine) {
		drawGrid(canvas, left, right, top, bottom, lineDistance, pLine, false);
	}

	private static void drawGrid(Canvas canvas, float left, float right, float top, float bottom, float lineDistance, Paint pLine, boolean isEcGrade) {
		if (canvas == null) {
			return;
		}
		int primary = Color.BLACK;
		int smallLine = Color.GRAY;
		if (isEcGrade) {
			smallLine = Color.GRAY;
			primary = Color.DKGRAY;
		} else {
			primary = Color.BLACK;
			smallLine = Color.BLACK;
		}
		// Worked example: with a 10 px spacing, thin strokes are 1 px and thick strokes 2 px.
		float fGridLineWidth = lineDistance * 0.1f;
		float fPrimaryLineWidth = lineDistance * 0.2f;

		Paint p_primary = new Paint();
		p_primary.setColor(smallLine);
		p_primary.setStrokeWidth(fPrimaryLineWidth);
		Paint p_small = new Paint();
		p_small.setColor(primary);
		p_small.setStrokeWidth(fGridLineWidth);
		float width = right - left;
		float height = bottom - top;
		int vcontrol = 0;
		int hcontrol = 0;
		float x = left;
		// Only lines with x above 0 are drawn. In the dotted style every vertical line is dotted:
		// every fifth one (index 0, 5, 10...) has dots every half spacing, the others one spacing
		// apart.
		while (x <= right) {
			if (x > 0) {
				if (vcontrol % 5 == 0) {
					if (isEcGrade) {
						canvas.drawLine(x, top, x, bottom, p_small);
					} else {
						drawVerticalPiontLine(canvas, x, top, height, lineDistance, 0.5f, p_small);
					}
				} else {
					if (isEcGrade) {
						canvas.drawLine(x, top, x, bottom, p_primary);
					} else {
						drawVerticalPiontLine(canvas, x, top, height, lineDistance, 1.0f, p_small);
					}

				}
			}
			x += lineDistance;
			vcontrol++;
		}
		float y = top;
		// In the dotted style only every fifth horizontal line is drawn, with dots every half
		// spacing; the rest appear only as dots of the vertical lines.
		while (y <= bottom) {
			if (y > 0) {
				if (hcontrol % 5 == 0) {
					if (isEcGrade) {
						canvas.drawLine(left, y, right, y, p_small);
					} else {
						drawHorizontalPiontLine(canvas, left, y, width, lineDistance, 0.5f, p_small);
					}

				} else {
					if (isEcGrade) {
						canvas.drawLine(left, y, right, y, p_primary);
					}
				}
			}
			y += lineDistance;
			hcontrol++;
		}
		// The same pLine that renderGrid passed in draws the outer border as a stroke, then is
		// reset so later draws start clean.
		pLine.reset();
		pLine.setColor(smallLine);
		pLine.setStrokeWidth(fGridLineWidth);
		pLine.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, pLine);

		pLine.reset();
	}

	private static void drawHorizontalPiontLine(Canvas c, float startX, float y, float drawLineWidth100, float mDotLineWidth, float colDistance, Paint p) {
		// Dots are spacing times the factor apart; this step must be positive, or the loop below
		// never ends.
		float dotDistance = mDotLineWidth * colDistance;
		float endX = drawLineWidth100 + startX;
		List<Float> points = new ArrayList<Float>();
		float x = startX;
		while (x < endX) {
			points.add(x);
			x += dotDistance;
		}
		int ll = points.size();
		if (ll <= 0) {
			return;
		}
		// Canvas.drawPoints takes a flat array of x,y pairs, so n dots need 2n floats.
		float[] drawPoints = new float[ll * 2];// points*2
		for (int i = 0; i < ll; i++) {
			drawPoints[2 * i] = points.get(i);// x
			drawPoints[2 * i + 1] = y;// y
		}
		c.drawPoints(drawPoints, p);
	}

	private static void drawVerticalPiontLine(Canvas c, float x, float startY, float drawLineHeight100, float mDotLineWidth, float lrDistance, Paint p) {
		float dotDistance = mDotLineWidth * lrDistance;
		// The vertical counterpart of drawHorizontalPiontLine: the x stays fixed and the dot y
		// values run from startY up to but not including startY plus the height.
		float endY = drawLineHeight100 + startY;
		List<Float> points = new ArrayList<Float>();
		float y = startY;
		while (y < endY) {
			points.add(y);
			y += dotDistance;
		}
		int ll = points.size();
		if (ll <= 0) {
			return;
		}
		float[] drawPoints = new float[ll * 2];// points*2
		for (int i = 0; i < ll; i++) {
			drawPoints[2 * i] = x;// x
			drawPoints[2 * i + 1] = points.get(i);// y
		}
		c.drawPoints(drawPoints, p);

	}

	private void renderTimeLineElement(TimeLineElement element, Canvas c) {
		if (c == null)
			return;
		if (element == null) {
			return;
		}
		float left = element.left;
		float speed = mSpeed;
		float width = element.lineWidth;

		// One tick per speed step, i.e. one per second of trace. With width 160 and speed 25,
		// count is 6 and the remainder is 10; since 10 > 5, a seventh tick is added, labelled 0s
		// to 6s.
		int count = (int) (width / speed);
		float remain = width - count * speed;
		if (remain > 5) {
			count++;
		}
		float bottom = element.bottom;
		float top = bottom - element.tagHigh;
		float l = left;
		// Each tick is a label centred at the top plus a vertical line from top to bottom, and the
		// two are built as elements and rendered the same way as content elements.
		for (int i = 0; i < count; i++, l += speed) {
			TextElement tag = ElementFactory.makeTextElement(i + "s", element.fontsize, Color.BLACK, l, top, Paint.Align.CENTER);
			renderStringElement(tag, c);
			LineElement line = ElementFactory.makeLineElement(element.lineSize, Color.TRANSPARENT, Color.BLACK, l, top, l, bottom);
			renderLine(line, c);

		}
	}

	private void renderColorRectElement(ColorRectElement element, Canvas c) {
		if (element == null) {
			return;
		}
		// The element's millimetre edges are converted here because drawColorRect works in pixels.
		float left = paper.mm2XPixelNums(element.getLeft());
		float top = paper.mm2YPixelNums(element.getTop());
		float right = paper.mm2XPixelNums(element.getRight());
		float bottom = paper.mm2YPixelNums(element.getBottom());
		int color = element.getColor();
		drawColorRect(left, top, right, bottom, color, c);
	}

	private void renderImageElement(ImageElement element, Canvas c) {
		if (element == null) {
			return;
		}
		float left = paper.mm2XPixelNums(element.getLeft());
		float top = paper.mm2YPixelNums(element.getTop());
		float right = paper.mm2XPixelNums(element.getRight());
		float bottom = paper.mm2YPixelNums(element.getBottom());
		// drawImage receives pixel edges already converted from millimetres.
		drawImage(element.getImage(), left, top, right, bottom, c);
	}

	public void drawImage(Bitmap image, float left, float top, float right, float bottom, Canvas c) {
		if (c == null || paper == null) {
			return;
		}
		imageRect.reset();
		// A null source rectangle takes the whole bitmap, which is scaled to fill the destination
		// rectangle.
		c.drawBitmap(image, null, new RectF(left, top, right, bottom), imageRect);
	}

	public void test() {
	}

}
