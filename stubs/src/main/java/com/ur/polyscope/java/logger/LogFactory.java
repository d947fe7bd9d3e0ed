// Stand-in for the host platform's logging API: hands on to java.util.logging.
package com.ur.polyscope.java.logger;

public class LogFactory {

  public static Logger createLogger(Class<?> type) {
    return new Logger(java.util.logging.Logger.getLogger(type.getName()));
  }
}
