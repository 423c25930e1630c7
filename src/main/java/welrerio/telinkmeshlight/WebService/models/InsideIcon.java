/*
 * Named icon theme holding a list of icons, each with a name, type and MD5 string.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

public class InsideIcon implements Serializable {
    public String themeName;
    public List<IconItem> items;

    public static class IconItem implements Serializable{
        public String iconName;
        public String iconType;
        public String iconMd5;
    }
}
