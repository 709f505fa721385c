/*
 * Converts tag maps to and from small XML documents with Android's pull serializer and parser.
 * xmlPullEncoder writes each map entry as one element named by the key, with the value as its
 * text. xmlPullDecode walks the parse events and collects each element name and its text back into
 * a map. decoder wraps xmlPullDecode behind the Xml.XmlDecoder interface.
 */
package com.valbedor.file;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * * @功能描述: 生命tag的关键的标签
 */
public class XmlTagMaker {
    /**
     * Returns null when decoding fails with an IOException, otherwise the decoded map, which can
     * be empty.
     */
    static final Xml.XmlDecoder decoder = new Xml.XmlDecoder() {

        @Override
        public HashMap<String, String> decode(byte[] buf) {

            HashMap<String, String> tags = null;
            try {
                tags = xmlPullDecode(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return tags;
        }
    };

    public static Xml.XmlDecoder getXmlDecoder() {
        return decoder;
    }

    public static byte[] xmlPullEncoder(HashMap<String, String> tag) {
        XmlSerializer serializer;
        try {
            serializer = android.util.Xml.newSerializer();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // UTF-8 is used in both setOutput and the declaration; the true argument marks the
            // document standalone.
            serializer.setOutput(buffer, "utf-8");
            serializer.startDocument("utf-8", true);

            Set<Map.Entry<String, String>> tags = tag.entrySet();

            for (Map.Entry<String, String> entry : tags) {

                String tn = entry.getKey();
                String content = entry.getValue();

                // Elements are written side by side with no enclosing root element, in map
                // iteration order.
                serializer.startTag(null, tn);
                serializer.text(content);
                serializer.endTag(null, tn);
            }
            serializer.endDocument();

            return buffer.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any serializer failure is printed, and null is returned instead of the bytes.
        return null;
    }

    public static HashMap<String, String> xmlPullDecode(byte[] buf) throws IOException {

        XmlPullParser parser = android.util.Xml.newPullParser();

        HashMap<String, String> datas = new HashMap<String, String>();

        // 为Pull解析器设置要解析的XML数据
        try {
            parser.setInput(new ByteArrayInputStream(buf), "UTF-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        int event = 0;
        try {
            event = parser.getEventType();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_DOCUMENT:// 文档开始事件

                    Log.i(XmlTagMaker.class.getSimpleName(), "xmlPullDecode --- START_DOCUMENT");
                    break;
                case XmlPullParser.START_TAG:// 开始元素事件
                    Log.i(XmlTagMaker.class.getSimpleName(), "xmlPullDecode --- START_TAG");
                    String tag = parser.getName();


                    Log.i(XmlTagMaker.class.getSimpleName(), "xmlPullDecode --- tag:" + tag);

                    String content = null;
                    try {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag; an element with child elements makes it throw, so content stays
                        // null and the entry is skipped.
                        content = parser.nextText();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }

                    Log.i(XmlTagMaker.class.getSimpleName(), "xmlPullDecode --- content:" + content);


                    if (content != null) {
                        // A repeated element name replaces the earlier value.
                        datas.put(tag, content);
                    }
                    break;

            }
            try {
                event = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A failure while moving to the next event ends the loop as an IOException, while
                // the earlier parser errors are only printed.
                throw new IOException(e);
            }

        }

        return datas;
    }


}
