package app.resources;

/**
 * Holds one public, non-final static resource id as a raw integer.
 */
public final class ResourceIds {
    public static int resourceId = 2131166038;
}
