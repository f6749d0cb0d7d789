package app.di2;

import android.content.ClipboardManager;
import android.content.Context;

import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * The class is abstract and has no instances; only the static provideInstance is called.
 */
public abstract class ClipboardManagerFactory implements InstanceSource<ClipboardManager> {

  /**
   * A null system service is rejected.
   */
  public static ClipboardManager provideInstance(AppModule module, Context appContext) {
    return checkNotNull(module.provideClipboardManager(appContext));
  }
}
