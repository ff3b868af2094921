// Stand-in for the iFlytek speech SDK (a speech service, not served): what was heard, as plain text.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String text;

    RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
