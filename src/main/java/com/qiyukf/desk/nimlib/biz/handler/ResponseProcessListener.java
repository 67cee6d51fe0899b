/*
 * Declares two callbacks, onPreProcess and onProcessed, each given the Response concerned.
 */
package com.qiyukf.desk.nimlib.biz.handler;

import com.qiyukf.desk.nimlib.biz.response.Response;

public interface ResponseProcessListener {
    
    void onPreProcess(Response response);
    
    void onProcessed(Response response);
}
