// Stand-in for the iFlytek speech SDK (a speech service, not served): parameter names.
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String ENGINE_TYPE = "engine_type";
    public static final String RESULT_TYPE = "result_type";
}
