/*
 * Maps route strings to controllers in one lazily created instance, ignoring anything from the
 * first '?' on, so 'detail?id=3' and 'detail' share a key. The holder class defers creating the
 * instance until getInstance is first called, and the map itself is a plain HashMap.
 */
package com.caldevio.kada.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class RouteHandler {
    
    private Map<String, IControllerInvoker> routes;
    
    private static class FactoryHolder
    {
        public static RouteHandler instance = new RouteHandler();
    }
    
    public static RouteHandler getInstance()
    {
        return FactoryHolder.instance;
    }
    
    private RouteHandler()
    {
        this.routes = new HashMap<String, IControllerInvoker>();
    }
    
    public IControllerInvoker getController(String route)
    {
        String key = removeUrlParam(route);
        if(this.routes.containsKey(key))
        {
            return this.routes.get(key);
        }
        return null;
    }
    
    private String removeUrlParam(String route){
        int index = route.indexOf("?");
        // Only a '?' after the first character cuts the route, so '?a=1' stays whole as its own
        // key.
        if(index < 1){
            return route;
        }
        return route.substring(0, index);
    }
    
    public boolean hasRoute(String route)
    {
        String key = removeUrlParam(route);
        if(null == routes)
        {
            return false;
        }
        return this.routes.containsKey(key);
    }
    
    public void registController(String route, Controller controller)
    {
        String key = removeUrlParam(route);
        this.routes.put(key, controller);
    }
}
