/*
 * Draws a report layout onto a white Android bitmap or a one-page PDF file. For a bitmap, getImage
 * makes a fresh instance, setBasePaperLayout caches the paper and works out the wave scaling, and
 * renderContent makes the canvas. It then hands elementRenderer to the layout, which sends each
 * element by type code to a render method. Most render methods take positions in millimetres and
 * turn them into pixels through the Paper, drawing on the shared canvas with Paint objects that
 * are reset before use. The PDF path uses PageRender instead, so this instance's state plays no
 * part in it.
 */
package com.valbedor.paper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.util.Log;

import com.calnenex.report.page.PageRender;
import com.valbedor.paper.element.ColorRectElement;
import com.valbedor.paper.element.EcgLeadElement;
import com.valbedor.paper.element.FillBackgroundElement;
import com.valbedor.paper.element.ImageElement;
import com.valbedor.paper.element.LineElement;
import com.valbedor.paper.element.TextElement;
import com.valbedor.paper.element.TimeLineElement;
import com.valbedor.paper.layout.BasePaperLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 *制作Bitmap的引擎
 *note:
 *用于制作心电图的bitmap
 */
public class BitmapMaker 
{
	private Paper paper = null;
	private BasePaperLayout bpl = null;
	/**
	 * Wave scale values stay at zero until setBasePaperLayout fills them from the layout's
	 * EcgBitValue; with a null EcgBitValue they stay zero, so every lead draws as one flat point
	 * at its baseline.
	 */
	float mmPerBit = 0;
	short baseLine = 2048;
	float mmDotSpace = 0;
	private Bitmap bitmap = null ;
	private Canvas canvas = null ;
	private boolean ECG_WAVE_ONLY = false;
	
	/**
	 * Returns null when bpl is null. setBasePaperLayout must run before renderContent, because
	 * renderContent returns null while bpl or paper is unset. The wave-only flag must also be set
	 * first, since the renderer reads it while drawing.
	 */
	public static Bitmap getImage(BasePaperLayout bpl, boolean waver_only){
		if (bpl == null) {
			return null;
		}
		BitmapMaker pr = new BitmapMaker();
		pr.setBasePaperLayout(bpl);
		pr.setECG_WAVE_ONLY(waver_only);
		Bitmap bitmap = pr.renderContent() ;
		pr.test();
		return bitmap;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void getPdfData(BasePaperLayout bpl, boolean waver_only, String savePath)
					throws FileNotFoundException, IOException {
		if (bpl == null) {
			return;
		}
		PdfDocument document = new PdfDocument();
		PageRender pr = new PageRender();
		Paper paper = bpl.getPaper();
		// The page takes the paper's pixel size, which the caller set up at 72 dpi, so one pixel
		// matches one PDF point.
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int)paper.getmPixelWidth(), (int)paper.getmPixelHeight(), 1).create();
		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();
		canvas.drawColor(Color.WHITE);
		
