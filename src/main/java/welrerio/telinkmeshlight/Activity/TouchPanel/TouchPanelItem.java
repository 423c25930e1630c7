package welrerio.telinkmeshlight.Activity.TouchPanel;

/**
 * One panel kind of the add-panel grid: its type number, title and its plain and active icons.
 */
class TouchPanelItem {
    private final String name;
    private final int type;
    private final int titleRes;
    private final int icon;
    private final int activeIcon;

    TouchPanelItem(String name, int type, int titleRes, int icon, int activeIcon) {
        this.name = name;
        this.type = type;
        this.titleRes = titleRes;
        this.icon = icon;
        this.activeIcon = activeIcon;
    }

    int getType() {
        return type;
    }

    int getTitleRes() {
        return titleRes;
    }

    int getIcon() {
        return icon;
    }

    int getActiveIcon() {
        return activeIcon;
    }
}
