// Stand-in for the host platform's logging API: hands on to java.util.logging.
package com.ur.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

  private static final Logger LOGGER = Logger.getLogger(Log.class.getName());

  public static void info(String message) {
    LOGGER.info(message);
  }

  public static void warning(String message) {
    LOGGER.warning(message);
  }

  public static void warning(String message, Throwable thrown) {
    LOGGER.log(Level.WARNING, message, thrown);
  }

  public static void error(String message) {
    LOGGER.severe(message);
  }

  public static void error(String message, Throwable thrown) {
    LOGGER.log(Level.SEVERE, message, thrown);
  }
}
