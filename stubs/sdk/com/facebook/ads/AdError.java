package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError: its message (the code is not read). */
public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
