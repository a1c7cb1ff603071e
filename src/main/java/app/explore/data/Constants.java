/*
 * Two enums of display options: image sizes and list styles.
 */
package app.explore.data;

public class Constants {
    public enum ImageSize { Small, Large }

    public enum ListStyle { ClassicSimple, ClassicRich }
}
