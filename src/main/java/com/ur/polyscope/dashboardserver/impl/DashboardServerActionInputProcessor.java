/*
 * Turns one command line into a reply. The first action in set iteration order whose
 * canHandleMessage accepts the line executes it. Being synchronized on this shared singleton,
 * commands from all clients and from InputProcessorImpl run one at a time.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.util.logging.Log;

import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class DashboardServerActionInputProcessor {

  public synchronized String process(String inputLine, Set<DashBoardAction> actions) {
    for (DashBoardAction each : actions) {
      if (each.canHandleMessage(inputLine)) {
        try {
          return each.execute(inputLine);
        } catch (Exception e) {
          Log.error("Failed to perform execution: " + inputLine, e);
          return "Failed to perform execution: " + inputLine;
        }
      }
    }
    // Checked after the actions, so an action that accepts "quit" takes precedence; the
    // "Disconnected" reply makes the client close.
    if (inputLine.equalsIgnoreCase("quit")) {
      return "Disconnected";
    } else {
      return "could not understand: '" + inputLine + "'";
    }
  }

}
