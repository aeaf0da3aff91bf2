/*
 * Response envelope with public resultcode, resultinfo, data and row, plus private returnCode and
 * returnMessage that have getters only.
 */
package com.obnedor.server.bean;

public class HttpResultBean<T> {

    public String resultcode;
    public String resultinfo;
    public T data;
    /**
     * row shares type T with data, so both hold the same kind of payload.
     */
    public T row;

    private String returnCode;

    private String returnMessage;

    public String getResultcode() {
        return resultcode;
    }

    public String getResultinfo() {
        return resultinfo;
    }

    public T getRow() {
        return row;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public T getData() {
        return data;
    }


    @Override
    public String toString() {
        // Prints only resultcode and resultinfo, under the label HttpResult.
        return "HttpResult{" +
                "resultcode='" + resultcode + '\'' +
                ", resultinfo='" + resultinfo + '\'' +
                '}';
    }
}
