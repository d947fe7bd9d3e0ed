/*
 * One queued dashboard command, run on a client's single input thread. It resolves the line
 * through the shared processor, bumps the client's executed counter, then queues the reply on the
 * client's output pool so replies go out in command order.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;

import java.util.Set;

class DashboardActionTask implements Runnable {
  private final String                           action;
  private final Set<DashBoardAction>             actions;
  private final DashboardServerActionInputProcessor processor;
  private final DashboardClient                  dashboardClient;
  
  public DashboardActionTask(String action, DashboardServerActionInputProcessor processor, Set<DashBoardAction> actions, DashboardClient dashboardClient) {
    this.action = action;
    this.processor = processor;
    this.actions = actions;
    this.dashboardClient = dashboardClient;
  }
  
  @Override
  public void run() {
    String processOutput = processor.process(action, actions);
    dashboardClient.actionsExecuted();
    dashboardClient.writeToOutputQueue(processOutput);
  }
  
  /**
   * Read by the rejection handler to name the command it dropped.
   */
  public String getAction() {
    return action;
  }
  
}
