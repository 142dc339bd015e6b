/*
 * Holds two shared string constants: an API key and a complete query request URL.
 */
package com.bravafen.yatapp.utils;

public class ApiAdress {

    public static final String KUAIDIKEY = "YOUR_KUAIDI100_KEY";

    public static final String SELECTKUAIDI = "http://api.kuaidi100.com/api?id=YOUR_KUAIDI100_KEY&com=rufengda&nu=1980342&show=0&muti=1&order=desc";

}
