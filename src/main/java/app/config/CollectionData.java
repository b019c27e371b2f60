/*
 * Holds the state behind a collection screen: CollectionEntry sections, a UPCCollectionInfo list,
 * a position, a token, a label, the active, loading and offline flags, and four listener objects.
 * It has no logic of its own, and each field is read and written through a plain getter and
 * setter. The lists are stored and returned as the same references, so every holder of them shares
 * one list.
 */
package app.config;

import com.cysania.collection.framework.task.UPCCollectionInfo;

import app.ui.shared.ButtonClickListener;
import app.ui.shared.IntClickListener;
import app.ui.shared.ItemClickListener;
import app.ui.shared.OptionClickListener;

import java.util.ArrayList;

public class CollectionData {

    /**
     * Null until setSections is called, because no constructor creates it.
     */
    private ArrayList<CollectionEntry> sections;
    private ArrayList<UPCCollectionInfo> collections;
    /**
     * Starts at 0 and is not range-checked against the sections list.
     */
    private int position;
    private boolean active;

    private String token;
    private String label;

    /**
     * Both status flags start false until their setters are called.
     */
    private boolean loading = false;
    private boolean offline = false;

    /**
     * The four listeners are stored as given and may be null, so callers must check them before
     * invoking them.
     */
    private OptionClickListener profile;
    private ItemClickListener login;
    private IntClickListener category;
    private ButtonClickListener flags;

    public IntClickListener getCategory() {
        return category;
    }

    public ButtonClickListener getFlags() {
        return flags;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getPosition() {
        return position;
    }

    public String getToken() {
        return token;
    }

    public boolean isOffline() {
        return offline;
    }

    public ItemClickListener getLogin() {
        return login;
    }

    public OptionClickListener getProfile() {
        return profile;
    }

    public ArrayList<UPCCollectionInfo> getCollections() {
        return collections;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<CollectionEntry> getSections() {
        return sections;
    }

    public void setCategory(IntClickListener category) {
        this.category = category;
    }

    public void setFlags(ButtonClickListener flags) {
        this.flags = flags;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setLogin(ItemClickListener login) {
        this.login = login;
    }

    public void setProfile(OptionClickListener profile) {
        this.profile = profile;
    }

    public void setCollections(ArrayList<UPCCollectionInfo> collections) {
        this.collections = collections;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSections(ArrayList<CollectionEntry> sections) {
        this.sections = sections;
    }
}
