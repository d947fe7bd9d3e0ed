/*
 * Bundle activator that connects the dashboard server to the platform. On start it creates one
 * shared startup flag and passes it to the service binder, which makes it injectable. It also
 * registers itself as an initialization observer, so finishing initialization sets that flag.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.PolyScopeInitializationObserverService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator, PolyScopeInitializationObserverService {
  
  private NotifyOnPolyScopeStarted notifyOnPolyScopeStarted;
  
  @Override
  public void start(BundleContext bundleContext) {
    notifyOnPolyScopeStarted = new NotifyOnPolyScopeStarted();
    bundleContext.registerService(ServicesBinder.class.getName(), new ServiceBinderImpl(bundleContext, notifyOnPolyScopeStarted), null);
    bundleContext.registerService(PolyScopeInitializationObserverService.class, this, null);
  }
  
  @Override
  public void stop(BundleContext bundleContext) {
  }
  
  @Override
  public void onInitBegin() {
  }
  
  @Override
  public void onInitFinished() {
    // Sets the flag that both accept threads poll before they serve any client.
    notifyOnPolyScopeStarted.polyScopeStarted();
  }
  
  @Override
  public void onInitCrashed(Exception e) {
  }
}
