package com.valbedor.paper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.valbedor.paper.element.EcgLeadElement;
import com.valbedor.paper.layout.EcgLayout;
import com.valbedor.paper.layout.EcgReportConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * A4纸上的心电图生成器 
 *
 */
public class A4EcgReportMaker 
{
	public static final String ver = "2014";
	
	/**
	 * Default dpi for the overloads that take none. It applies only to bitmap output, because PDF
	 * output is always laid out at 72 dpi.
	 */
	public static int DPI = 150;//dpi
	
	public static boolean ECG_WAVE_ONLY;
	
	/**
	 * Quality passed to Bitmap.compress for JPEG output only. PNG output is always written with
	 * 100.
	 */
	public static int JPEG_QUALITY = 60;
	
	public static final String JPG_SUFFIX = ".jpg";
	public static final String PNG_SUFFIX = ".png";
	/**
	 * These two endings have no leading dot, so any path ending in pdf or PDF selects PDF output,
	 * e.g. a path ending in report_pdf.
	 */
	public static final String PDF_SUFFIX_LOW = "pdf";
	public static final String PDF_SUFFIX_UP = "PDF";
	/**
	 * 生成A4纸上12导心电+诊断结果 图片
	 * @param savePath  保存路径
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 *@param height 纸的高度
	 */
	public static boolean createReport(
			String savePath,
			EcgReportConstant.ECG_REPORT_TYPE type,
			short[][] wave,
			EcgBitValue bv, 
			float headerHigh,
			float height,
			LinkedList<Element> diagDrawables){
		// Forwards with no patient info, the default DPI and the full report rather than waves
		// only.
		return createReport(savePath, type, wave, bv, null, headerHigh, height, diagDrawables, A4EcgReportMaker.DPI, false);
	}
	/**
	 * 
	 * @param savePath 保存路径
	 * @param type 类型
	 * @param wave 导联数据
	 * @param bv bit值信息
	 * @param headerHigh 报告单头信息区域
	 * @param height 第二部分纸质高度
	 * @param diagDrawables 诊断部分信息
	 * @param dpi 每寸像素数
	 * @param waver_only 是否只是画波形部分
	 */
	public static boolean createReport(
			String savePath,
			EcgReportConstant.ECG_REPORT_TYPE type,
			short[][] wave,
			EcgBitValue bv, 
			float headerHigh,
			float height,
			LinkedList<Element> diagDrawables,
			int dpi,
			boolean waver_only){
		return createReport(
				savePath, 
				type, 
				wave, 
				bv, 
				null, 
				headerHigh, 
				height, 
				diagDrawables, 
				dpi, 
				waver_only);
	}
	
	/**组合文件
	 * 生成A4纸上12导心电+诊断结果 图片
	 * @param savePath  保存路径
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 * @param height 纸的高度
	 *@param ui 用户信息,如果不要病人信息，此处为null
	 */
	public static boolean createReport(boolean no_use, 
			String savePath,//保存路径
			EcgReportConstant.ECG_REPORT_TYPE  type,
			short[][] wave,//导联数据
			EcgBitValue bv, //心电信号的bit映射关系 约定
			UserInfo ui,
			float headerHigh,
			float height){
		// Forwards with patient info but no extra diagnosis elements, at the default DPI.
		return createReport(savePath, type, wave, bv, ui, headerHigh, height, null, A4EcgReportMaker.DPI, false);
	}
	
