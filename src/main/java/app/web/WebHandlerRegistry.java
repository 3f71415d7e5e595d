/*
 * Lazily created singleton holding the web request handler and resource interceptor. The holder
 * class delays creation until the first getInstance call, and the constructor runs a
 * WebHandlerInitializer.
 */
package app.web;

import webinit.WebHandlerInitializer;

public class WebHandlerRegistry {

   private WebRequestHandler requestHandler;
   private WebResourceInterceptor resourceInterceptor;

   private static final class InstanceHolder {
       private static final WebHandlerRegistry INSTANCE = new WebHandlerRegistry();
   }

   public static WebHandlerRegistry getInstance() {
       return InstanceHolder.INSTANCE;
   }

   public WebRequestHandler getRequestHandler() {
       return this.requestHandler;
   }

   public WebResourceInterceptor getResourceInterceptor() {
       return this.resourceInterceptor;
   }

   private WebHandlerRegistry() {
       new WebHandlerInitializer();
   }

}
