package com.duanqu.qupai.live.internal.di.modules;

import android.app.Application;
import android.content.Context;

/**
 * A module to wrap the Application and expose its context.
 */
public class ApplicationModule {
  private Application mApplication;

  public ApplicationModule(Application application) {
    this.mApplication = application;
  }

  /**
   * Returns the Application itself, so this context lives as long as the app.
   */
  public Context provideContext() {
    return this.mApplication;
  }
}
