// Stand-in for the host platform's injection API: the bindings a ServicesBinder adds, handed on to Guice.
package com.ur.injection;

import com.google.inject.multibindings.Multibinder;

public class Binder {

  private final com.google.inject.Binder binder;

  public Binder(com.google.inject.Binder binder) {
    this.binder = binder;
  }

  public <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> extension) {
    Multibinder.newSetBinder(binder, extensionPoint).addBinding().to(extension);
  }

  public <T> void bindInstance(Class<T> type, T instance) {
    binder.bind(type).toInstance(instance);
  }
}
