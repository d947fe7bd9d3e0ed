// Stand-in for the host platform's API: told by the host how its start-up goes.
package com.ur.polyscope.platform.api;

public interface PolyScopeInitializationObserverService {

  void onInitBegin();

  void onInitFinished();

  void onInitCrashed(Exception e);
}
