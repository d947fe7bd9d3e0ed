/*
 * Drives the dashboard server over real TCP connections. It covers the host starting both
 * listeners, a read-write session, a read-only session refusing unmarked actions, the input
 * processor's matching and failure replies, the rejected-task message, and the wait for PolyScope
 * start-up before greeting. Each socket test reads the welcome line first, then sends one command
 * line and reads one reply line. Each server is stopped in a finally block so its port is
 * released.
 */
package com.ur.polyscope.dashboardserver.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeout;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.InputProcessor;

import host.Host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class DashBoardServerTest {

  /**
   * The server sends this on every new connection, and sessions read it before their first
   * command; otherwise every reply after it would be one line behind.
   */
  private static final String WELCOME = "Connected: Universal Robots Dashboard Server";
  /**
   * This is the exact reply the read-only server gives to an action that lacks the
   * ReadOnlyDashboardAction marker.
   */
  private static final String REFUSED = "Command is not allowed due to safety reasons, please switch robot to Remote Control mode and reconnect to port 29999";

  /**
   * JUnit creates a new instance for each test method, so this counter starts at 0 in every test.
   * It shows whether RebootAction really requested a restart or was refused.
   */
  private final AtomicInteger restarts = new AtomicInteger();
  private final RebootAction reboot = new RebootAction(restarts::incrementAndGet);

  @Test
  void hostStartsBothServersAndRegistersTheInputProcessor() throws Exception {
    BundleContext context = Host.start();
    // The ports are fixed, so they must be free on the machine running the test.
    for (int port : new int[] {29999, 29919}) {
      try (Session session = new Session(port)) {
        assertEquals(WELCOME, session.in.readLine());
        assertEquals("OK", session.send("OK"));
      }
    }
    // The processor is also published as an OSGi service, and looking it up through the context
    // checks that registration.
    InputProcessor processor = context.getService(context.getServiceReference(InputProcessor.class));
    assertEquals("OK", processor.process("OK"));
  }

  @Test
  void readWriteSessionAnswersAndClosesOnQuit() throws Exception {
    DashBoardServer server = DashBoardServer.createDashBoardServerForTest(Set.of(new EchoAction()));
    try (Session session = new Session(server.getTestSocketPort())) {
      assertEquals(WELCOME, session.in.readLine());
      assertEquals("OK", session.send("OK"));
      // Input that no action claims gets this reply, with the input quoted.
      assertEquals("could not understand: 'nonsense'", session.send("nonsense"));
      assertEquals("Disconnected", session.send("quit"));
      // readLine returns null once the server closes the connection. The 300 ms limit shows the
      // close follows "quit" at once instead of running into the 5-second read timeout.
      assertTimeout(Duration.ofMillis(300), () -> assertNull(session.in.readLine()));
    } finally {
      server.stop();
    }
  }

  @Test
  void rebootPolyscopeRequestsAGuiRestart() throws Exception {
    DashBoardServer server = DashBoardServer.createDashBoardServerForTest(Set.of(reboot));
    try (Session session = new Session(server.getTestSocketPort())) {
      // This discards the welcome line.
      session.in.readLine();
      assertEquals("WILL BE REBOOTED", session.send("reboot polyscope"));
      assertEquals(1, restarts.get());
    } finally {
      server.stop();
    }
  }

  @Test
  void readOnlySessionRefusesActionsNotMarkedReadOnlyUnlessInDevelopmentMode() throws Exception {
    // Both actions are registered, but only EchoAction is expected to be allowed through.
    DashBoardServer server = ReadOnlyDashBoardServer.createReadOnlyServerForTest(Set.of(new EchoAction(), reboot));
    try (Session session = new Session(server.getTestSocketPort())) {
      session.in.readLine();
      assertEquals("OK", session.send("OK"));
      assertEquals(REFUSED, session.send("reboot polyscope"));
      // The counter stays at 0, so the refusal happens before the action runs.
      assertEquals(0, restarts.get());
    } finally {
      server.stop();
    }
    // The property must only be seen during creation: it is cleared before the session connects,
    // yet the reboot still works. The finally block keeps it from leaking into other tests in the
    // same JVM.
    System.setProperty("RunningInDevelopmentMode", "true");
    try {
      server = ReadOnlyDashBoardServer.createReadOnlyServerForTest(Set.of(reboot));
    } finally {
      System.clearProperty("RunningInDevelopmentMode");
    }
    try (Session session = new Session(server.getTestSocketPort())) {
      session.in.readLine();
      assertEquals("WILL BE REBOOTED", session.send("reboot polyscope"));
    } finally {
      server.stop();
    }
  }

  @Test
  void processorIgnoresCaseAndReportsAFailingAction() {
    // This action matches "fail" in any case and always throws, to check that the processor
    // catches the exception.
    DashBoardAction failing = new DashBoardAction.Base("fail") {
      @Override
      public String execute(String input) {
        throw new IllegalStateException("broken");
      }
    };
    DashboardServerActionInputProcessor processor = new DashboardServerActionInputProcessor();
    // Lower-case "ok" still reaches the echo action.
    assertEquals("OK", processor.process("ok", Set.of(new EchoAction(), failing)));
    // The failure reply quotes the input as sent ("FAIL"), not the action's command ("fail").
    assertEquals("Failed to perform execution: FAIL", processor.process("FAIL", Set.of(new EchoAction(), failing)));
  }

  @Test
  void rejectedCommandIsReportedToTheClient() throws Exception {
    // Port 0 picks a free port. The session's connect waits in the backlog, so accept below
    // returns at once.
    try (ServerSocket serverSocket = new ServerSocket(0); Session session = new Session(serverSocket.getLocalPort())) {
      DashboardServerActionInputProcessor processor = new DashboardServerActionInputProcessor();
      DashboardClient client = new DashboardClient(serverSocket.accept(), processor, Set.of());
      // The handler is called directly with a null executor, the way a full pool's rejection would
      // reach it. The test expects the message to reach the client's socket anyway.
      new DashboardActionTaskRejectedExecutionHandler(client).rejectedExecution(new DashboardActionTask("OK", processor, Set.of(), client), null);
      assertEquals(WELCOME, session.in.readLine());
      // The welcome line arrives first, then the rejection text naming the command and the queue
      // limit of 100000.
      assertEquals("Dashboard command 'OK' was rejected. Maximum queue size of 100000 exceeded", session.in.readLine());
    }
  }

  @Test
  void serverTakesNoConnectionUntilPolyScopeHasStarted() throws Exception {
    NotifyOnPolyScopeStarted started = new NotifyOnPolyScopeStarted();
    // Port 0 lets the server choose a free port, which getTestSocketPort reports.
    DashBoardServer server = new DashBoardServer(0, started, Set.of(), new DashboardServerActionInputProcessor());
    try (Session session = new Session(server.getTestSocketPort())) {
      session.socket.setSoTimeout(500);
      // The connection is taken but no welcome is written yet, so a read with a 500 ms limit must
      // time out.
      assertThrows(SocketTimeoutException.class, session.in::readLine);
      started.polyScopeStarted();
      session.socket.setSoTimeout(5000);
      // Once polyScopeStarted is called, the welcome line follows within the restored 5-second
      // limit.
      assertEquals(WELCOME, session.in.readLine());
    } finally {
      server.stop();
    }
  }

  /**
   * Holds one client connection; closing the socket also closes its reader and writer.
   */
  private static class Session implements AutoCloseable {
    final Socket socket;
    final BufferedReader in;
    final PrintWriter out;

    Session(int port) throws IOException {
      socket = new Socket("localhost", port);
      // A 5-second read timeout turns a missing reply into a SocketTimeoutException instead of a
      // hung test.
      socket.setSoTimeout(5000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      // Autoflush makes println push each command out before send blocks on the reply.
      out = new PrintWriter(socket.getOutputStream(), true);
    }

    /**
     * Sends one line and reads one line back, so it only suits commands whose reply is a single
     * line.
     */
    String send(String line) throws IOException {
      out.println(line);
      return in.readLine();
    }

    @Override
    public void close() throws IOException {
      socket.close();
    }
  }
}
