/*
 * Stand-in for the iFlytek speech error (com.iflytek.cloud), which is not served here.
 */
package com.iflytek.cloud;

public class SpeechError {

    private final String description;

    SpeechError(String description) {
        this.description = description;
    }

    /** The description; there are no error codes here to add. */
    public String getPlainDescription(boolean withCode) {
        return description;
    }
}
