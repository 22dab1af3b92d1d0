/*
 * Unchecked exception that carries a string error code and optional parameter text, and its
 * message is the code itself. Constructors that take an ErrorCode fill the parameters with that
 * code's description. The variants that take a Throwable keep it as the cause.
 */
package com.eldaza.sap.sdk.exception;

import com.eldaza.sap.sdk.type.ErrorCode;

public class SdkException extends RuntimeException {

    private static final long serialVersionUID = 8420537732775931911L;

    /**
     * errorParams stays null in this form and in the (code, cause) form.
     */
    public SdkException(String code){
        super(code);
        setErrorCode(code);
    }

    public SdkException(String code, String params) {
        super(code);
        setErrorCode(code);
        setErrorParams(params);
    }

    public SdkException(String code, String params,Throwable cause) {
        super(code,cause);
        setErrorCode(code);
        setErrorParams(params);
    }

    public SdkException(String code, Throwable cause) {
        super(code,cause);
        setErrorCode(code);
    }

    /**
     * errorCode.getCode() runs before anything else, so a null ErrorCode raises
     * NullPointerException instead of building this exception.
     */
    public SdkException(ErrorCode errorCode ,Throwable cause) {
        super(errorCode.getCode(),cause);
        setErrorCode(errorCode.getCode());
        setErrorParams(errorCode.getDescription());
    }

    public SdkException(ErrorCode errorCode) {
        super(errorCode.getCode());
        setErrorCode(errorCode.getCode());
        setErrorParams(errorCode.getDescription());
    }

    /**
     * 异常码
     */
    private String	errorCode;

    /**
     * 异常码参数
     */
    private String	errorParams;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorParams() {
        return errorParams;
    }

    public void setErrorParams(String errorParams) {
        this.errorParams = errorParams;
    }

}
