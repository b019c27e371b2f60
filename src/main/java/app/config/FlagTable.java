/*
 * Builds one table of 25 DefaultValidationRule objects, whose boolean ask fields differ by flag
 * number, and serves them by a 1-based number. The private constructor fills the table,
 * getInstance creates the single instance lazily, and getFlag maps a flag number to its prebuilt
 * rule. Callers get the shared rule object, so changing its fields changes it for every later
 * caller.
 */
package app.config;

import java.util.ArrayList;

public class FlagTable
{
    /**
     * volatile makes the fully built instance visible to other threads once it is published, and
     * the double-checked locking in getInstance depends on that.
     */
    private static volatile FlagTable instance; // singleton 

    private ArrayList<DefaultValidationRule> flagList = null;

    private FlagTable(){buildFlags();}

    private void buildFlags()
    {
        flagList = new ArrayList<DefaultValidationRule>();

        // i runs from 1 to 25 and each pass appends exactly once, so list index i-1 holds flag i.
        for(int i = 1; i <= 25; i++)
        {
			DefaultValidationRule item = new DefaultValidationRule();
            switch(i)
            {
                // Flag 1 sets no field, so its rule keeps the values that DefaultValidationRule
                // starts with.
                case 1: break;
                case 2: item.askVoid = true; break;
				case 3: item.askDisplayInventory = true; break;
                case 4: item.askDips = true; break;
				case 5: item.askDisplayInventory = true; item.askVoid = true;  break;
				case 6: item.askVoid = true; item.askDips = true;  break;
				case 7: item.askDisplayInventory = true; item.askDips = true;  break;
				// Cases 8, 9, 10 and 19 set askDisplayInventory to false explicitly instead of
				// leaving it at its starting value.
				case 8: item.askDisplayInventory = false; item.askFacings = true; item.askUnitsDeep = true; item.askUnitsHigh = true;  break;
				case 9: item.askDisplayInventory = false; item.askFacings = true; item.askUnitsDeep = true; item.askUnitsHigh = true;
                        item.askQuantity = true; item.askFollowUp = true; break;
				case 10: item.askDisplayInventory = false; item.askFacings = true; item.askUnitsDeep = true; item.askUnitsHigh = true;
                    item.askQuantity = true; item.askFollowUp = true; item.askPerimeter = true; item.flagJ = true; item.askAlternateType = true; break;
				case 11: item.askDisplayInventory = true; item.askVoid = true; item.askAlternateType = true; break;
				case 12: item.askDisplayInventory = true; item.askVoid = true; item.askQuantity = true; item.askFollowUp = true;
                    item.flagJ = true; item.askPerimeter = true; item.askAlternateType = true; break;
				case 13: item.askDisplayInventory = true; item.askAlternateType = true; break;
				case 14: item.askDisplayInventory = true; item.askQuantity = true; item.askFollowUp = true; item.flagJ = true;
                    item.askPerimeter = true; item.askAlternateType = true; break;
				case 15: item.askQuantity = true; item.askFollowUp = true; item.flagJ = true; item.askPerimeter = true; break;
				case 16: item.askDisplayInventory = true; item.askVoid = true; item.askQuantity = true; item.askFollowUp = true;
                    item.flagJ = true; item.askPerimeter = true; break;
				case 17: item.askDisplayInventory = true; item.askQuantity = true; item.askFollowUp = true; item.flagJ = true;
                    item.askPerimeter = true; break;
				case 18: item.askDisplayInventory = true; item.askFollowUp = true; break;
				case 19: item.askDisplayInventory = false; item.askFacings = true; item.askUnitsDeep = true; item.askUnitsHigh = true;
                    item.askQuantity = true; item.askFollowUp = true; item.askAlternateType = true; break;
				case 20: item.askDisplayInventory = true; item.askVoid = true; item.askQuantity = true; item.askFollowUp = true;
                    item.askAlternateType = true; break;
				case 21: item.askDisplayInventory = true; item.askQuantity = true; item.askFollowUp = true; item.askAlternateType = true; break;
				case 22: item.askQuantity = true; item.askFollowUp = true; break;
				case 23: item.askDisplayInventory = true; item.askVoid = true; item.askQuantity = true; item.askFollowUp = true; break;
				case 24: item.askDisplayInventory = true; item.askQuantity = true; item.askFollowUp = true; break;
				case 25: item.askQuantity = true; break;
            }
            // applyFlags runs on every rule after its fields are set and before it is stored, flag
            // 1 included.
            item.applyFlags();
            flagList.add(item);
        }
    }

    public static FlagTable getInstance()
    {
        // The outer null check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from building two tables.
        if(instance == null)
        {
            synchronized(FlagTable.class)
            {
                if(instance == null)
                    instance = new FlagTable();
            }
        }
        return instance;
    }

    public DefaultValidationRule getFlag(int flagnumber)
    {
        // Valid numbers are 1 to 25. getFlag(9) returns index 8, the rule built with askFacings,
        // askUnitsDeep, askUnitsHigh, askQuantity and askFollowUp set. Zero, or any number above
        // 25, throws IndexOutOfBoundsException.
        return flagList.get(flagnumber - 1); // we are using 1-index based flag numbers.
    }
}
