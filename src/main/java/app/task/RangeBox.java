/*
 * Plain holder of four public int edges, with no checks between them.
 */
package app.task;

public class RangeBox {
    public int left,top,right,bottom;
}