	/**
	 * 报告单组合
	 * 生成A4纸上12导心电+诊断结果 图片
	 * @param type 生成报告单种类
	 * @param savePath  保存路径
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 * @param height 所需纸质高度
	 * @param diagDrawables 手动增加的要素列表
	 * @param dpi 每英寸点数
	 * @param waver_only 是否只生成中间心电导联数据
	 * @return 成功or fail   
	 */
	private static boolean createReport(
			String savePath,
			EcgReportConstant.ECG_REPORT_TYPE  type,
			short[][] wave,//导联数据
			EcgBitValue bv, //心电信号的bit映射关系 约定
			UserInfo ui, //可为空
			float headerHigh,
			float height,
			LinkedList<Element> diagDrawables,
			int dpi,
			boolean waver_only)
	{
		Bitmap.CompressFormat format = null;
		 boolean makePdf = false;
		// The output format comes from the path ending, tested case-sensitively in this order:
		// .png, PNG, .jpg, JPEG, then pdf or PDF. A path ending in .JPG or .jpeg matches none of
		// these, and the call returns false without writing anything.
		if (savePath.endsWith(PNG_SUFFIX)) {
			 format = Bitmap.CompressFormat.PNG;
		} else if (savePath.endsWith(Bitmap.CompressFormat.PNG.name())) {
			format = Bitmap.CompressFormat.PNG;
		} else if (savePath.endsWith(JPG_SUFFIX)) {
			format = Bitmap.CompressFormat.JPEG;
		} else if (savePath.endsWith(Bitmap.CompressFormat.JPEG.name())) {
			format = Bitmap.CompressFormat.JPEG;
		} else if (savePath.endsWith(PDF_SUFFIX_LOW) || savePath.endsWith(PDF_SUFFIX_UP)){
			makePdf = true;
		} else {
			return false;
		}
		if (makePdf) {
			try {
				// PDF pages are always laid out at 72 dpi, so one pixel is one PDF point. The dpi
				// argument only affects bitmap output.
				createPdfReport(
						type,
						wave, 
						bv, 
						ui, 
						diagDrawables, 
						headerHigh, 
						height,
						72,
						waver_only,
						savePath);
				return true;
			} catch (FileNotFoundException e) {
				// Write failures are logged and reported as false.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return false;
		} else {
			// format is never null on this branch, so makeFile keeps savePath as given.
			Bitmap bt = A4EcgReportMaker.createBitmapReport(type, wave, bv, ui, diagDrawables, headerHigh, height, dpi, waver_only);
			return makeFile(format, bt, savePath);
		}
	}
	
	/**
	 * 生成A4纸上12导心电+诊断结果 位图
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 *@param height 纸的高度
	 *@param ui 用户信息
	 */
	private static Bitmap createBitmapReport(
			EcgReportConstant.ECG_REPORT_TYPE type,
			short[][] wave,//导联数据
			EcgBitValue bv, //心电信号的bit映射关系 约定
			UserInfo ui,
			LinkedList<Element> dias,
			float headerHigh,
			float height,
			int dpi,
			boolean waver_only)
	{
		EcgLayout layout = new EcgLayout();
		Paper paper = Paper.PAPER_TYPE.A4.getType();
		paper.setOrientation(1);
		paper.initByDpi(dpi);
		
		layout.init(paper, ui, bv, layout.getSpeed(), layout.getGain());
		
		// Here header elements are appended after layout.init and before initEcgData. The
		// EcgLeadElement overloads append them after initEcgData instead.
		if (dias != null) {
			for (Element ele :dias) {
				layout.addElementInHeaderLast(ele);
			}
		}
		
		layout.initEcgData(type, wave);
		layout.prepareRender();
		
		return BitmapMaker.getImage(layout, waver_only);
	}
	
	/**
	 * 生成A4纸上12导心电+诊断结果 PDF
	 * @param type 导联类型
	 * @param wave 导联数据
	 * @param bv bit值
	 * @param ui 病人信息
	 * @param diagDrawables 诊断部分
	 * @param headerHigh 头部信息
	 * @param height 纸质高度
	 * @param savePath 保存路径
	 */
	private static void createPdfReport(
			EcgReportConstant.ECG_REPORT_TYPE type,
			short[][] wave,
			EcgBitValue bv, 
			UserInfo ui,
			LinkedList<Element> diagDrawables,
			float headerHigh,
			float height,
			int dpi,
			boolean waver_only,
			String savePath)
					throws FileNotFoundException, IOException
	{
		
		EcgLayout layout = new EcgLayout();
		Paper paper = Paper.PAPER_TYPE.A4.getType();
		paper.setOrientation(1);
		paper.initByDpi(dpi);
		layout.init(paper, ui, bv, layout.getSpeed(), layout.getGain());
		if (diagDrawables != null) {
			for (Element ele :diagDrawables) {
				layout.addElementInHeaderLast(ele);
			}
		}
		layout.initEcgData(type, wave);
		layout.prepareRender();
		
		BitmapMaker.getPdfData(layout, waver_only, savePath);
	}	
	
	/**
	 * 写入文件
	 * @param format 格式
	 * @param bm 图像
	 * @param savePath 保存路径
	 * @return true | false 成功 | 失败
	 */
	private static boolean makeFile(Bitmap.CompressFormat format, Bitmap bm, String savePath) {
		// A null format falls back to PNG and appends .png to the path. The callers here always
		// pass a format.
		boolean isPng = false;
		if (format == null) {
			isPng = true;
			format = Bitmap.CompressFormat.PNG;
			savePath += (PNG_SUFFIX);
		} else {
			isPng = format == Bitmap.CompressFormat.PNG ? true : false;
		}
		
		File file = new File(savePath);
		try {
			// The result is not checked. An existing file is kept and then truncated when the
			// stream opens.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		FileOutputStream out = null; 
		try {
			out = new FileOutputStream(file);
			
			if (isPng) {
				// PNG is lossless, so the quality argument has no effect on it.
				return bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				return bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		finally { 
			// Errors while closing are only logged; the method returns what compress reported.
			if (out != null) {
				try { 
					out.close(); 
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * 生成A4纸上12导心电+诊断结果 图片
	 * @param savePath  保存路径
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 *@param height 纸的高度
	 */
	public static boolean createReport(
			String savePath,//保存路径
			EcgLeadElement[] wave,//导联数据
			float[] gain,
			EcgBitValue bv, //心电信号的bit映射关系 约定
			float headerHigh,
			float height,
			LinkedList<Element> eles){
		// Forwards the lead elements and gain array with no patient info, the default DPI and the
		// full report.
		return createReport(savePath, wave, gain, bv, null, eles, headerHigh, height, A4EcgReportMaker.DPI, false);
	}
	
	/**
	 * 
	 * @param savePath 保存路径
	 * @param wave 导联数据
	 * @param gain 增益信息
	 * @param bv bit值信息
	 * @param headerHigh 头部信息高度
	 * @param height 纸质高度
	 * @param eles 诊断信息element
	 * @param dpi 每寸像素数
	 */
	public static boolean createReport(
			String savePath,//保存路径
			EcgLeadElement[] wave,//导联数据
			float[] gain,
			EcgBitValue bv, //心电信号的bit映射关系 约定
			float headerHigh,
			float height,
			LinkedList<Element> eles,
			int dpi,
			boolean waver_only){
		return createReport(
						savePath, 
						wave, 
						gain, 
						bv, 
						null, 
						eles,
						headerHigh, 
						height, 
						dpi,
						waver_only);
	}
	
	/**
	 * 生成A4纸上12导心电+诊断结果 图片
	 * @param savePath  保存路径
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 *@param height 纸的高度
	 *@param ui 用户信息,如果不要病人信息，此处为null
	 */
	public static boolean createReport(
			boolean ignor,
			String savePath,//保存路径
			EcgLeadElement[] wave,//导联数据
			float[] gain,
			EcgBitValue bv, //心电信号的bit映射关系 约定
			UserInfo ui,
			float headerHigh,
			float height)
	{
		// Forwards with patient info but no extra diagnosis elements, at the default DPI.
		return createReport(
						savePath, 
						wave,
						gain,
						bv, 
						ui, 
						null,
						headerHigh, 
						height, 
						A4EcgReportMaker.DPI,
						false);
	}
	
	/**
	 * 报告单组合
	 * 生成A4纸上12导心电+诊断结果 图片
	 * @param savePath  保存路径
	 * @param wave 导联数据
	 * @param bv 心电信号的bit映射关系 约定
	 * @param headerHigh 心电信号N导联 所需再报告单上占用的高度 单位mm
	 * @param height 所需纸质高度
	 * @param dias 手动增加的要素列表
	 * @param dpi 每英寸点数
	 * @param waver_only 是否只生成中间心电导联数据
	 * @return 成功or fail   
	 */
	private static boolean createReport(
			String savePath,
			EcgLeadElement[] wave,
			float[] gain,
			EcgBitValue bv, 
			UserInfo ui,
			LinkedList<Element> dias,
			float headerHigh,
			float height,
			int dpi,
			boolean waver_only) {
		Bitmap.CompressFormat format = null;
		boolean makePdf = false;
		// Same suffix dispatch as the short[][] variant, with the same endings matched in the same
		// order.
		if (savePath.endsWith(PNG_SUFFIX)) {
			 format = Bitmap.CompressFormat.PNG;
		} else if (savePath.endsWith(Bitmap.CompressFormat.PNG.name())) {
			format = Bitmap.CompressFormat.PNG;
		} else if (savePath.endsWith(JPG_SUFFIX)) {
			format = Bitmap.CompressFormat.JPEG;
		} else if (savePath.endsWith(Bitmap.CompressFormat.JPEG.name())) {
			format = Bitmap.CompressFormat.JPEG;
		} else if (savePath.endsWith(PDF_SUFFIX_LOW) || savePath.endsWith(PDF_SUFFIX_UP)){
			makePdf = true;
		} else {
			return false;
		}
		if (makePdf) {
			try {
				// PDF is also fixed at 72 dpi here, matching the 72 that getPdfData gives
				// PageRender.
				createPdfReport(
						wave, 
						gain, 
						bv, 
						ui, 
						dias,
						headerHigh, 
						height, 
						72,
						waver_only,
						savePath);
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return false;
		} else {
			Bitmap bt = createBitmapReport(
						wave, 
						gain,
						bv, 
						ui, 
						dias,
						headerHigh, 
						height,
						dpi,
						waver_only);
			return makeFile(format, bt, savePath);
		}
	}
	
	/**
	 * 生成A4纸上12导心电+诊断结果 位图
	 * @param wave 导联数据
	 * @param bv bit值
	 * @param ui 病人信息
	 * @param diagDrawables 诊断部分
	 * @param headerHigh 头部信息
	 * @param height 纸质高度
	 */
	private static Bitmap createBitmapReport(
			EcgLeadElement[] wave,
			float[] gain,
			EcgBitValue bv, 
			UserInfo ui,
			LinkedList<Element> diagDrawables,
			float headerHigh,
			float height,
			int dpi,
			boolean waver_only)
	{
		EcgLayout layout = new EcgLayout();
		Paper paper = Paper.PAPER_TYPE.A4.getType();
		paper.setOrientation(1);
		paper.initByDpi(dpi);
		layout.init(paper, ui, bv, layout.getSpeed(), layout.getGain());
		
		// Here lead data is set before the header elements are appended, the reverse of the
		// short[][] variant.
		layout.initEcgData(wave, gain);
		
		if (diagDrawables != null) {
			for (Element ele :diagDrawables) {
				layout.addElementInHeaderLast(ele);
			}
		}
		layout.prepareRender();
		return BitmapMaker.getImage(layout, waver_only);
	}
	
	/**
	 * 生成A4纸上12导心电+诊断结果 PDF
	 * @param wave 导联数据
	 * @param bv bit值
	 * @param ui 病人信息
	 * @param diagDrawables 诊断部分
	 * @param headerHigh 头部信息
	 * @param height 纸质高度
	 * @param savePath 保存路径
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void createPdfReport(
			EcgLeadElement[] wave,
			float[] gain,
			EcgBitValue bv, 
			UserInfo ui,
			LinkedList<Element> diagDrawables,
			float headerHigh,
			float height,
			int dpi,
			boolean waver_only,
			String savePath)
					throws FileNotFoundException, IOException
	{
		
		// PdfDocument needs API 19. @TargetApi only silences lint and adds no runtime version
		// check, so this path must not run on older devices.
		EcgLayout layout = new EcgLayout();
		Paper paper = Paper.PAPER_TYPE.A4.getType();
		paper.setOrientation(1);
		paper.initByDpi(dpi);
		layout.init(paper, ui, bv, layout.getSpeed(), layout.getGain());
		layout.initEcgData(wave, gain);
		if (diagDrawables != null) {
			for (Element ele :diagDrawables) {
				layout.addElementInHeaderLast(ele);
			}
		}
		layout.prepareRender();
		BitmapMaker.getPdfData(layout, waver_only, savePath);
	}
	
}
