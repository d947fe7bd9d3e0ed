/*
 * Passes "OK" to the base class and replies "OK" when executed; its annotation keeps it unwrapped
 * on the read-only port.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.ReadOnlyDashboardAction;

@ReadOnlyDashboardAction
public class EchoAction extends DashBoardAction.Base {

  private static final String MESSAGE = "OK";
  
  public EchoAction() {
    super(MESSAGE);
  }

  @Override
  public String execute(String input) {
    return MESSAGE;
  }

}
