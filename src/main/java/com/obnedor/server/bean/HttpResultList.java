/*
 * List response envelope: getList reads the list nested in the private row object, while rows is a
 * separate public list.
 */
package com.obnedor.server.bean;

import java.util.List;

public class HttpResultList<T> {

    private String resultcode;
    private String resultinfo;

    /**
     * Reads row.list, not the public rows field, so row must be set before this is called.
     */
    public List<T> getList() {
        return row.list;
    }

    public String getResultcode() {
        return resultcode;
    }

    public String getResultinfo() {
        return resultinfo;
    }

    /**
     * Inner class pairing one page's list with totalpage, which is kept as a String.
     */
    class Rows<T>{
        public List<T> list;
        public String totalpage;
    }


    public List<T> rows;

    private Rows<T> row;

    @Override
    public String toString() {
        return "HttpResult{" +
                "resultcode='" + resultcode + '\'' +
                ", resultinfo='" + resultinfo + '\'' +
                '}';
    }
}
