package app.model;

/**
 * One item of an ItemSet.
 */
class Item {
}
