/*
 * Static-only helper with no instance form. It returns AppModule.provideLayoutInflater(context)
 * and throws NullPointerException if that is null.
 */
package app.di2;

import android.content.Context;
import android.view.LayoutInflater;

public final class LayoutInflaterFactory {
  public static LayoutInflater provide(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLayoutInflater(context));
  }
}
