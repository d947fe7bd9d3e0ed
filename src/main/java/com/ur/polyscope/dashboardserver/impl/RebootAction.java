/*
 * Action built with the "reboot polyscope" text. It asks the injected shutdown service to restart
 * the GUI and replies with a fixed message. Lacking the read-only annotation, it is refused on the
 * read-only port unless development mode is on.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.polyscope.system.ShutdownService;

import javax.inject.Inject;

public class RebootAction extends DashBoardAction.Base{
  
  private static final String MESSAGE = "WILL BE REBOOTED";
  
  private ShutdownService shutdownService;
  
  @Inject
  public RebootAction(ShutdownService shutdownService) {
    super("reboot polyscope");
    this.shutdownService = shutdownService;
  }
  
  @Override
  public String execute(String input) {
    shutdownService.requestRestartGui();
    return MESSAGE;
  }

}
