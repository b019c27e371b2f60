package app.config;

/**
 * Which measures one collection rule asks for, as FlagTable sets them (ask*). FlagTable sets the
 * type switch as flagJ; applyFlags hands it on to askType, which the display collection screen
 * reads, and to showTile9, which the edit report screen reads and sets apart from askType.
 * askPerimeter also tells whether the rule allows a perimeter breakout. A new rule asks for nothing.
 */
public class DefaultValidationRule {

    public boolean flagJ;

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
        askType = showTile9 = flagJ;
    }
}
