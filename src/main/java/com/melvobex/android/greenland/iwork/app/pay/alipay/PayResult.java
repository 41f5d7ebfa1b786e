/*
 * Splits a raw payment result into key={value} parts and keeps only the resultStatus and result
 * values; either one stays null if its key is missing or the input is null.
 */
package com.melvobex.android.greenland.iwork.app.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：支付宝支付结果，解析 resultStatus={…};memo={…};result={…}
 * resultStatus：9000 成功，8000 等待确认，其它为失败
 */
public class PayResult {

    /**
     * The lazy value ends at the first } followed by ;key={ or by the end of input, so values may
     * contain braces; for example, resultStatus={9000};memo={};result={a} yields 9000 and a.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = PART.matcher(rawResult);
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(matcher.group(1))) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
