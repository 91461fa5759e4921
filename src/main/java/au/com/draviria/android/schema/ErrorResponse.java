/*
 * Holds an error body with a message and a headline; unlike the other responses it does not extend
 * AbstractResponse, and handlers forward it under "errorResponse".
 */
package au.com.draviria.android.schema;

import java.io.Serializable;

public class ErrorResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private String error;
    private String errorHeadline;

    public String getErrorHeadline() {
        return errorHeadline;
    }

    public void setErrorHeadline(String errorHeadline) {
        this.errorHeadline = errorHeadline;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
