// Stand-in for the host platform's utilities: waits for something to happen, polling it.
package com.ur.util;

import java.util.concurrent.TimeUnit;

public class Waiting {

  private static final long POLL_MILLISECONDS = 100;

  public interface ItHappens {
    boolean itHappened();
  }

  public static void until(ItHappens itHappens, long timeout, TimeUnit unit) {
    long end = System.currentTimeMillis() + unit.toMillis(timeout);
    while (!itHappens.itHappened() && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(POLL_MILLISECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
