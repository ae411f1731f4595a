package com.f.xbnlkjdxcbs.entities;

import java.util.Map;

/**
 * The result map that Alipay's PayTask.payV2 returns: "resultStatus" ("9000" is a paid order) and
 * "result" (the signed result text).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
