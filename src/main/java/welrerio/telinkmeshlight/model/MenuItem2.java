package welrerio.telinkmeshlight.model;

/**
 * One row of a menu section: the row fires its click only when it shows the arrow and is enabled.
 */
public class MenuItem2 {
    public int id;
    public String title;
    public String detail;
    public boolean showArrow;
    public boolean enabled;
    public boolean showQuestion;
    public boolean cycle;

    public MenuItem2(int id, String title, String detail, boolean showArrow, boolean enabled) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.showArrow = showArrow;
        this.enabled = enabled;
    }
}
