/*
 * Root component contract that exposes the application Context and injects dependencies into a
 * BaseActivity.
 */
package com.duanqu.qupai.live.internal.di.components;

import android.content.Context;

import com.duanqu.qupai.live.ui.base.BaseActivity;

/**
 * The base application component.
 */
public interface ApplicationComponent {
  Context context();

  void inject(BaseActivity baseActivity);
}
