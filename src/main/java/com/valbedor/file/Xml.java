/*
 * Declares the decoder contract for tag maps and formats a tag map as text, one "[key:value]" line
 * ending in CRLF per entry, in HashMap iteration order.
 */
package com.valbedor.file;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述: 和xml操作的接口
 */
public class Xml {

    interface XmlDecoder {
        HashMap<String, String> decode(final byte[] buf);
    }

    public static String getTags(HashMap<String, String> tags) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            sb.append("[" + tag.getKey() + ":" + tag.getValue() + "]\r\n");
        }
        return sb.toString();
    }


}
