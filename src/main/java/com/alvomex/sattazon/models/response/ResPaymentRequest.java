/*
 * Holds the payment request reply, a status flag and a message, which the Gson converter fills
 * from JSON fields of the same names.
 */
package com.alvomex.sattazon.models.response;

public class ResPaymentRequest {
    private boolean status;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
