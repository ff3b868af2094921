// Stand-in for the iFlytek speech SDK (a speech service, not served). There is no microphone or
// speech service here: a listening session hears only what a test hands to hear(), and hands it
// on as plain text, as the service does with result_type "plain".
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener init) {
        recognizer = new SpeechRecognizer();
        if (init != null) init.onInit(0);
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        // Parameters are kept but never read, so the engine and result type change nothing here,
        // unlike the SDK.
        params.put(key, value);
        return true;
    }

    /**
     * Unlike the SDK, no audio is recorded and 0 is always returned; the session lasts until hear,
     * cancel or destroy clears the listener.
     */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    /** The microphone: what is said during the session that is listening, if any. */
    public void hear(String text) {
        RecognizerListener l = listener;
        listener = null;
        if (l != null) l.onResult(new RecognizerResult(text), true);
    }

    public void cancel() {
        listener = null;
    }

    public void destroy() {
        listener = null;
    }
}
