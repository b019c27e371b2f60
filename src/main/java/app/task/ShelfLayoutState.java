/*
 * Holds one process-wide set of layout integers, such as grid anchor and span, padding, margin,
 * border, typography, display, colour and size hints, each -1 until set, plus an optional second
 * instance kept as a snapshot. getInstance creates the shared object lazily with double-checked
 * locking on a volatile field. copyToSnapshot writes most of the current values into the snapshot
 * and creates it on first use, and clearSavedState drops it. reset returns every value to -1 but
 * keeps the snapshot, while resetSpacing and resetSizeHints each clear only part of the values.
 */
package app.task;

/**
 * Singleton holding layout values, with an optional saved copy.
 */
public class ShelfLayoutState {
    public static boolean snapshotTaken;
    /**
     * Volatile, so a thread that finds a non-null reference in the unlocked check also sees the
     * object fully constructed.
     */
    private static volatile ShelfLayoutState instance = null;
    
    // Primary layout grid
    private int anchorRow = -1;
    /**
     * Every layout value uses -1 to mean unset, and reset restores exactly that.
     */
    private int anchorColumn = -1;
    private int spanRows = -1;
    private int spanColumns = -1;
    
    // Spacing properties
    private int paddingLeft = -1;
    private int paddingRight = -1;
    private int paddingTop = -1;
    private int paddingBottom = -1;
    private int marginLeft = -1;
    private int marginRight = -1;
    private int marginTop = -1;
    private int marginBottom = -1;
    
    // Border properties
    private int borderWidth = -1;
    private int borderStyle = -1;
    
    // Typography properties
    private int fontSize = -1;
    private int fontWeight = -1;
    private int textAlign = -1;
    private int lineHeight = -1;
    private int letterSpacing = -1;
    
    // Display properties
    private int zIndex = -1;
    private int opacity = -1;
    
    // Visual effects
    private int colorIndex = -1;
    private int backgroundIndex = -1;
    private int shadowIndex = -1;
    
    // Size hints
    private int widthHint = -1;
    private int heightHint = -1;

    /// -------- ShelfLayoutState Specific --------------------------------------------------------------------------------------------
    private ShelfLayoutState savedState = null;
    /**
     * The first null check skips locking once the object exists. The second check, made inside the
     * lock, stops two threads that both saw null from each creating an object. The constructor is
     * not private, so objects made with new, such as the snapshot, are separate from this shared
     * one.
     */
    public static ShelfLayoutState getInstance() {
        if (instance == null) {
            synchronized (CollectionRecord.class) {
                if (instance == null) {
                    instance = new ShelfLayoutState();
                }
            }
        }
        return instance;
    } 

    /**
     * letterSpacing and lineHeight are not copied by copyToSnapshot, so reading them from the
     * snapshot does not give the values current at the time of the copy.
     */
    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    // Copies the current values into the saved state (line height, letter spacing and shadow index are not copied)
    public void copyToSnapshot() {

        // The snapshot is built once and then overwritten field by field on later calls, so any
        // value this method does not copy keeps what the snapshot last held, which is -1 for a
        // fresh one.
        if (savedState == null) {
            savedState = new ShelfLayoutState();
        }
        // Values are copied as ints through the getters, so later changes to this object do not
        // reach the snapshot until the next call.
        this.savedState.setPaddingTop(this.getPaddingTop());
        this.savedState.setZIndex(this.getZIndex());
        this.savedState.setMarginBottom(this.getMarginBottom());
        this.savedState.setPaddingLeft(this.getPaddingLeft());
        this.savedState.setMarginTop(this.getMarginTop());
        this.savedState.setAnchorColumn(this.getAnchorColumn());
        this.savedState.setAnchorRow(this.getAnchorRow());
        this.savedState.setBorderWidth(this.getBorderWidth());
        this.savedState.setPaddingRight(this.getPaddingRight());
        this.savedState.setMarginBottom(this.getMarginBottom());
        this.savedState.setMarginRight(this.getMarginRight());
        this.savedState.setSpanColumns(this.getSpanColumns());
        this.savedState.setSpanRows(this.getSpanRows());
        this.savedState.setTextAlign(this.getTextAlign());
        this.savedState.setFontWeight(this.getFontWeight());
        this.savedState.setOpacity(this.getOpacity());
        this.savedState.setColorIndex(this.getColorIndex());
        this.savedState.setMarginLeft(this.getMarginLeft());
        this.savedState.setPaddingBottom(this.getPaddingBottom());
        this.savedState.setBackgroundIndex(this.getBackgroundIndex());
        this.savedState.setBorderStyle(this.getBorderStyle());
        this.savedState.setFontSize(this.getFontSize());
        this.savedState.setWidthHint(this.getWidthHint());
        this.savedState.setHeightHint(this.getHeightHint());

    }





