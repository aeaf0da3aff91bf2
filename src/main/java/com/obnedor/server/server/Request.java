/*
 * Holds one HTTP request, filled by AppServer.resolveSession. setQueryString parses the raw query
 * into a map of its own, separate from the parameter map NanoHTTPD supplies. getParameter reads
 * the query map and getParam the parameter map; both return an empty string for an absent key.
 */
package com.obnedor.server.server;

import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Request
 */
public class Request {

    public NanoHTTPD.Method method;
    public String uri;
    private String mQueryString;
    private Map<String, String> queryMap;
    public Map<String, String> headerMap;
    public Map<String, String> paramsMap;

    public void setQueryString(String queryString) {
        mQueryString = queryString;
        queryMap = getStringMap(queryString);
    }

    @Override
    public String toString() {
        return "METHOD:" + method + "\n"
                + "URI:" + uri + "\n"
                + "QUERY:" + getMapString(queryMap) + "\n"
                + "HEADER:" + getMapString(headerMap) + "\n"
                + "PARAMS:" + getMapString(paramsMap);
    }

    /**
     * Renders a map as "[k=v;k2=v2;]"; a null map gives an empty string.
     */
    private String getMapString(Map<String, String> map) {
        StringBuffer msg = new StringBuffer();
        if (map != null) {
            msg.append("[");

            for (Map.Entry<String, String> kv : map.entrySet()) {
                msg.append(kv.getKey());
                msg.append("=");
                msg.append(kv.getValue() + ";");
            }

            msg.append("]");
        }

        return msg.toString();

    }

    /**
     * Splits on '&', then on the first '=' only. Nothing is URL-decoded, and a repeated key keeps
     * its last value: "a=1&b=x=y&c" gives a=1, b=x=y and c="". An empty or null query gives an
     * empty map.
     */
    public static Map<String, String> getStringMap(String queryString) {
        Map<String, String> mapData = new HashMap<>();
        if (!TextUtils.isEmpty(queryString)) {
            String[] dataArray = queryString.split("&");
            for (String dataKV:dataArray) {
                String[] kAndV = dataKV.split( "=", 2);
                // 只在第一个等号处分开，值里的等号保留；没有值的参数（如 "a" 或 "a="）记为空串
                mapData.put(kAndV[0], kAndV.length > 1 ? kAndV[1] : "");
            }
        }
        return mapData;
    }

    public String getParameter(String key) {
        String value = "";
        if (queryMap != null && queryMap.containsKey(key)) {
            value = queryMap.get(key);
        }
        return value;
    }

    /**
     * Unlike getParameter, reads the session parameter map rather than the self-parsed query.
     */
    public String getParam(String key) {
        String value = "";
        if (paramsMap != null && paramsMap.containsKey(key)) {
            value = paramsMap.get(key);
        }
        return value;
    }
}
