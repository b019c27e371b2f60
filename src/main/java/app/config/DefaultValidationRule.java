package app.config;

/**
 * Which measures one collection rule asks for. FlagTable sets the eleven switches flagB to flagL;
 * applyFlags hands them on, in tile order, to the names the display collection and edit report
 * screens read (ask*), and flagJ also to showTile9, which the edit report screen reads and sets
 * apart from askType. askPerimeter also tells whether the rule allows a perimeter breakout. A new
 * rule asks for nothing.
 */
public class DefaultValidationRule {

    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;

    public boolean askDisplayInventory;
    public boolean askVoid;
    public boolean askDips;
    public boolean askFacings;
    public boolean askUnitsDeep;
    public boolean askUnitsHigh;
    public boolean askQuantity;
    public boolean askAlternateType;
    public boolean askType;
    public boolean askFollowUp;
    public boolean askPerimeter;

    public boolean showTile9;

    void applyFlags() {
        askDisplayInventory = flagB;
        askVoid = flagC;
        askDips = flagD;
        askFacings = flagE;
        askUnitsDeep = flagF;
        askUnitsHigh = flagG;
        askQuantity = flagH;
        askAlternateType = flagI;
        askType = showTile9 = flagJ;
        askFollowUp = flagK;
        askPerimeter = flagL;
    }
}
