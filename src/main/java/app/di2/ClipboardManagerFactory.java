/*
 * Holds only a static helper that fetches the ClipboardManager system service through AppModule.
 * The class is abstract and defines no get(), so callers use provideInstance directly.
 */
package app.di2;

import android.content.ClipboardManager;
import android.content.Context;

import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public abstract class ClipboardManagerFactory implements Factory<ClipboardManager> {

  public static ClipboardManager provideInstance(AppModule module, Context appContext) {
    // Throws NullPointerException if the clipboard service lookup yields null.
    return checkNotNullFromProvides(module.provideClipboardManager(appContext));
  }
}
