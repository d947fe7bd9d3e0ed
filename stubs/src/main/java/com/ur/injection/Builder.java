// Stand-in for the host platform's injection API: gives a ServicesBinder the instances of the Guice injector.
package com.ur.injection;

import com.google.inject.Injector;

public class Builder {

  private final Injector injector;

  public Builder(Injector injector) {
    this.injector = injector;
  }

  public <T> T get(Class<T> type) {
    return injector.getInstance(type);
  }
}
