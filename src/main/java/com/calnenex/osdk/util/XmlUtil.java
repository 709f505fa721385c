/*
 * Writes a record's fields as one UTF-8 XML document: a root record element holding one child per
 * field, then one file element per record item in list order. Success comes back as a boolean; any
 * exception is printed and gives false, and the stream is closed either way, which can leave a
 * partial file at path.
 */
package com.calnenex.osdk.util;

import android.util.Xml;

import com.calnenex.osdk.beans.Record;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.Arrays;

/** The summary of a record that goes into its upload zip beside the _main.MED files. */
public class XmlUtil {

    public static boolean saveRecordToXml(Record record, String path) {
        FileOutputStream out = null;
        try {
            // An existing file at path is overwritten.
            out = new FileOutputStream(path);
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "utf-8");
            // The true marks the document standalone in the XML declaration.
            xml.startDocument("utf-8", true);
            xml.startTag(null, "record");
            tag(xml, "id", record.id);
            tag(xml, "uid", record.uid);
            tag(xml, "fileUniqueId", record.fileUniqueId);
            tag(xml, "createRecordTime", record.createRecordTime);
            tag(xml, "duration", record.duration);
            tag(xml, "size", record.size);
            tag(xml, "deviceId", record.deviceId);
            tag(xml, "averageHeartRate", record.averageHeartRate);
            tag(xml, "normalRange", record.normalRange);
            tag(xml, "suspectedRisk", record.suspectedRisk);
            // Arrays.toString gives the form [a, b], or the text null for a null array, which is
            // written as it is.
            tag(xml, "heartRectPercentages", Arrays.toString(record.heartRectPercentages));
            tag(xml, "rhythmRectPercentages", Arrays.toString(record.rhythmRectPercentages));
            tag(xml, "rhythmType", String.valueOf(record.rhythmType));
            if (record.recordItems != null) {
                for (int i = 0; i < record.recordItems.size(); i++) {
                    tag(xml, "file", record.recordItems.get(i).fileName);
                }
            }
            xml.endTag(null, "record");
            xml.endDocument();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void tag(XmlSerializer xml, String name, String value) throws Exception {
        xml.startTag(null, name);
        // A null value becomes an empty element rather than being passed on to the serializer.
        xml.text(value == null ? "" : value);
        xml.endTag(null, name);
    }
}
