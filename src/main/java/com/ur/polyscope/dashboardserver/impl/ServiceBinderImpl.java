/*
 * Injection module for the bundle. bind adds the two actions to the DashBoardAction extension
 * point and makes the activator's startup flag injectable. load publishes the input processor as a
 * platform service and creates both servers, which opens their sockets and starts their accept
 * threads.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.InputProcessor;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;

import org.osgi.framework.BundleContext;

public class ServiceBinderImpl implements ServicesBinder {
  
  private final BundleContext bundleContext;
  private final NotifyOnPolyScopeStarted notifyOnPolyScopeStarted;
  
  public ServiceBinderImpl(BundleContext bundleContext, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted) {
    this.bundleContext = bundleContext;
    this.notifyOnPolyScopeStarted = notifyOnPolyScopeStarted;
  }
  
  @Override
  public void bind(Binder binder) {
    binder.bindToExtensionPoint(DashBoardAction.class, EchoAction.class);
    binder.bindToExtensionPoint(DashBoardAction.class, RebootAction.class);
    // Binds the same instance the activator signals, so both servers wait on the flag that
    // onInitFinished sets.
    binder.bindInstance(NotifyOnPolyScopeStarted.class, notifyOnPolyScopeStarted);
  }
  
  @Override
  public void load(Builder builder) {
    InputProcessor inputProcessor = builder.get(InputProcessorImpl.class);
    bundleContext.registerService(InputProcessor.class, inputProcessor, null);
    // The results are discarded; creating the singletons is what starts the servers.
    builder.get(DashBoardServer.class);
    builder.get(ReadOnlyDashBoardServer.class);
  }

}
