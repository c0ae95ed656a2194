/*
 * Holds, for each action name, the callback id and responder that a waiting JavaScript call
 * registered, so that a later post for that action can send its result back to the page. The map
 * is concurrent, so regist and post may be called from different threads. Each action holds one
 * entry at a time.
 */
package com.caldevio.kada.jsbridge;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AsyncBridgeManager {
	
    private class ResponeHodle{
        public String callbackId;
        public IRespone respone;
    }
    
    private ConcurrentHashMap<String,ResponeHodle> asyncMap;
    
    /**
     * Registering the same action again replaces the earlier callback, and an empty action stores
     * nothing.
     */
    public void regist(String action, String callbackId, IRespone respone){
        ResponeHodle r = new ResponeHodle();
        r.callbackId = callbackId;
        r.respone = respone;
        if(TextUtils.isEmpty(action)){
            return;
        }
        this.asyncMap.put(action, r);
    }
    
    public void post(String action, ActionResult result, boolean remove){
        if(TextUtils.isEmpty(action)){
            return;
        }
        if(result == null){
            return;
        }
        ResponeHodle r = null;
        // Passing remove as false keeps the entry, so one registration can receive repeated posts.
        if(remove){
            r = this.asyncMap.remove(action);
        }else{
            r = this.asyncMap.get(action);
        }
        if(r == null){
            return;
        }
        IRespone respone = r.respone;
        if(respone == null){
            return;
        }
        String callbackId = r.callbackId;
        if(TextUtils.isEmpty(callbackId)){
            return;
        }
        if(!TextUtils.isEmpty(result.getResult())){
            ResponeUtil.callbackJs(respone, callbackId, result.getResult());
        }
    }
    
    public AsyncBridgeManager(){
        this.asyncMap = new ConcurrentHashMap<>();
    }
    
    void init(){
        this.clear();
    }

    void clear(){
        this.asyncMap.clear();
    }
}
