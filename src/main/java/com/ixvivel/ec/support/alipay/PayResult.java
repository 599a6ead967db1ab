/*
 * Parses the raw result string that the Alipay SDK returns. It splits the string on ";" and keeps
 * the text between "key={" and the last "}" for the resultStatus, result and memo parts. Callers
 * compare getResultStatus() with "9000" to tell whether the payment succeeded.
 */
package com.ixvivel.ec.support.alipay;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}，resultStatus为9000表示支付成功
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // A null input leaves all three fields null, and toString then prints "null" inside each
        // pair of braces.
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result"; swapping the two branches would send the status into the result field.
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            } else if (item.startsWith("memo")) {
                memo = getValue(item, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // For example, "memo={ok}" yields "ok". An item that lacks either the "key={" prefix or a
        // closing "}" makes substring throw.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
