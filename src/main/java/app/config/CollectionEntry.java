/*
 * Bundles one collection entry for display: its UPCCollectionInfo, a title and subtitle, a Long
 * serial, five lists of CollectionLine and two listeners. The constructor stores each argument as
 * given, keeping the lists as the same references. visible stays false until setVisible is called.
 */
package app.config;

import com.cysania.collection.framework.task.UPCCollectionInfo;

import app.ui.shared.IdClickListener;
import app.ui.shared.LongClickListener;

import java.util.ArrayList;

public class CollectionEntry {

    /**
     * Public and assigned only in the constructor here, so other code can read or replace it
     * directly.
     */
    public UPCCollectionInfo info;
    private boolean visible;

    /**
     * A boxed Long, so it is null when the constructor receives null.
     */
    private Long serial;
    private String title;
    private String subtitle;

    private ArrayList<CollectionLine> primary;
    private ArrayList<CollectionLine> secondary;
    private ArrayList<CollectionLine> tertiary;
    private ArrayList<CollectionLine> quaternary;
    private ArrayList<CollectionLine> extra;

    private LongClickListener flagTable;
    private IdClickListener attributes;

    /**
     * Two parameters are stored under other names: items goes into serial and ratio into
     * attributes, and getSerial and getAttributes return them.
     */
    public CollectionEntry(UPCCollectionInfo info, String title, String subtitle, Long items, ArrayList<CollectionLine> primary,
                           ArrayList<CollectionLine> secondary, ArrayList<CollectionLine> tertiary,
                           ArrayList<CollectionLine> quaternary, ArrayList<CollectionLine> extra,
                           LongClickListener flagTable, IdClickListener ratio) {

        this.title = title;
        this.subtitle = subtitle;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.extra = extra;
        this.serial = items;
        this.info = info;
        this.flagTable = flagTable;
        this.attributes = ratio;
    }

    public boolean isVisible() {
        return visible;
    }

    public ArrayList<CollectionLine> getExtra() {
        return extra;
    }

    public ArrayList<CollectionLine> getQuaternary() {
        return quaternary;
    }

    public ArrayList<CollectionLine> getPrimary() {
        return primary;
    }

    public ArrayList<CollectionLine> getTertiary() {
        return tertiary;
    }

    public ArrayList<CollectionLine> getSecondary() {
        return secondary;
    }

    public LongClickListener getFlagTable() {
        return flagTable;
    }

    public IdClickListener getAttributes() {
        return attributes;
    }

    public String getTitle() {
        return title;
    }

    public Long getSerial() {
        return serial;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
