package common.mobile.base.core.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request as the page (PowerXmlHttpMgr) or the push poll (PushServiceProc) describes it,
 * and, after NetClient ran it, its response body.
 */
public class HttpRequestInfo {
    public String method;
    public String url;
    public int timeout;
    // The headers as a JSON object, e.g. {"User-Agent":"PowerApp Mobile"}.
    public String headerJson;
    // Form fields of a POST.
    public Map<String, String> params = new HashMap<>();
    public StringBuffer response = new StringBuffer();

    // headerJson as a map; empty when no headers were set, since NetClient iterates it.
    public Map<String, String> getHeaders() {
        Map<String, String> headers = null;
        if (headerJson != null && !headerJson.isEmpty()) {
            headers = new Gson().fromJson(headerJson, new TypeToken<Map<String, String>>() {}.getType());
        }
        return headers != null ? headers : new HashMap<String, String>();
    }
}
