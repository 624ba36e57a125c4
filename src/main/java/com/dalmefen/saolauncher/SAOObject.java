package com.dalmefen.saolauncher;

import java.io.Serializable;

// Base of the items shown in the menus; the tag marks special rows, e.g. "folder"
public class SAOObject implements Serializable {
    private static final long serialVersionUID = 6803520375466702129L;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
