/*
 * Opens a listening socket and starts the thread that accepts dashboard clients on it. The
 * injected constructor uses the fixed read-write port, while the protected one takes any port so
 * the read-only subclass and the test factory share the same setup.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.util.logging.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DashBoardServer {

  public static final int RW_SOCKET_PORT = 29999;
  
  /**
   * Port 0 lets the operating system pick a free port, which getTestSocketPort then reports.
   */
  private static final int SELF_DEFINED_SOCKET_PORT = 0;
  private ServerSocket serverSocket;
  private DashboardServerConnectionCreatorThread connectionCreatorThread;

  @Inject
  private DashBoardServer(NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, Set<DashBoardAction> actions, DashboardServerActionInputProcessor processor) {
    this(RW_SOCKET_PORT, notifyOnPolyScopeStarted, actions, processor);
  }

  protected DashBoardServer(int port, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, Set<DashBoardAction> actions, DashboardServerActionInputProcessor processor) {
    try {
      serverSocket = new ServerSocket(port);
      connectionCreatorThread = new DashboardServerConnectionCreatorThread(serverSocket, notifyOnPolyScopeStarted, processor, actions);
      connectionCreatorThread.start();
    } catch (Exception e) {
      if (e.getMessage().contains("Address already in use")) {
        Log.error("Address already in use " + port + ": " );
      } else {
        Log.error("Could not instantiate ServerSocket on port " + port + ": ", e);
      }
    }
  }

  public static DashBoardServer createDashBoardServerForTest(Set<DashBoardAction> actions) {
    // The anonymous flag always reports started, so the accept loop begins without waiting for
    // platform initialization.
    return new DashBoardServer(SELF_DEFINED_SOCKET_PORT, new NotifyOnPolyScopeStarted() {

      @Override
      public boolean itHappened() {
        return true;
      }
    }, actions, new DashboardServerActionInputProcessor());
  }
  
  public int getTestSocketPort() {
    return serverSocket.getLocalPort();
  }
  
  /**
   * Closes the listening socket and interrupts the accept thread; clients that are already
   * connected keep their own threads.
   */
  public void stop() throws IOException {
    connectionCreatorThread.stopThread();
  }
  
}
