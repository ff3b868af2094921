// Stand-in for the iFlytek speech SDK (a speech service, not served): told when the recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
