/*
 * Keeps one client-wide Context and one Context per app id. An app's Context is created on its
 * first request and the same object is returned afterwards; the client Context is created only by
 * init.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.manager.context.Context;

import java.util.HashMap;

/**
 *  上下文管理器
 */
public class ContextManager {

    private static Context clientContext;
    private static HashMap<String, Context> appContexts = new HashMap<String, Context>();

    public void init(){

        clientContext = new Context();
    }

    /**
     * @return the clientContext
     */
    public static Context getClientContext() {
        return clientContext;
    }

    public static Context getAppContext(String appId) {
        Context context = appContexts.get(appId);
        if(context == null){
            context = new Context();
            appContexts.put(appId, context);
        }
        return context;
    }

}
