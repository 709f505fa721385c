/*
 * Looks up a key in a JSON object string and returns its value through getString. It returns ""
 * when the key or json is empty, when json is "[]", when the key is absent, or when parsing throws
 * a JSONException. The "[]" check stops a top-level array from being parsed as an object.
 */
package com.calnenex.osdk.network.service.result;

import com.calnenex.osdk.network.server.ResultParser;
import com.calnenex.osdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BjResultParser implements ResultParser {

    @Override
    public String getValueByKey(String key, String json) {
        String ret = "";
        if(!StringUtil.isEmptyString(key) && !StringUtil.isEmptyString(json) && !"[]".equals(json)){
            try {
                JSONObject jObj = new JSONObject(json);
                if(jObj.has(key)){
                    ret = jObj.getString(key);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return ret;
    }
}
