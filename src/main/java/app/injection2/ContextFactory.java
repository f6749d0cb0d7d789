package app.injection2;

import app.mp.TagFactory;

public final class ContextFactory implements c3.c_2<TagFactory> {

    public ContextFactory(AppModule module) {
        this.module = module;
    }
    private final AppModule module;

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }

    public static TagFactory provideContext(AppModule module) {
        return c3.e_2.e(module.createStore());
    }

    @Override
    public TagFactory get() {
        return provideContext(module);
    }
}
