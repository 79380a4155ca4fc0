/*
 * Splits an order string on & and then each piece at its first =, so a=1&b="x=y" gives a→1 and
 * b→"x=y", with the quotes kept.
 */
package com.talmelia.pay.payutil;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析 "k=v&k=v" 形式的订单串（值保留原样，可能带引号）
 */
public class HtmlParse {

    public static Map<String, String> URLRequest(String strURL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        // Null or empty input gives an empty map, never null.
        if (TextUtils.isEmpty(strURL)) {
            return mapRequest;
        }
        String[] arrSplit = strURL.split("&");
        for (String strSplit : arrSplit) {
            int index = strSplit.indexOf('=');
            // Pieces with no = or with an empty key are skipped; a repeated key keeps its last
            // value.
            if (index > 0) {
                mapRequest.put(strSplit.substring(0, index), strSplit.substring(index + 1));
            }
        }
        return mapRequest;
    }
}
