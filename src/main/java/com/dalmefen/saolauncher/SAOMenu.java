/*
 * Holds one menu entry: an int title, normal and selected icons from the theme, and the Runnable
 * run for it, all of which can be set after construction.
 */
package com.dalmefen.saolauncher;

import com.dalmefen.engine.theme.Theme;

public class SAOMenu extends SAOObject {
    /**
     * Fixed serialVersionUID, so Java serialization does not derive one from the class's shape.
     */
    private static final long serialVersionUID = -3063129486076720827L;

    private int title;
    private Theme.Res icon;
    private Theme.Res selectedIcon;

    private Runnable action;

    /**
     * Leaves title at 0 and the icons and action null until the setters fill them in.
     */
    public SAOMenu() {

    }

    public SAOMenu(int title, Theme.Res icon, Theme.Res selectedIcon, Runnable action) {
        setTitle(title);
        setIcon(icon);
        setSelectedIcon(selectedIcon);
        setAction(action);
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public Theme.Res getIcon() {
        return icon;
    }

    public void setIcon(Theme.Res icon) {
        this.icon = icon;
    }

    public Theme.Res getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(Theme.Res selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public Runnable getAction() {
        return action;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }
}
