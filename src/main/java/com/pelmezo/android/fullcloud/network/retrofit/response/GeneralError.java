package com.pelmezo.android.fullcloud.network.retrofit.response;

import java.io.Serializable;

/**
 * Base error body with a type, a human-readable message and a numeric status code. It is
 * Serializable so that it and its subclasses, such as AutoConfigError, can go through Java
 * serialization.
 */
public class GeneralError implements Serializable {
    public String type;
    public String message;
    /**
     * A primitive, so it reads 0 when the response does not set it. The accessors use the
     * camelCase name StatusCode.
     */
    public int status_code;

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return status_code;
    }

    public String getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int status_code) {
        this.status_code = status_code;
    }

    public void setType(String type) {
        this.type = type;
    }
}
