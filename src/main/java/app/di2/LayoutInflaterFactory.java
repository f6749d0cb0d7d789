package app.di2;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Stateless; callers must pass both the module and a Context.
 */
public final class LayoutInflaterFactory implements c3.c_2<LayoutInflater> {
  public static LayoutInflater provide(AppModule instance, Context context) {
    return c3.e_2.e(instance.provideLayoutInflater(context));
  }
}
