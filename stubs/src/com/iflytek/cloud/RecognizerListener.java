// Stand-in for the iFlytek speech SDK (a speech service, not served): hears the results of one session.
package com.iflytek.cloud;

public interface RecognizerListener {

    /**
     * Only onResult is declared in this stub; the SDK's listener also has callbacks for errors,
     * volume, and the start and end of speech.
     */
    void onResult(RecognizerResult results, boolean isLast);
}
