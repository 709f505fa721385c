/*
 * Starts system print jobs, both titled "Ecg Report Document". One streams a saved PDF file
 * through PdfFilePrintDocumentAdapter; the other renders an EcgData2Pdf report through
 * ReportTestAdapter.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintJob;
import android.print.PrintManager;

import com.calnenex.report.EcgData2Pdf;

/**
 * 描述:仅提供pdf打印的几个方法
 */

public class SentPdf2PrintService {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static PrintJob startAprintJob(Activity activity, String fileName) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // Passing null attributes leaves the initial print settings to the framework.
        return printManager.print("Ecg Report Document", new PdfFilePrintDocumentAdapter(fileName), null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static PrintJob testPrint(Activity activity, EcgData2Pdf ecgData2Pdf) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        ReportTestAdapter printAdapter = new ReportTestAdapter(activity);
        // The data is set before print so that the adapter already has it when layout begins.
        printAdapter.setData(ecgData2Pdf);
        return printManager.print("Ecg Report Document", printAdapter, null);
    }
}
