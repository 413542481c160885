package com.admin.eyepatch.util;

import java.util.Map;

/**
 * The answer of an Alipay payment, read from the map the pay call hands back.
 */
public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, as does a missing key.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    /** "9000" when paid. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
