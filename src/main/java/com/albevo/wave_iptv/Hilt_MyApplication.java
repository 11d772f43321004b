/*
 * Application base class that builds the app's Hilt component on demand through a component
 * manager, supplying LazyDependencies bound to this application. onCreate makes sure the component
 * exists before the platform's own onCreate runs.
 */
package com.albevo.wave_iptv;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;

import app.ui.ApplicationComponent;
import app.ui.LazyDependencies;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_MyApplication extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(() -> new LazyDependencies(this));

  private boolean injected = false;

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void hiltInternalInject() {
    // The flag makes repeated calls cheap, so the component is fetched only once per process.
    if (!injected) {
      injected = true;
      ApplicationComponent component = (ApplicationComponent) generatedComponent();
      component.getClass();
    }
  }

  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }
}