    /// --------- Resets ------------------------------------------------------------------------------------------------------------ 
    public void reset() {
        // Clears every layout value but leaves savedState alone, so a snapshot taken earlier
        // survives a reset; call clearSavedState to drop it as well.
        anchorRow = -1;
        anchorColumn = -1;
        spanRows = -1;
        spanColumns = -1;
        
        // Spacing properties
        paddingLeft = -1;
        paddingRight = -1;
        paddingTop = -1;
        paddingBottom = -1;
        marginLeft = -1;
        marginRight = -1;
        marginTop = -1;
        marginBottom = -1;
        
        // Border properties
        borderWidth = -1;
        borderStyle = -1;
        
        // Typography properties
        fontSize = -1;
        fontWeight = -1;
        textAlign = -1;
        lineHeight = -1;
        letterSpacing = -1;
        
        // Display properties
        zIndex = -1;
        opacity = -1;
        
        // Visual effects
        colorIndex = -1;
        backgroundIndex = -1;
        shadowIndex = -1;
        
        // Size hints
        widthHint = -1;
        heightHint = -1;   
    
    }

    public void clearSavedState() {
        // After this, getSavedState returns null until copyToSnapshot runs again.
        savedState = null;
    }
    
    /**
     * Clears top and bottom padding, all margins, border, typography, display values and
     * colorIndex. It leaves paddingLeft, paddingRight, the anchor and span values, and the fields
     * that resetSizeHints clears unchanged.
     */
    public void resetSpacing() {
        // Spacing properties
        paddingTop = -1;
        paddingBottom = -1;
        marginLeft = -1;
        marginRight = -1;
        marginTop = -1;
        marginBottom = -1;
        
        // Border properties
        borderWidth = -1;
        borderStyle = -1;
        
        // Typography properties
        fontSize = -1;
        fontWeight = -1;
        textAlign = -1;
        lineHeight = -1;
        letterSpacing = -1;
        
        // Display properties
        zIndex = -1;
        opacity = -1;

        // Visual effects
        colorIndex = -1;
    }
    
    /**
     * Clears backgroundIndex and shadowIndex, which resetSpacing leaves. Even after both methods
     * run, anchor, span, paddingLeft and paddingRight keep their values.
     */
    public void resetSizeHints() {
        backgroundIndex = -1;
        shadowIndex = -1;
        widthHint = -1;
        heightHint = -1;
    }
      
    

    /// -------- Setters -------------------------------------------------------------------------------------------------------
    public void setAnchorColumn(int anchorColumn) { this.anchorColumn = anchorColumn; }
    public void setAnchorRow(int anchorRow) { this.anchorRow = anchorRow; }
    public void setTextAlign(int textAlign) { this.textAlign = textAlign; }
    public void setFontWeight(int fontWeight) { this.fontWeight = fontWeight; }
    public void setMarginTop(int marginTop) { this.marginTop = marginTop; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }
    public void setMarginRight(int marginRight) { this.marginRight = marginRight; }
    public void setPaddingLeft(int paddingLeft) { this.paddingLeft = paddingLeft; }
    public void setMarginLeft(int marginLeft) { this.marginLeft = marginLeft; }
    public void setPaddingBottom(int paddingBottom) { this.paddingBottom = paddingBottom; }
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public void setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; }
    public void setMarginBottom(int marginBottom) { this.marginBottom = marginBottom; }
    public void setHeightHint(int heightHint) { this.heightHint = heightHint; }
    public void setWidthHint(int widthHint) { this.widthHint = widthHint; }
    public void setBackgroundIndex(int backgroundIndex) { this.backgroundIndex = backgroundIndex; }
    public void setFontSize(int fontSize) { this.fontSize = fontSize; }
    public void setBorderStyle(int borderStyle) { this.borderStyle = borderStyle; }
    public void setShadowIndex(int shadowIndex) { this.shadowIndex = shadowIndex; }
    public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }
    public void setZIndex(int zIndex) { this.zIndex = zIndex; }
    public void setSpanColumns(int spanColumns) { this.spanColumns = spanColumns; }
    public void setSpanRows(int spanRows) { this.spanRows = spanRows; }  
    public void setLetterSpacing(int letterSpacing) { this.letterSpacing = letterSpacing; } 
    public void setLineHeight(int lineHeight) {  this.lineHeight = lineHeight; }    

    //// -------- Getters -------------------------------------------------------------------------------------------------------
    public ShelfLayoutState getSavedState() {
        // Null until copyToSnapshot first runs, and null again after clearSavedState. The returned
        // object is the live snapshot, so calling setters on it changes what is saved.
        return savedState;
    }

    public int getAnchorColumn() {
        return anchorColumn;
    }

    public int getAnchorRow() {
        return anchorRow;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public int getFontWeight() {
        return fontWeight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getHeightHint() {
        return heightHint;
    }

    public int getWidthHint() {
        return widthHint;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * shadowIndex is also left out of copyToSnapshot, so the snapshot's copy stays -1 unless it is
     * set on the snapshot directly.
     */
    public int getShadowIndex() {
        return shadowIndex;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getZIndex() {
        return zIndex;
    }

    public int getSpanColumns() {
        return spanColumns;
    }

    public int getSpanRows() {
        return spanRows;
    }
} // end class ShelfLayoutState
