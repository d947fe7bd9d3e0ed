/*
 * Contract for one dashboard command: canHandleMessage says whether a line is meant for it, and
 * execute returns the reply; Base matches one fixed command, ignoring case.
 */
package com.ur.dashboardserver;

public interface DashBoardAction {

  boolean canHandleMessage(String input);

  String execute(String input);

  abstract class Base implements DashBoardAction {

    private final String command;

    protected Base(String command) {
      this.command = command;
    }

    @Override
    public boolean canHandleMessage(String input) {
      return command.equalsIgnoreCase(input);
    }
  }
}
