/*
 * Static-only helper, not a Factory instance. It asks AppModule.provideInputMethodManager for a
 * Context's InputMethodManager and rejects a null result.
 */
package app.di2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodManagerFactory {
  public static InputMethodManager provide(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideInputMethodManager(context));
  }
}
