/*
 * Holds the font's name and version as constants; never instantiated.
 */
package d.font.cascadia;

public final class D {
    private D() {}

    public static final String FONT_NAME = "Cascadia";
    public static final String FONT_VERSION = "2111.01";
}
