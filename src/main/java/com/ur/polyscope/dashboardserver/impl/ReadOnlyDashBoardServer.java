/*
 * Second dashboard server on its own port that offers the same commands, write-protected. Unless
 * the RunningInDevelopmentMode system property is "true", each action whose class lacks the
 * ReadOnlyDashboardAction annotation is wrapped, so it still matches its command but only replies
 * with a refusal. The wrapped set is built once at construction and handed to the ordinary server
 * setup.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.ReadOnlyDashboardAction;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ReadOnlyDashBoardServer extends DashBoardServer {

  private static final int RO_SOCKET_PORT = 29919;
  
  private static final int SELF_DEFINED_SOCKET_PORT = 0;

  @Inject
  private ReadOnlyDashBoardServer(NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, Set<DashBoardAction> actions, DashboardServerActionInputProcessor processor) {
    this(RO_SOCKET_PORT, notifyOnPolyScopeStarted, actions, processor);
  }

  private ReadOnlyDashBoardServer(int port, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, Set<DashBoardAction> actions, DashboardServerActionInputProcessor processor) {
    super(port, notifyOnPolyScopeStarted, wrapWriteProtected(actions), processor);
  }

  static ReadOnlyDashBoardServer createReadOnlyServerForTest(Set<DashBoardAction> actions) {
    return new ReadOnlyDashBoardServer(SELF_DEFINED_SOCKET_PORT, new NotifyOnPolyScopeStarted() {  

      @Override
      public boolean itHappened() {
        return true;
      }
    }, actions, new DashboardServerActionInputProcessor());
  }

  /**
   * Builds a new set and leaves the caller's set untouched. With development mode off, EchoAction
   * stays as it is, while RebootAction is wrapped and executing it no longer calls the shutdown
   * service.
   */
  private static Set<DashBoardAction> wrapWriteProtected(Set<DashBoardAction> actions) {
    Set<DashBoardAction> readOnlyActions = new HashSet<>();
    for (DashBoardAction action : actions) {
      boolean actionInWriteProtectedMode = !isRunningInDevelopmentMode() && 
          !action.getClass().isAnnotationPresent(ReadOnlyDashboardAction.class);
      if (actionInWriteProtectedMode) {
        action = new WriteProtectedDashboardActionWrapper(action);
      }
      readOnlyActions.add(action);
    }
    return readOnlyActions;
  }

  private static boolean isRunningInDevelopmentMode() {
    // Boolean.parseBoolean gives true only for "true", ignoring case; an absent property or any
    // other value gives false.
    return Boolean.parseBoolean(System.getProperties().getProperty("RunningInDevelopmentMode"));
  }

  private static class WriteProtectedDashboardActionWrapper implements DashBoardAction {

    private final DashBoardAction action;
    
    WriteProtectedDashboardActionWrapper(DashBoardAction action) {
      this.action = action;
    }
    
    @Override
    public boolean canHandleMessage(String input) {
      // Matching stays delegated so the refused command is still claimed here and not answered as
      // "could not understand".
      return action.canHandleMessage(input);
    }

    @Override
    public String execute(String input) {
      return "Command is not allowed due to safety reasons, please switch robot to Remote Control mode and reconnect to port " + RW_SOCKET_PORT;
    }
  }
  
}
