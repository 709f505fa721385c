/*
 * Turns a list of Elements and ECG scaling into a report file. createReport picks the format from
 * the end of the path. It then builds a BasePaperLayout on a landscape Paper, adds every element
 * to the body and calls prepareRender before BitmapMaker draws it. PNG and JPEG output goes
 * through a Bitmap that makeFile writes. A path ending in pdf or PDF goes to
 * BitmapMaker.getPdfData instead.
 */
package com.valbedor.paper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.Log;

import com.valbedor.paper.layout.BasePaperLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 
 *         基于比特数据的报告生成器。支持生成pdf、png,jpg文件。
 */
public class CustomEcgReportMaker {

	public static int DPI = 150;
	public static final String PNG_SUFFIX = ".png";
	public static final String JPG_SUFFIX = ".jpg";
	/**
	 * JPEG quality from 0 to 100 that makeFile uses. It is static and mutable, so every call
	 * shares it.
	 */
	public static int JPEG_QUALITY = 60;
	public static boolean ECG_WAVE_ONLY=false;
	public static final String ver = "20150210";

	/**
	 * 输入到图片路径中。
	 * 
	 * @param path
	 * @param elements
	 * @param ecgBitValue
	 * @param speed
	 * @param gain
	 * @param dpi
	 * @param waveOnly
	 * @param paperWidth
	 * @param paperHeight
	 */
	public static boolean createReport(String path,
			List<Element> elements, EcgBitValue ecgBitValue,
			float speed, float gain, int dpi, boolean waveOnly,
			int paperWidth, int paperHeight) {
		// Matching is case-sensitive. "a.PNG" matches through the enum name "PNG", but "a.Png" and
		// "a.jpeg" fall through to the unsupported branch and return false. type is never null
		// past this chain, because the else branch always returns.
		Bitmap.CompressFormat type=null;
		if(path.endsWith(PNG_SUFFIX)){
			type=Bitmap.CompressFormat.PNG;
		}else if(path.endsWith(Bitmap.CompressFormat.PNG.name())){
			type=Bitmap.CompressFormat.PNG;
		}else if(path.endsWith(JPG_SUFFIX)){
			type=Bitmap.CompressFormat.JPEG;
		}else if(path.endsWith(Bitmap.CompressFormat.JPEG.name())){
			type=Bitmap.CompressFormat.JPEG;
		}else{
			if(path.endsWith("pdf") || path.endsWith("PDF")){
				try {
					// The PDF path always uses 72 dpi, whatever dpi was passed. Any I/O failure is
					// printed and turned into a false result.
					createPdfReport(elements, ecgBitValue, speed, gain, 72, waveOnly, paperWidth, paperHeight, path);
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}else{
				Log.d("CustomEcgReportMaker", "createReport -- unsurport file:" + path);
				return false;
			}
		}
		// 创建Bitmap对象
		Bitmap bitmap = createBitmapReport(elements, ecgBitValue, speed, gain,dpi, waveOnly, paperWidth, paperHeight);
		return makeFile(type, bitmap, path);

	}

	/**
	 * The order matters. Orientation must be set before initByDpi, because the pixel size comes
	 * from the oriented width and height. prepareRender must run after all body elements are
	 * added, because it copies them into the rendered list.
	 */
	private static Bitmap createBitmapReport(
			List<Element> elements, EcgBitValue ecgBitValue,
			 float speed, float gain, int dpi,
			boolean waveOnly, int paperWidth, int paperHeight) {
		
		BasePaperLayout paperLayout = new BasePaperLayout();
		Paper paper = new Paper(paperWidth, paperHeight);
		paper.setOrientation(Paper.ORIENTATION_H);
		paper.initByDpi(dpi);
		paperLayout.init(paper, null, ecgBitValue, speed, gain);
		for (Element e : elements) {
			paperLayout.addElementInBody(e);
		}
		paperLayout.prepareRender();
		
		return BitmapMaker.getImage(paperLayout, waveOnly);
	}

	/**
	 * Uses the same layout steps as createBitmapReport but hands the prepared layout to
	 * BitmapMaker's PDF writer. The annotation marks it for API level 19.
	 */
	@TargetApi(19)
	private static void createPdfReport(
			List<Element> elements, EcgBitValue ecgBitValue,
			float speed, float gain, int dpi,
			boolean waveOnly, int paperWidth, int paperHeight, String path)
			throws FileNotFoundException, IOException {
		BasePaperLayout paperLayout = new BasePaperLayout();
		Paper paper = new Paper(paperWidth, paperHeight);
		paper.setOrientation(Paper.ORIENTATION_H);
		paper.initByDpi(dpi);
		paperLayout.init(paper, null, ecgBitValue, speed, gain);
		for (Element e : elements) {
			paperLayout.addElementInBody(e);
		}
		paperLayout.prepareRender();

		BitmapMaker.getPdfData(paperLayout, waveOnly, path);
	}

	/**
	 * Creates the file first and then compresses bm into it. PNG is written at quality 100 and
	 * JPEG at JPEG_QUALITY. The result is compress's return value, or false if the file can't be
	 * created or opened. A null type falls back to PNG and appends .png to the path. The stream is
	 * closed in finally on every outcome.
	 */
	private static boolean makeFile(Bitmap.CompressFormat type, Bitmap bm, String path) {
		boolean png = true;
		if(type==null){
			png=true;
			type=Bitmap.CompressFormat.PNG;
			path+=PNG_SUFFIX;
		}else if(type==Bitmap.CompressFormat.PNG){
			png=true;
		}else{
			png=false;
		}
	    File f=new File(path);
	    try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	    FileOutputStream fOut=null;	    
	    try{   
	        fOut = new FileOutputStream(f);   
	        if(png){
	        	return bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	        }else{
	        	return bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fOut);
	        }
	    } catch (FileNotFoundException e) {   
	        e.printStackTrace();
	    }finally{
	    	if(fOut!=null){
	    		try {
					fOut.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
	    	}
	    	
	    }
		return false;
	}
}
