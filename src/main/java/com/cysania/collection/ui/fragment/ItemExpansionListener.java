/*
 * Callbacks the pager adapter makes on expansion changes and message reads.
 */
package com.cysania.collection.ui.fragment;

interface ItemExpansionListener {
    void onExpansionChanged(int itemPosition, int itemCount);
    void onMessageRead();
}
