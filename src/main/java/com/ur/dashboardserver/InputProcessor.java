/*
 * Turns one line of dashboard input into the reply text.
 */
package com.ur.dashboardserver;

public interface InputProcessor {

  String process(String input);
}
