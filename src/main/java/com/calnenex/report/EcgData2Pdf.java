package com.calnenex.report;

import android.annotation.TargetApi;
import android.os.Build;
import android.print.PrintAttributes;

import com.calnenex.print.ReportPrintAttributes;
import com.valbedor.paper.BitmapMaker;
import com.valbedor.paper.EcgBitValue;
import com.valbedor.paper.Paper;
import com.valbedor.paper.UserInfo;
import com.valbedor.paper.layout.EcgLayout;
import com.valbedor.paper.layout.EcgReportConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ECG report for printing (ReportTestAdapter): the leads laid out by EcgLayout on the page the
 * print framework asks for, written by BitmapMaker as a one-page PDF at 72 dpi.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class EcgData2Pdf {

	private final String name;
	private final EcgReportConstant.ECG_REPORT_TYPE type;
	private final short[][] wave;
	private final EcgBitValue bitValue;
	private final UserInfo userInfo;

	/**
	 * @param name the print document's name
	 * @param userInfo the header's patient line, or null for none
	 */
	public EcgData2Pdf(String name, EcgReportConstant.ECG_REPORT_TYPE type, short[][] wave, EcgBitValue bitValue,
			UserInfo userInfo) {
		this.name = name;
		this.type = type;
		this.wave = wave;
		this.bitValue = bitValue;
		this.userInfo = userInfo;
	}

	public String info() {
		return name;
	}

	/**
	 * Writes the PDF to out. Null attributes give the A4 portrait page of ReportPrintAttributes.
	 */
	public void output(OutputStream out, PrintAttributes attributes) throws IOException {
		ReportPrintAttributes page = new ReportPrintAttributes();
		if (attributes != null) {
			page.setPrintAttributes(attributes);
		}
		Paper paper = new Paper(page.widthMm, page.heightMm);
		paper.initByDpi(ReportPrintAttributes.PDF_DPI);
		EcgLayout layout = new EcgLayout();
		layout.init(paper, userInfo, bitValue, layout.getSpeed(), layout.getGain());
		layout.initEcgData(type, wave);
		layout.prepareRender();

		File pdf = File.createTempFile("report", ".pdf");
		InputStream in = null;
		try {
			BitmapMaker.getPdfData(layout, false, pdf.getPath());
			in = new FileInputStream(pdf);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			pdf.delete();
		}
	}
}
