/*
 * Carries an init failure as a numeric error code, a text message or a wrapped exception, and each
 * constructor sets only its own one of these.
 */
package com.obvanor.hi7.foundation.init;

public class CustomException extends Exception {
    public static final int ERRCODE_DIFVERSION=-101;//版本不一致
    public static final int ERRCODE_ILEAGSIGN=-102;//签名不正确
    private int errorCode;
    private String errorMessage;

    public CustomException(int code) {
        this.errorCode=code;
    }

    public CustomException(String message){
        this.errorMessage=message;
    }

    public CustomException(Exception e) {
        super(e);
    }

    /**
     * Only the String constructor sets the message, so this method and getMessage return null for
     * errors built from a code or an exception.
     */
    public String toString() {
        return this.errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
    @Override
    public String getMessage(){
        return this.errorMessage;
    }
}
