/*
 * Carries a server return code and message as an unchecked exception, so a failed reply can end an
 * RxJava chain and reach a subscriber's error path. It also holds the success codes that callers
 * compare against.
 */
package com.obnedor.server;

/**
 * des:自定义异常
 */
public class ApiException extends RuntimeException {

    public static final String CODE_SUC_200 = "200";
    public static final String CODE_SUC = "000000";   //请求成功
    public static final int CODE_XXXXXX = 100;
    public static final int CODE_YYYYYY = 101;

    public String mCode;
    public String mMessage;

    public ApiException(String code, String detailMessage) {
        super(detailMessage);
        mCode=code;
        mMessage= detailMessage;
    }


    /**
     * True only for the exact code "000000"; null or "200" give false.
     */
    public static boolean isSUC(String code) {

        if (CODE_SUC.equals(code)) {
            return  true;
        }
        return false;
    }



    private static String getApiExceptionMessage(int code) {
        String message ;
        switch (code) {
            case CODE_XXXXXX:
                message = "哈哈哈哈哈哈哈哈哈哈";
                break;
            case CODE_YYYYYY:
                message = "呵呵呵呵呵呵呵呵呵呵";
                break;
            default:
                message = "嘿嘿嘿嘿嘿嘿嘿嘿嘿嘿";
        }
        return message;
    }

}
