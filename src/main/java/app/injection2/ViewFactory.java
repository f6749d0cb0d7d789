package app.injection2;

import app.mp.PropertyEncoder;

public final class ViewFactory implements c3.c_2<PropertyEncoder> {

    public ViewFactory(AppModule module) {
        this.module = module;
    }
    private final AppModule module;

    public static ViewFactory create(AppModule module) {
        return new ViewFactory(module);
    }

    public static PropertyEncoder provideView(AppModule module) {
        return c3.e_2.e(module.createStateHolder());
    }

    @Override
    public PropertyEncoder get() {
        return provideView(module);
    }
}
