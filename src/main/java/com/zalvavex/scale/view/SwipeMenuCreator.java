package com.zalvavex.scale.view;

/**
 * The menu creator that for a listViews item.
 */
public interface SwipeMenuCreator {

    /**
     * Fills the given menu for one list item.
     */
    void create(SwipeMenu menu);
}
