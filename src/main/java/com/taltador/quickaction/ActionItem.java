package com.taltador.quickaction;

/**
 * One item of a QuickAction popup. Only a title is set here, so actionId stays -1.
 */
public final class ActionItem {
    public String title;
    public int actionId = -1;

    public ActionItem(String title) {
        this.title = title;
    }
}
