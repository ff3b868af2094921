/*
 * Holds the action name and the two parameter key names, package name and file name, used when
 * sending an exception.
 */
package com.zenveria.android.vdj.exception;

public class ExceptionCollector {

    public final static String ActionSendException = "com.hlp.ExceptionCollector.sendException";
    public final static String ParameterSendExceptionPackageName = "packageName";
    public final static String ParameterSendExceptionFileName = "fileName";
}
