/*
 * Holds the settings reply, a status flag and the payee id, which the Gson converter fills from
 * JSON fields of the same names.
 */
package com.alvomex.sattazon.models.response;

public class ResGetSettings {
    private boolean status;
    private String upi_id;

    public boolean getStatus() {
        return status;
    }

    public String getUpi_id() {
        return upi_id;
    }
}
