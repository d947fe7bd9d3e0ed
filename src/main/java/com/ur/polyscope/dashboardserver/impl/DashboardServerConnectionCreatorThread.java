/*
 * Accept loop for one server socket. It first waits through Waiting.until, with a one-minute
 * limit, for the startup flag. It then accepts connections and starts a DashboardClient thread for
 * each, all sharing one processor and one copied action set. stopThread closes the socket, which
 * breaks the blocking accept and ends the loop.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.util.Waiting;
import com.ur.util.logging.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class DashboardServerConnectionCreatorThread extends Thread {

  public static final String DASHBOARD_SERVER_THREAD = "DashboardServerConnectionCreatorThread";

  private final ServerSocket serverSocket;
  private final DashboardServerActionInputProcessor processor;
  private final Set<DashBoardAction> actions;
  private NotifyOnPolyScopeStarted notifyOnPolyScopeStarted;

  DashboardServerConnectionCreatorThread(ServerSocket serverSocket, NotifyOnPolyScopeStarted notifyOnPolyScopeStarted, DashboardServerActionInputProcessor processor, Set<DashBoardAction> actions){
    super(DASHBOARD_SERVER_THREAD);
    this.notifyOnPolyScopeStarted = notifyOnPolyScopeStarted;
    if(serverSocket == null)
      throw new IllegalArgumentException("serverSocket is null");
    this.processor = processor;
    this.serverSocket = serverSocket;
    // Copied, so later changes to the caller's set do not reach connected clients.
    this.actions = new HashSet<>(actions);
  }


  @Override
  public void run() {
    waitForPolyScopeToBeStartedUp();
    // After stopThread closes the socket, accept throws a SocketException, which is logged, and
    // then this check ends the loop.
    while (!isInterrupted() && !serverSocket.isClosed()){
      try {
          Socket clientSocket = serverSocket.accept();
          // Each client runs on its own thread; this loop keeps no reference to it.
          new DashboardClient(clientSocket, processor, actions).start();
      } catch (SocketException se) {
        // A failure for one connection is logged and the loop goes on to the next accept.
        Log.error("DashBoardServer connection problem: " + se.getMessage(), se);
      } catch (Exception e) {
        Log.error("DashBoardServer connection thread creation problem: ", e);
      }
    }
  }

  void stopThread() throws IOException {
    serverSocket.close();
    Log.info("Interrupting " + getName());
    interrupt();
    Log.info("Shutting down thread " + getName());
  }
  
  private void waitForPolyScopeToBeStartedUp() {
    Waiting.until(notifyOnPolyScopeStarted, 1, TimeUnit.MINUTES);
  }
}
