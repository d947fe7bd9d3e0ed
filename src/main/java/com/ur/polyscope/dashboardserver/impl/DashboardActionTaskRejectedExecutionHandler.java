/*
 * Called when a client's input queue is full: instead of throwing, it tells the client through its
 * output queue that the command was rejected, counts the rejection, and logs a warning only the
 * first time.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.util.logging.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class DashboardActionTaskRejectedExecutionHandler implements RejectedExecutionHandler {
  
  private final DashboardClient dashboardClient;
  /**
   * Each client creates its own handler, so this flag limits the warning to once per connection.
   */
  private boolean logged;
  
  public DashboardActionTaskRejectedExecutionHandler(DashboardClient dashboardClient) {
    this.dashboardClient = dashboardClient;
  }
  
  @Override
  public void rejectedExecution(Runnable dashboardCommand, ThreadPoolExecutor executor) {
    logRejected();
    // The cast holds because the client only submits DashboardActionTask instances to its input
    // pool.
    String command = ((DashboardActionTask) dashboardCommand).getAction();
    String output = "Dashboard command '" + command + "' was rejected. Maximum queue size of " + DashboardClient.CAPACITY + " exceeded"; 
    dashboardClient.writeToOutputQueue(output);
    dashboardClient.actionsRejected();
  }
  
  private void logRejected() {
    if (!logged) {
      Log.warning("Dashboard server input queue is full. New actions will be rejected until queue is below " + DashboardClient.CAPACITY + " This warning will not be logged again for this connection");
      logged = true;
    }
  }
  
}
