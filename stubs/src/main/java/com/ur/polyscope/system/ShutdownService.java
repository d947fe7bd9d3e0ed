// Stand-in for the host platform's API: the host's service that restarts its GUI.
package com.ur.polyscope.system;

public interface ShutdownService {

  void requestRestartGui();
}
