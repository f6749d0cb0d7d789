package app.di2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps no state; each caller supplies both the module and the Context.
 */
public final class InputMethodManagerFactory implements c3.c_2<InputMethodManager> {
  public static InputMethodManager provide(AppModule instance, Context context) {
    return c3.e_2.e(instance.provideInputMethodManager(context));
  }
}
