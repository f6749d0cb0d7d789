/*
 * Supplies a PropertyEncoder through AppModule.createPropertyEncoder, constructing a new encoder
 * on every get() call; the not-null check rejects a null result with NullPointerException.
 */
package app.injection2;

import app.mp.PropertyEncoder;

public final class ViewFactory implements dagger.internal.Factory<PropertyEncoder> {

    public ViewFactory(AppModule module) {
        this.module = module;
    }
    private final AppModule module;

    public static ViewFactory create(AppModule module) {
        return new ViewFactory(module);
    }

    public static PropertyEncoder provideView(AppModule module) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPropertyEncoder());
    }

    @Override
    public PropertyEncoder get() {
        return provideView(module);
    }
}
