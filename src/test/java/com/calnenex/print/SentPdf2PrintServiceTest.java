/*
 * Checks that SentPdf2PrintService hands its document to Android printing under the expected name,
 * and that a PDF file is written out byte for byte. Before each test, the PrintManager of a
 * Robolectric activity is given, by reflection, a proxy IPrintManager that only records print()
 * arguments, and the activity as its context. handedAdapter pulls the PrintDocumentAdapter out of
 * the delegate that print() recorded, and layout() runs onLayout with the report print attributes
 * and keeps the resulting info. A test has to call handedAdapter, then layout, before it reads
 * laidOut.
 */
package com.calnenex.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.calnenex.report.EcgData2Pdf;
import com.valbedor.paper.EcgBitValue;
import com.valbedor.paper.layout.EcgReportConstant;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's PrintManager has no service behind it and not the activity as its context;
 * the test gives it both and plays the print service, driving the adapter that print() hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class SentPdf2PrintServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Each entry is the argument array of one print() call; args[0] is the job name and args[1] is
     * the delegate that wraps the adapter.
     */
    private final List<Object[]> printCalls = new ArrayList<>();
    /**
     * Set by the layout callback and null until it runs.
     */
    private PrintDocumentInfo laidOut;
    /**
     * Set by the write callback; it stays null if onWrite never reports back.
     */
    private PageRange[] written;

    @Before
    public void printService() throws Exception {
        // setup() takes the activity through create, start and resume, so it can act as the print
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintManager pm = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // Every IPrintManager method returns null through this proxy, and only print calls are
        // recorded.
        Object service = Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] {IPrintManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) printCalls.add(args);
                    return null;
                });
        set(pm, "mService", service);
        set(pm, "mContext", activity);
    }

    private static void set(Object o, String field, Object value) throws Exception {
        // The field is looked up on the object's own runtime class only, so it must be declared
        // there; setAccessible lets a private field be written.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The adapter inside the delegate that print() handed to the service. */
    private PrintDocumentAdapter handedAdapter() throws Exception {
        // Exactly one print job is expected per test.
        assertEquals(1, printCalls.size());
        assertEquals("Ecg Report Document", printCalls.get(0)[0]);
        // The delegate class is not public, so its mDocumentAdapter field is read by reflection.
        Field f = printCalls.get(0)[1].getClass().getDeclaredField("mDocumentAdapter");
        f.setAccessible(true);
        return (PrintDocumentAdapter) f.get(printCalls.get(0)[1]);
    }

    private void layout(PrintDocumentAdapter adapter) {
        PrintAttributes attrs = new ReportPrintAttributes().buildPrintAttributes();
        // There are no previous attributes and no extras; the callback keeps the info and ignores
        // the changed flag.
        adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut = info;
            }
        }, null);
    }

    @Test
    public void pdfFileIsHandedToThePrintServiceAndWrittenOutUnchanged() throws Exception {
        // A minimal PDF whose bytes the adapter must copy out unchanged.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".getBytes("US-ASCII");
        File in = tmp.newFile("report.pdf");
        Files.write(in.toPath(), pdf);
        File out = tmp.newFile("spooled.pdf");

        // A null return from startAprintJob is what this test treats as the job being started.
        assertNull(SentPdf2PrintService.startAprintJob(activity, in.getPath()));
        PrintDocumentAdapter adapter = handedAdapter();
        layout(adapter);
        // The document is named after the file's base name, without its directory.
        assertEquals("report.pdf", laidOut.getName());
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY);
        // The assertions that follow depend on onWrite calling onWriteFinished before it returns.
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written = pages;
                    }
                });

        assertArrayEquals(new PageRange[] {PageRange.ALL_PAGES}, written);
        // The spooled output must match the input byte for byte.
        assertArrayEquals(pdf, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void ecgReportIsHandedToThePrintServiceUnderItsName() throws Exception {
        EcgBitValue bv = new EcgBitValue();
        bv.set(3, 4096, 200, 500);
        // A report of one channel made of 500 zero samples; its title is the name expected on the
        // print job.
        EcgData2Pdf report = new EcgData2Pdf("ECG 2024-05-01", EcgReportConstant.ECG_REPORT_TYPE.ECG_1,
                new short[][] {new short[500]}, bv, null);

        SentPdf2PrintService.testPrint(activity, report);
        layout(handedAdapter());

        assertEquals("ECG 2024-05-01", laidOut.getName());
    }
}
