// Stand-in for Audience Network's AdError.
package com.facebook.ads;

/**
 * Lacks the real class's error code.
 */
public class AdError {
    static final AdError NETWORK_ERROR = new AdError("Network Error");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
