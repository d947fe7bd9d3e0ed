/*
 * One-way startup flag: polyScopeStarted sets it and logs, and the accept threads poll itHappened
 * through Waiting.until before serving clients. Nothing resets it.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.util.Waiting;

public class NotifyOnPolyScopeStarted implements Waiting.ItHappens {
  
  Logger LOGGER = LogFactory.createLogger(NotifyOnPolyScopeStarted.class);
  
  private boolean started;
  
  public void polyScopeStarted() {
    LOGGER.info("Starting DashboardServer");
    started = true;
  }
  
  @Override
  public boolean itHappened() {
    return started;
  }
}
