/*
 * Mutable record with text fields such as description, label, list item, hint and note, plus int
 * settings such as an id, ordinal, min, max, two check values, row code and type. Its children
 * list holds records of the same class, so a whole tree can hang from one root. Fields are public
 * and also have getters and setters, so both paths read and change the same state.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

public class ShelfTaskData {
    public   String description,label,listItem,hint,note;
    /**
     * All ints start at 0 until set, and nothing checks that min is not above max. rowCode has a
     * setter but is read only through the public field.
     */
    public int vardId,ordinal,min,max,softCheck,hadCheck,rowCode,varType;
    /**
     * Starts as an empty list, so a leaf is a record whose list is empty; it becomes null only if
     * null is stored through setChildren or the public field.
     */
    public List<ShelfTaskData> children=new ArrayList<ShelfTaskData>();

    public String getDescription() {
        return description;
    }


    public int getHadCheck() {
        return hadCheck;
    }

    public String getLabel() {
        return label;
    }

    public List<ShelfTaskData> getChildren() {
        return children;
    }

    public String getListItem() {
        return listItem;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getOrdinal() {
        return ordinal;
    }



    public int getSoftCheck() {
        return softCheck;
    }

    public int getVardId() {
        return vardId;
    }

    public int getVarType() {
        return varType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHadCheck(int hadCheck) {
        this.hadCheck = hadCheck;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * record and the other way round.
     */
    public void setChildren(List<ShelfTaskData> children) {
        this.children = children;
    }

    public void setListItem(String listItem) {
        this.listItem = listItem;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOrdinal(int ordinal) {

        this.ordinal = ordinal;
    }

    public void setRowCode(int rowCode) {
        this.rowCode = rowCode;
    }

    public void setSoftCheck(int softCheck) {
        this.softCheck = softCheck;
    }

    public void setNote(String note) {
        this.note = note;
    }
    public void setVardId(int vardId) {
        this.vardId = vardId;
    }

    public void setVarType(int varType) {
        this.varType = varType;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        // Builds ten labelled lines; hint, note, rowCode and children are left out. A null String
        // prints as the word null through concatenation, so a null label gives "label      :
        // null".
        return "Description: " + getDescription() +
                "\nVardId     : " +getVardId()+
                "\nOrdinal    : " +getOrdinal()+
                "\nlabel      : " +getLabel()+
                "\nVar Type   : " +getVarType()+
                "\nMin        : " +getMin()+
                "\nMax        : " +getMax()+
                "\nList Item  : " +getListItem()+
                "\nSoftCheck  : " +getSoftCheck()+
                "\nHadCheck   : " +getHadCheck();
    }
}
