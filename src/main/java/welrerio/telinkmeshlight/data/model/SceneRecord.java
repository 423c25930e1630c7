/*
 * Scene header with display text, numeric settings and two flags. Each new instance gets a random
 * uniId that callers may overwrite.
 */
package welrerio.telinkmeshlight.data.model;

import java.util.UUID;

public class SceneRecord {

    public String title;
    public String description;
    public String uniId;
    public int mode;
    public int type;
    public String note;
    public int count;
    public int level;
    public int order;
    public boolean visible;
    public boolean enabled;

    public SceneRecord() {
        this.uniId  = UUID.randomUUID().toString();
    }
}
