/*
 * Generic answer envelope. A message made by the no-argument constructor already reads as a
 * success, and errorDesc and responseBody stay null until they are set.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/** The envelope of every REST answer: retCode "200" on success, else errorDesc says why. */
public class ResponseMsg<T> implements Serializable {
    public static final String SUCCESS = "200";
    public static final String ERROR = "500";

    /**
     * Because the default is SUCCESS, a failure only shows if retCode is set explicitly, for
     * example to ERROR.
     */
    private String retCode = SUCCESS;
    private String errorDesc;
    private T responseBody;

    public ResponseMsg() {
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public T getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(T responseBody) {
        this.responseBody = responseBody;
    }
}
