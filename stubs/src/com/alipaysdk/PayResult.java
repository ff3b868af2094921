// Stand-in for the Alipay SDK's result helper (not served): splits a pay answer of the form
// resultStatus={..};memo={..};result={..} into its parts.
package com.alipaysdk;

public class PayResult {

    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            String value = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            if (part.startsWith("resultStatus")) resultStatus = value;
            if (part.startsWith("memo")) memo = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
