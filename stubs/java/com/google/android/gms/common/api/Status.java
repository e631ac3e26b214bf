// Stand-in for Play Services Status, as the autocomplete stand-in reports an error.
package com.google.android.gms.common.api;

public final class Status {

    private final String message;

    /**
     * Built from a message only, while the real Status carries a status code.
     */
    public Status(String message) {
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }
}
