package com.zalvavex.scale.view;

/**
 * The menu of a swiped list item, as SwipeMenuCreator.create takes it.
 */
public class SwipeMenu {
}
