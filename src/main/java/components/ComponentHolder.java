package components;

/**
 * The app-wide holder AppModule hands out; no caller reads anything from it.
 */
public class ComponentHolder {
}
