package app.config;

/**
 * Which measures one collection rule asks for. FlagTable sets the eleven switches flagB to flagL;
 * applyFlags hands them on, in tile order, to the names the display collection screen reads
 * (ask*) and the names the edit report screen reads (showTile*, locationRules). valid tells
 * whether the rule allows a perimeter breakout. A new rule asks for nothing.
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

    public boolean showTile1;
    public boolean showTile2;
    public boolean showTile3;
    public boolean showTile4;
    public boolean showTile5;
    public boolean showTile6;
    public boolean showTile7;
    public boolean showTile8;
    public boolean showTile9;
    public boolean locationRules;
    public boolean showTile13;

    public boolean valid;

    void applyFlags() {
        askDisplayInventory = showTile1 = flagB;
        askVoid = showTile2 = flagC;
        askDips = showTile3 = flagD;
        askFacings = showTile4 = flagE;
        askUnitsDeep = showTile5 = flagF;
        askUnitsHigh = showTile6 = flagG;
        askQuantity = showTile7 = flagH;
        askAlternateType = showTile8 = flagI;
        askType = showTile9 = flagJ;
        askFollowUp = locationRules = flagK;
        askPerimeter = showTile13 = valid = flagL;
    }
}
