package com.cysania.collection.bubblelayout;

/**
 * Where the arrow of a BubbleLayout points from: the middle of its top or bottom edge.
 */
public enum ArrowDirection {
    TOP_CENTER,
    BOTTOM_CENTER
}
