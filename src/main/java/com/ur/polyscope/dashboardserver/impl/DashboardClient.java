/*
 * Serves one dashboard connection on its own thread. run reads lines from the socket and submits
 * each to a single-thread input pool with a bounded queue, so commands execute one at a time in
 * arrival order. Each task hands its reply to a single-thread, unbounded output pool, which writes
 * lines to the socket in order. Writing the reply "Disconnected", reaching end of input or a read
 * error triggers shutdown. shutdown runs once, gives both pools a short time to finish, reports
 * leftover work, closes the socket and logs per-connection statistics.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.util.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class DashboardClient extends Thread {
  
  /**
   * Thread name prefix; the creation time in milliseconds is appended.
   */
  protected static final String        DASHBOARD_CLIENT_THREAD     = "DashboardClientThread_";
  /**
   * Reply that ends a session; the processor returns it for "quit".
   */
  public static final String           DISCONNECTED                = "Disconnected";
  private static final String          WELCOME_GREETING            = "Connected: Universal Robots Dashboard Server";
  /**
   * Bound of the input queue: with 100000 commands waiting, the next one is answered as rejected
   * instead of blocking the reader.
   */
  protected static final int           CAPACITY                    = 100000;
  private final Socket                 clientSocket;
  private final ExecutorService        inputExecuterService;
  private final ExecutorService        outputExecuterService;
  private final BufferedReader         clientInput;
  private final PrintWriter            clientOutput;
  private final DashboardServerActionInputProcessor processor;
  private final Set<DashBoardAction>   actions;
  /**
   * Makes shutdown run once even when both the reader thread and the output thread reach it.
   */
  private final AtomicBoolean          isShutdown               = new AtomicBoolean();
  /**
   * Written on the output thread and read on the reader thread when readLine fails, hence
   * volatile.
   */
  private volatile boolean             gracefulClosed;
  private final long               connected                = System.currentTimeMillis();
  /**
   * Counters reported by logStats; executed and rejected are updated from the pool threads,
   * received from the reader thread.
   */
  private long                         actionsReceived = 0;
  private long                         actionsExecuted = 0; 
  private long                         actionsRejected = 0;
  
  public DashboardClient(Socket clientSocket, DashboardServerActionInputProcessor processor, Set<DashBoardAction> actions) throws IOException {
    super(DASHBOARD_CLIENT_THREAD + System.currentTimeMillis());
    this.clientSocket = clientSocket;
    // Autoflush is on, so each println reaches the client at once.
    this.clientOutput = new PrintWriter(clientSocket.getOutputStream(), true);
    this.clientInput = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
    this.processor = processor;
    this.actions = Collections.unmodifiableSet(actions);
    // One worker with a queue bounded by CAPACITY: commands run strictly one after another, and
    // overflow goes to the rejection handler.
    this.inputExecuterService = new ThreadPoolExecutor(1, 1,
                                               0L,
                                               TimeUnit.MILLISECONDS,
                                               new LinkedBlockingQueue<Runnable>(CAPACITY),
                                               Executors.defaultThreadFactory(),
                                               new DashboardActionTaskRejectedExecutionHandler(this));
    // The unbounded queue never rejects while the pool runs; after shutdown, late replies are
    // silently dropped by DiscardPolicy.
    this.outputExecuterService = new ThreadPoolExecutor(1, 1,
                                                       0L,
                                                       TimeUnit.MILLISECONDS,
                                                       new LinkedBlockingQueue<Runnable>(),
                                                       Executors.defaultThreadFactory(),
                                                       new ThreadPoolExecutor.DiscardPolicy());
    // Written directly on the constructing thread before the reader starts, so the greeting is the
    // first line the client sees.
    writeToOutputDirectly(WELCOME_GREETING);
  }
  
  @Override
  public void run() {
    try {
      String command;
      // readLine returns null when the client closes its end, ending the loop normally; a socket
      // closed on this side throws instead.
      while ((command = clientInput.readLine()) != null) {
        actionsReceived();
        inputExecuterService.execute(new DashboardActionTask(command, processor, actions, this));
      }      
    } catch (IOException e) {
      // gracefulClosed tells a close caused by a "Disconnected" reply apart from a dropped
      // connection.
      if (gracefulClosed) {
        Log.info("Connection to dashboard client was closed graceful");
      } else {
        Log.info("Dashboard Client disconnected ungraceful. Cause : " + e.getMessage());      
      }
    } finally {
      // Reached on every exit path; shutdown ignores repeated calls.
      shutdown();
    }
  }

  protected void writeToOutputQueue(final String output) {
    outputExecuterService.execute(new Runnable() {
      
      @Override
      public void run() {
        writeToOutputDirectly(output);
      }
      
      @Override
      public String toString() {
        return output;
      }
    });
  }
  
  protected void writeToOutputDirectly(String output) {
    // Skips the write once the socket is closed, for example for replies still draining after
    // shutdown.
    if (!clientSocket.isClosed()) {
      clientOutput.println(output);
    }
    // Every written line is checked, so the server's "Disconnected" reply ends the session only
    // after it has been sent; the last line written decides gracefulClosed.
    if (isDisconnected(output)) {
      shutdown();
    }
  }

  protected void shutdown() {
    if (isShutdown.compareAndSet(false, true)) {
      // The input pool gets 10 ms to finish queued commands; the rest is counted as unhandled.
      int inputQueueDepth = shutdownAndAwaitTermination(inputExecuterService, 10);
      // on "Disconnected" this runs on the output pool's own thread, which cannot wait for that pool to end
      int outputQueueDepth = shutdownAndAwaitTermination(outputExecuterService, Thread.currentThread() == this ? 500 : 0);
      // Leftover counts go to the client before the socket closes, for example "input(3)
      // output(0)".
      if (inputQueueDepth > 0 || outputQueueDepth > 0) {
        String log = "Dashboard Client disconnected before all actions was executed - Unhandled actions in queues: input(" + inputQueueDepth + ") output(" + outputQueueDepth + ")";
        writeToOutputDirectly(log);
      }
      closeClientSocket();
      logStats(inputQueueDepth, outputQueueDepth);
    }
  }
  
  /**
   * Stops new submissions, waits the given time, then cancels the pool. Returns the number of
   * tasks that never started, or zero if the pool finished in time; with a 0 ms wait and five
   * queued tasks it returns 5.
   */
  protected int shutdownAndAwaitTermination(ExecutorService pool, long milliSeconds) {
    int queueDepth = 0;
    pool.shutdown();
    try {
      if (!pool.awaitTermination(milliSeconds, TimeUnit.MILLISECONDS)) {
        queueDepth = pool.shutdownNow().size();
      }
    } catch (InterruptedException ie) {
      queueDepth = pool.shutdownNow().size();
      // Restores the interrupt status so callers can still see it.
      Thread.currentThread().interrupt();
    }
    return queueDepth;
  }

  private void closeClientSocket() {
    try {
      if (!clientSocket.isClosed()) {
        clientSocket.close();
      }
    } catch (IOException e) {
      Log.warning("Unable to close DashboardClient connection", e);
    }
  }
  
  private boolean isDisconnected(String output) {
    // Side effect: records whether the latest written line was the session-ending reply.
    gracefulClosed = DISCONNECTED.equals(output);
    return gracefulClosed;
  }

  protected void actionsExecuted() {
    actionsExecuted++;
  }

  protected void actionsReceived() {
    actionsReceived++;
  }
  
  protected void actionsRejected() {
    actionsRejected++;
  }

  /**
   * Logs at warning level when anything was rejected or left unhandled, otherwise at info.
   */
  private void logStats(long inputQueueDepth, long outputQueueDepth) {
    long connectionTime = (System.currentTimeMillis() - connected);
    String stats = 
      "Dashboard Client statistics" +
      "\nConnection time             : " + getFormattedConnectionTime(connectionTime) +
      "\nActions received            : " + actionsReceived +
      "\nActions rejected            : " + actionsRejected +
      "\nActions executed            : " + actionsExecuted +
      "\nUnhandled actions in queued : " + inputQueueDepth +
      "\nUnhandled outputs in queued : " + outputQueueDepth +
      "\n";
    if (actionsRejected > 0 || inputQueueDepth > 0 || outputQueueDepth > 0) {
      Log.warning(stats);
    } else {
      Log.info(stats);
    }
  }
  
  /**
   * Each unit carries only its remainder: 3,725,000 ms gives 3725 s, 62 min, 1 h, 0 days, and the
   * text "0 days 1 hours 2 minutes 5 seconds".
   */
  private String getFormattedConnectionTime(long timeInMilliSeconds) {
    long seconds = timeInMilliSeconds / 1000;
    long minutes = seconds / 60;
    long hours = minutes / 60;
    long days = hours / 24;
    return days + " days " + hours % 24 + " hours " + minutes % 60 + " minutes " + seconds % 60 + " seconds";
  }
  
}
