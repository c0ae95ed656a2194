/*
 * Turns a controller's annotated public methods into actions that page JavaScript can call by
 * name. At construction it scans the runtime class by reflection, so subclass methods are
 * included. Each method marked with ActionAnnotation is keyed by its lowercased name, together
 * with its async flag. onJsCall looks the action up the same way and invokes it. Async actions get
 * the callback id and the arguments and return nothing to the caller, while the return value of a
 * sync action is turned into an ActionResult string.
 */
package com.caldevio.kada.jsbridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseController implements IControllerInvoker {
    
    private class MethodDescription
    {
        public MethodDescription(boolean isAsync, Method action)
        {
            this.isAsync = isAsync;
            this.action = action;
        }
        public boolean isAsync;
        public Method action; 
    }
    
    private Map<String, MethodDescription> actions;

    
    public BaseController()
    {
        buildAction();
    }
    
    private void buildAction()
    {
        actions = new HashMap<String, BaseController.MethodDescription>();
        Class<? extends BaseController> c = this.getClass();
        // getMethods returns only public methods, inherited ones included, so an action must be
        // public to be found.
        Method[] methods = c.getMethods();
        Method method = null;
        for(int i = 0; i < methods.length; i++)
        {
            method = methods[i];
            if(!method.isAnnotationPresent(ActionAnnotation.class))
            {
                continue;
            }
            // Overloads, or names that differ only in case, collide here, and whichever comes
            // later in getMethods order wins; that order is unspecified.
            String actionName = method.getName().toLowerCase();
            MethodDescription methodDescription = new MethodDescription(isAsyncAction(method), method);
            actions.put(actionName, methodDescription);
        }
    }
    
    private boolean isAsyncAction(Method method)
    {
        ActionAnnotation annotation = method.getAnnotation(ActionAnnotation.class);
        return null == annotation ? false : annotation.isAsyn();
    }
    
    public boolean isAsync(String action)
    {
        MethodDescription methodDescription = actions.get(action.toLowerCase());
        return null == methodDescription ? false : methodDescription.isAsync;
    }
    
    public String onJsCall(String callbackId, String action, String... args) {
        if(null == actions){
            return "Not found action in controller";
        }
        MethodDescription methodDescription = (MethodDescription)actions.get(action.toLowerCase());
        if(null == methodDescription){
            return "not found the method " + action;
        }
        Object res = null;
        ActionResult invoke = new ActionResult("");
        try {
            ModelBinder binder = new ModelBinder();
            if(methodDescription.isAsync)
            {
                // The argument array is passed as one element, so an async action must take a
                // String followed by String..., such as callbackId and args. Returning null tells
                // JsBridge there is nothing to send now.
                res = methodDescription.action.invoke(this, callbackId, binder.binder(args));
                return null;
            }else{
                // Here the array becomes the only argument, which matches a String... parameter.
                res = methodDescription.action.invoke( this, binder.binder(args));
                // makeResult yields null for any return type other than null, String or
                // ActionResult, and that case becomes the error result below.
                invoke = makeResult(res);
                if(null == invoke){
                	invoke = new ErrorActionResult("error when the " + action + " invoke");
                }
            }
        } catch (Throwable e) {
        	// Only the stack frames of the caught throwable are joined, with no separator, and its
        	// message is not included.
        	String error = "";
        	for(StackTraceElement t : e.getStackTrace())
        		error += t.toString();
            invoke = new ErrorActionResult("invoke error " + error);
        }
        return invoke.toString();
    }
    
    private ActionResult makeResult(Object res)
    {
        if(null == res)
        {
            return new ActionResult("");
        }else if(res instanceof String){
            return new ActionResult((String)res);
            
        }else if(res instanceof ActionResult)
        {
            return (ActionResult)res;
        }
        
        return null;
        
    }
    
    public void destroy()
    {
        
    }


}
