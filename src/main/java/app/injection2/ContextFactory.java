/*
 * Supplies the TagFactory by calling AppModule.createTagFactory, which builds a new
 * IntentTagFactory on each get() call.
 */
package app.injection2;

import app.mp.TagFactory;

public final class ContextFactory implements dagger.internal.Factory<TagFactory> {

    public ContextFactory(AppModule module) {
        this.module = module;
    }
    private final AppModule module;

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }

    public static TagFactory provideContext(AppModule module) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTagFactory());
    }

    @Override
    public TagFactory get() {
        return provideContext(module);
    }
}
