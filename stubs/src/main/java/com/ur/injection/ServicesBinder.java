// Stand-in for the host platform's injection API: a bundle's binder, bound and loaded by the host.
package com.ur.injection;

public interface ServicesBinder {

  void bind(Binder binder);

  void load(Builder builder);
}
