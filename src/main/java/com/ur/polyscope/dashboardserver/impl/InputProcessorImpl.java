/*
 * Offers dashboard command handling as an InputProcessor service without a socket. Each call goes
 * through the shared synchronized processor with a private copy of the injected action set.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.InputProcessor;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class InputProcessorImpl implements InputProcessor {
  private DashboardServerActionInputProcessor dashboardServerActionInputProcessor;
  private Set<DashBoardAction> actions;

  @Inject
  public InputProcessorImpl(DashboardServerActionInputProcessor dashboardServerActionInputProcessor, Set<DashBoardAction> actions){
    this.dashboardServerActionInputProcessor = dashboardServerActionInputProcessor;
    // Copied once, so later changes to the injected set do not affect processing.
    this.actions = new HashSet<>(actions);
  }

  @Override
  public String process(String input) {
    return dashboardServerActionInputProcessor.process(input, actions);
  }

}
