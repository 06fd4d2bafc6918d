/*
 * Sends a POST to the configured base URL plus the given path, then turns the JSON reply into an
 * ABRet; a missing reply or any exception while reading it gives code "20000" with the fixed
 * failure message.
 */
package unnamed;

import com.dalnofen.absdk.ABRet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
用于以调用接口的方式操作盒子
 */
public final class ApiService {
    public static ABRet request(String path, Map<String, Object> params) {
        RequestParams requestParams = new RequestParams(1);
        requestParams.setHost(ServerConfig.getBaseUrl());
        requestParams.setPost(true);
        requestParams.setPath(path);
        requestParams.addParams(params);
        HttpResult result = HttpRequester.send(requestParams);
        JSONObject json = null;
        // A missing result and a result without JSON both leave json null, which parseResponse
        // reports as failure.
        if (result != null && result.json != null) {
            json = result.json;
        }
        return parseResponse(json);
    }

    private static ABRet parseResponse(JSONObject json) {
        ABRet ret = new ABRet();
        boolean isOK = true;
        try {
            if (json != null) {
                if (!json.isNull("code")) {
                    // optString also renders a numeric code as text, so a code of 0 arrives as
                    // "0".
                    ret.setCode(json.optString("code", ""));
                }
                if (!json.isNull("msg")) {
                    ret.setMsg(json.optString("msg", ""));
                }
                if (!json.isNull("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Null-valued data entries become empty strings, so {"id":null} maps
                            // id to "".
                            String value = "";
                            if (!data.isNull(key)) {
                                value = data.optString(key, "");
                            }
                            map.put(key, value);
                        }
                        ret.setDicDatas(map);
                    }
                }
            } else {
                isOK = false;
            }
        } catch (Exception e) {
            isOK = false;
        }
        // If anything in the try throws, this replaces whatever code, message or data map was
        // already set.
        if (!isOK) {
            ret.setCode("20000");
            ret.setMsg("操作失败");
            ret.setDicDatas(null);
        }

        return ret;
    }
}
