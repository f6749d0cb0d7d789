package app.resources;

/**
 * Four public, non-final static attribute ids kept as raw integers.
 */
public final class ThemeAttrs {
    public static int attrIdFirst = 2130969459;
    public static int attrIdSecond = 2130969558;
    public static int attrIdThird = 2130969806;
    public static int attrIdFourth = 2130969808;
}
