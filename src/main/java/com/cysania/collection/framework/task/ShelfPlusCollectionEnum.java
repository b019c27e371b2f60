/*
 * Fixed set of shelf collection field keys; most are upper case, but the last two mix case, so any
 * name-based lookup must use those exact spellings.
 */
package com.cysania.collection.framework.task;

public enum ShelfPlusCollectionEnum {

    AISLETYPE,
    AISLE,
    UNNUMAISLE,
    STOREWALL,
    DISPLAYLOCATION,
    SIDE,
    SECTION,
    METHOD,
    SECTIONTYPE,
    SHELFSECTIONWIDTH,
    POSWIDTH,
    CUSTOMPOSWIDTH,
    LOCATION,
    SECTIONDEPTH,
    COOLERTYPE,
    UPRIGHTSECTIONWIDTH,
    COFFINSECTIONWIDTH,
    CUSTOMSHELFSECTIONWIDTH,
    CUSTOMCOFFINSECTIONWIDTH,
    CUSTOMUPRIGHTSECTIONWIDTH,
    CUSTOMSECTIONDEPTH,
    DEPARTMENT,
    SHELF,
    UPC_NUMBER,
    SHELFTYPE,
    SHELFHEIGHT,
    CUSTOMSHELFHEIGHT,
    UPC_SEQ,
    COLL_SEQ,
    Time_Stamp,
    Collect_method
}