		EcgBitValue ecgBitValue = bpl.getEcgBitValue();
		LinkedList<Element> elements = new LinkedList<Element>();
		bpl.copyElements(elements);
		//导联元素的x坐标右移12
		for (Element ele : elements) {
			if (ele.getType() == 2) {
				((EcgLeadElement)ele).getPoint().x += 12;
			}
		}
		pr.setEcgParam(ecgBitValue, bpl.getGain(), bpl.getSpeed(), waver_only);
		pr.setPaperParam(paper.getWidthMM(), paper.getHeightMM(), 72);
		pr.renderContent(canvas, bpl);
		document.finishPage(page);
		// The nested finally blocks close the stream before the document. They also close the
		// document when opening or writing the file throws, and the exception still reaches the
		// caller.
		try {
			FileOutputStream out = new FileOutputStream(savePath);
			try {
				document.writeTo(out);
			} finally {
				out.close();
			}
		} finally {
			document.close();
		}
	}
	
	private final ElementRender elementRenderer = new ElementRender() {
		@Override
		public void renderElement(Element element) {
			// Type codes map to element classes: 1 text, 2 lead, 3 grid background, 4 line, 5
			// colour rectangle, 6 time axis, 7 image. In wave-only mode only text and grid are
			// skipped, so leads, lines, rectangles, axes and images are still drawn. Unknown codes
			// are ignored.
			switch (element.getType()) {
			case 1:
				if (ECG_WAVE_ONLY) return;
				TextElement se = (TextElement)element;
				renderStringElement(se);
				break;
			case 2:
				EcgLeadElement el = (EcgLeadElement)element;
				renderEcgLeadElement(el);
				break;
			case 3:
				if (ECG_WAVE_ONLY) return;
				FillBackgroundElement ele = (FillBackgroundElement)element;
				renderGrid(ele);
				break;
			case 4:
				LineElement line = (LineElement)element;
				renderLine(line);
				break;
			case 5:
				ColorRectElement cre = (ColorRectElement)element;
				renderColorRectElement(cre);
				break;
			case 6:
				TimeLineElement tle = (TimeLineElement)element;
				renderTimeLineElement(tle);
				break;
			case 7:
				ImageElement ie = (ImageElement)element;
				renderImageElement(ie);
				break;
			default:
				break;
			}
		}
	};
	
	Paint pLine  = new Paint();
	Paint pRect  = new Paint();
	Paint pText  = new Paint();
	Paint imageRect = new Paint();
	
	private Bitmap renderContent() {
		if (bpl == null || paper == null){
			return null; 
		}
		
	    // RGB_565 has no alpha channel, so the white fill that follows becomes the page
	    // background.
	    bitmap = creatBitmap(paper);  
	    canvas = new Canvas(bitmap);
	    canvas.drawColor(Color.WHITE);
	  
	    bpl.renderNow(elementRenderer);
	  
	    return bitmap;
	}

	private void setBasePaperLayout(BasePaperLayout bpl) {
		if (bpl == null) {
			return;
		}
		
		this.bpl = bpl;
		this.paper = bpl.getPaper();
		// mmDotSpace is speed divided by sample rate: with speed 25 and sample 500, each sample
		// sits 0.05 mm right of the one before.
		EcgBitValue bv = bpl.getEcgBitValue();
		if (bv == null){
			return;
		}
		mmPerBit = bv.getMmPerBit(bpl.getGain());
		baseLine = (short) bv.getBaseline();
		mmDotSpace = bpl.getSpeed() / bv.getSample();
	}

	public void setECG_WAVE_ONLY(boolean eCG_WAVE_ONLY) {
		this.ECG_WAVE_ONLY = eCG_WAVE_ONLY;
	}
	/**
	 * 创建空白的bitmap
	 * @param paper 纸张,决定bitmap的宽度和高度
	 */
	private Bitmap creatBitmap(Paper paper) {
		if (paper == null){
			return null;
		}
		
	    int width = (int)paper.getmPixelWidth();
	    int height = (int)paper.getmPixelHeight();
		
		Log.d(BitmapMaker.class.getName(), "creatBitmap--- w="+width+",h="+height);
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}
	
	private void renderStringElement(TextElement element) {
		if (element == null) {
			return;
		}
		
		drawText(element.getPoint().x, element.getPoint().y, element.getString(), element.getSize(), element.getColor(), element.getAlign());
		
	}
	
	private void renderEcgLeadElement(EcgLeadElement element) {
		if (element == null){
			return;
		}
		String tag = element.getTag();
		short[] data = element.getData();
		
		if (data == null){
			return;
		}
		
		float x = element.getPoint().x;
		float y = element.getPoint().y ;
		
		
		//画标签
		drawText(bpl.getEcgLeadTagLeft(), y-3, tag, 3, Color.BLACK, Paint.Align.LEFT);
		
		//画波形
		drawEcgLeadWave(bpl.getEcgLeadWaveLeft(), y, data, 1, null);
		
		//画标准矩形波 高度为增益,总宽5mm
		drawStandSquareWave5mm(bpl.getEcgLeadStandLeft(), y, bpl.getGain(), 1, null);
		
		
	}
	
	
	/**
	 * 绘制心电数据波形
	 * 
	 * @param x 左边x坐标
	 * @param y 基线y坐标
	 * @param data 画心电波型的数据 short数组
	 * @param lineWidth 线宽
	 * @param point : 记录 绘制心电数据的起点
	 */
	private void drawEcgLeadWave(float x, float y, short[] data, float lineWidth, PointF point) {
		float space = getDotSpace();
			
		if (point != null){
			point.x = x;
			point.y = y -getYmm(data[0]);
		}
		
		// Draws data.length - 1 segments, each joining sample i to sample i+1. Because x moves on
		// before the first segment, sample 0 is drawn one dot space right of the given x. One
		// sample draws nothing. An empty array draws nothing when point is null, but throws when
		// point is given, because of the data[0] read.
		for (int i = 0; i < data.length - 1; i++) {
			x += space;
			
			float x0 = x ;
			float y0 = y -getYmm(data[i]);
			float x1 = x + space;
			float y1 = y -getYmm(data[i+1]);
			drawLine(x0, y0, x1, y1, lineWidth, Color.BLACK);
		}	
	}
	
	
	/**
	 * 电压信号(bit)-> y方向偏移
	 * @param z 电压信号(bit)
	 * @return y方向偏移(mm)
	 */
	private float getYmm(int z) {
		// The result is subtracted from the baseline y, so values above baseLine go up the page.
		// With mmPerBit 0.005, a value 200 above baseLine lands 1 mm higher.
		return (z - baseLine) * mmPerBit;
	}
	
	
	/**
	 * 每个点需要多大间距
	 */
	private float getDotSpace() {
		return mmDotSpace;
	}
	
	
	/**
	 * 画标准矩形波 高度为gain(mm),总宽5mm
	 * @param x	x坐标
	 * @param y	y坐标
	 * @param gain : 增益比率，每个单位 gain * 每mm电压信号
	 * @param lineWidth 线宽
	 */
	private void drawStandSquareWave5mm(float x, float y, float gain, float lineWidth, PointF point){
		//高度
		float height = gain * 1; 
		
		// The pulse is 1.5 mm flat, a rise of gain mm, 2 mm across the top, a fall, then 1.5 mm
		// flat, so x3 ends at x + 5 mm. With gain 10, the pulse stands 10 mm tall.
		float x0 = x;
		float y0 = y;
		float x1 = x + 1.5f;
		float y1 = y - height;
		
		float x2 = x + 2.0f + 1.5f;
		
		float x3 = 2.0f + x1 + 1.5f;
		
		drawLine(x0, y0, x1, y0, lineWidth, Color.BLACK);
		drawLine(x1, y0, x1, y1, lineWidth, Color.BLACK);
		drawLine(x1, y1, x2, y1, lineWidth, Color.BLACK);
		drawLine(x2, y0, x2, y1, lineWidth, Color.BLACK);
		drawLine(x2, y0, x3, y0, lineWidth, Color.BLACK);
		
		if (point != null){
			point.set(x3, y0);
		}
	}
	
	private void renderLine(LineElement element){
		if (element == null) {
			return;
		}
		drawLine(element.getx0(), element.gety0(), element.getx1(), element.gety1(), element.lineSize, element.getColor());
	}
	
	private void renderGrid(FillBackgroundElement ele){
		// pLine is shared with drawLine. drawLine resets it on each call, so the grid's style
		// changes do not leak into later lines.
		pLine.reset();
		RectF bound = ele.getRectf();
		Log.w("BitmapMaker", "---renderGrid--- bound:"+bound.toString());
		drawGrid(canvas, (int)paper.mm2XPixelNums(bound.left), (int)paper.mm2XPixelNums(bound.right), (int)paper.mm2YPixelNums(bound.top), 
				(int)paper.mm2YPixelNums(bound.bottom), bpl.getPaper().getXDPMM(), pLine);
	}
	
	public void drawLine(float x0, float y0, float x1, float y1, float lineWidth, int color){
		
		// Inputs are in mm; Paper turns them into pixels right before drawing.
		pLine.reset();
		pLine.setStyle(Paint.Style.FILL);
		pLine.setColor(color);
		pLine.setStrokeWidth(lineWidth);
		
		if (canvas == null || paper == null) {
			return;
		}
		
		canvas.drawLine(paper.mm2XPixelNums(x0), paper.mm2YPixelNums(y0), paper.mm2XPixelNums(x1), paper.mm2YPixelNums(y1), pLine);
	}
	
	public void drawColorRect(float left, float top, float right, float bottom, int color){
		pRect.reset();
		pRect.setStyle(Paint.Style.FILL);
		pRect.setColor(color);
		
		if (canvas == null || paper == null) {
			return;
		}
		// Unlike the other draw methods, these coordinates are already pixels;
		// renderColorRectElement converts them first.
		canvas.drawRect(left, top, right, bottom, pRect);
	}
	
	/**
	 * 画文字(坐标,单位:mm)
	 * @param x 文本开始坐标
	 * @param y 文本开始坐标
	 * @param str 文本字符串
	 * @param size 绘制文本大小 单位 mm
	 * @param align 对齐方式
	 */
	public void drawText(float x, float y, String str, float size, int color, Paint.Align align){
		pText.reset();
		pText.setColor(color);
		// Text size is given in mm and scaled on the Y axis, so text height follows the paper's
		// vertical resolution.
		pText.setTextSize(paper.mm2YPixelNums(size));
		pText.setTextAlign(align);
		
		if (canvas == null || paper == null ) {
			return;
		}
		canvas.drawText(str, paper.mm2XPixelNums(x), paper.mm2YPixelNums(y), pText);
	}

	public void drawBitmap(Bitmap bitmap, float x, float y) {
		if (canvas == null || paper == null ) {
			return;
		}
		
		float xp = paper.mm2XPixelNums(x);
		float yp = paper.mm2YPixelNums(y);
		
		canvas.drawBitmap(bitmap, xp, yp, null);
	}
	
	/**
	 * 画心电背景纸
	 * @param canvas
	 * @param left 左边线  单位:像素
	 * @param right 右边线 单位:像素
	 * @param top 上边线 单位:像素
	 * @param bottom 下边线 单位:像素
	 * @param dpmm 每毫米的点数 
	 */
	private static void drawGrid(Canvas canvas, int left, int right, int top, int bottom, float dpmm, Paint p){
		if (canvas == null){
			return;
		}
		
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(0);

		
		// Counts whole millimetres in the pixel span plus one, so the dots include both edges. A
		// 150 px span at about 5.9 px/mm gives 25 + 1 = 26 columns.
		int y = (int)((bottom - top) / dpmm) + 1 ;// mm
		int x = (int)((right - left) / dpmm) + 1; // mm
		
		int y_count = y;
		int x_count = x;
		
		
		p.setColor(-404534);
		p.setColor(Color.BLACK);
		p.setStrokeWidth(1);
		//刻点
		for (int i = 0; i < y_count; i++) {
			float y_shift = i * dpmm;
			float  start_y = top + y_shift;
			
			if(start_y < top || start_y > bottom)
				continue;
			for (int j = 0; j < x_count; j++) {
				float x_shift = j * dpmm;	
				float start_x = left + x_shift;
				canvas.drawPoint(start_x, start_y, p);
			}
		}
		
		p.setColor(-546645);
		p.setColor(-0x777778);
		p.setStrokeWidth(1);
		//画网格线 实线
		for (int i = 1; i <= y_count / 5; i++) {
			float y_shift = i * 5 * dpmm;
			float start_y = top + y_shift;
			
			if(start_y < top || start_y > bottom)
				continue;
			canvas.drawLine(left, start_y, right, start_y, p);//水平向
		}
		
		for (int i = 1; i <= x_count / 5; i++) {
			float x_shift = i * 5 * dpmm;
			float start_x = left + x_shift;
			
			if(start_x < left || start_x > right)
				continue;
			canvas.drawLine(start_x, top, start_x, bottom, p);//竖直向
		}
		
		// The paint is put back to fill style with zero stroke, since the caller reuses it.
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(0);
		
	}
	
	/**
	 * 绘制时间坐标
	 * @param tle
	 */
	private void renderTimeLineElement(TimeLineElement tle) {
		if (canvas == null || bpl == null) {
			return;
		}
		
		if (tle == null){
			return;
		}
		
		int x = (int)tle.left;
		float space = bpl.getSpeed();//一秒
		float eachSpace = bpl.getGain();
		float height = bpl.getEcgLeadWaveRight();
		
		// One tick per second: with lineWidth 250 and speed 25 mm/s, count is 11, giving labels 0s
		// to 10s and a long line from x to x + 250 mm. Positions are cast to int mm, so fractions
		// are cut off.
		int count = (int) (tle.lineWidth / space) + 1;
		
		int bottom = (int)tle.bottom;
		
		int timeTextY = bottom - 3; 
		
		int start_x = x;
		int start_y = timeTextY;
		
		int end_x = x;
		int end_y = bottom;
		
		for (int i = 0; i < count; i++) {
			String timeLabel = i + "s";
			// Each label is centred on its tick, with the tick running from the label's baseline
			// down to the element's bottom edge.
			renderStringElement(ElementFactory.makeTextElement(timeLabel, (int)tle.fontsize, Color.BLACK, 
					start_x, start_y, Paint.Align.CENTER));
			//竖线
			renderLine(ElementFactory.makeLineElement(tle.lineSize, 0, Color.BLACK,
					start_x, start_y, end_x, end_y));
			
			start_x = (int)(x + (i + 1) * space);
			end_x = start_x;
		}
		
		//长线
		float lineY = timeTextY + tle.tagHigh;
		renderLine(ElementFactory.makeLineElement(tle.lineSize, 1, Color.BLACK,
				x, lineY, (int)(x + (count - 1) * space), lineY));
	}
	
	private void renderColorRectElement(ColorRectElement cre) {
		if (cre == null) {
			return;
		}
		
		drawColorRect(paper.mm2XPixelNums(cre.getLeft()), paper.mm2YPixelNums(cre.getTop()), paper.mm2XPixelNums(cre.getRight()), 
				paper.mm2YPixelNums(cre.getBottom()), cre.getColor());
	}
	
	private void renderImageElement(ImageElement ie) {
		if (ie == null) {
			return;
		}
		
		// The ImageElement bounds are turned from mm into pixels, and drawImage stretches the
		// bitmap to fill them.
		float left = paper.mm2XPixelNums(ie.getLeft());
		float top = paper.mm2YPixelNums(ie.getTop());
		float right = paper.mm2XPixelNums(ie.getRight());
		float bottom = paper.mm2YPixelNums(ie.getBottom());
		
		drawImage(ie.getImage(), left, top, right, bottom);
	}

	public void drawImage(Bitmap bitmap, float left, float top, float right, float bottom) {
		if (canvas == null || paper == null ) {
			return;
		}
		
		imageRect.reset();
		RectF rectf = new RectF(left, top, right, bottom);
		// A null source rectangle draws the whole bitmap, scaled into the target pixel rectangle.
		canvas.drawBitmap(bitmap, null, rectf, imageRect);
	}

	/**
	 * 测试中间过程 
	 */
	public void test(){

	}


}
