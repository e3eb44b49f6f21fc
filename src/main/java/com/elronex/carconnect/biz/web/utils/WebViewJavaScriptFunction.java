/*
 * Callback interface with a single method that receives a String tag.
 */
package com.elronex.carconnect.biz.web.utils;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
