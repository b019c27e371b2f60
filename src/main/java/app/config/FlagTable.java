package app.config;

import java.util.ArrayList;

/**
 * Lazily built singleton holding 25 DefaultValidationRule entries, numbered 1 to 25.
 */
public class FlagTable
{
    private static volatile FlagTable instance; // singleton 

    private ArrayList<DefaultValidationRule> flagList = null;

    private FlagTable(){buildFlags();}

    private void buildFlags()
    {
        flagList = new ArrayList<DefaultValidationRule>();

        // i is the rule number and the list position is i - 1, so adding, removing or reordering
        // cases shifts every lookup.
        for(int i = 1; i <= 25; i++)
        {
			DefaultValidationRule item = new DefaultValidationRule();
            switch(i)
            {
                // Rule 1 keeps every default of DefaultValidationRule.
                case 1: break;
                case 2: item.flagC = true; break;
				case 3: item.flagB = true; break;
                case 4: item.flagD = true; break;
				case 5: item.flagB = true; item.flagC = true;  break;
				case 6: item.flagC = true; item.flagD = true;  break;
				case 7: item.flagB = true; item.flagD = true;  break;
				case 8: item.flagB = false; item.flagE = true; item.flagF = true; item.flagG = true;  break;
				case 9: item.flagB = false; item.flagE = true; item.flagF = true; item.flagG = true;
                        item.flagH = true; item.flagK = true; break;
				case 10: item.flagB = false; item.flagE = true; item.flagF = true; item.flagG = true;
                    item.flagH = true; item.flagK = true; item.flagL = true; item.flagJ = true; item.flagI = true; break;
				case 11: item.flagB = true; item.flagC = true; item.flagI = true; break;
				case 12: item.flagB = true; item.flagC = true; item.flagH = true; item.flagK = true;
                    item.flagJ = true; item.flagL = true; item.flagI = true; break;
				case 13: item.flagB = true; item.flagI = true; break;
				case 14: item.flagB = true; item.flagH = true; item.flagK = true; item.flagJ = true;
                    item.flagL = true; item.flagI = true; break;
				case 15: item.flagH = true; item.flagK = true; item.flagJ = true; item.flagL = true; break;
				case 16: item.flagB = true; item.flagC = true; item.flagH = true; item.flagK = true;
                    item.flagJ = true; item.flagL = true; break;
				case 17: item.flagB = true; item.flagH = true; item.flagK = true; item.flagJ = true;
                    item.flagL = true; break;
				case 18: item.flagB = true; item.flagK = true; break;
				case 19: item.flagB = false; item.flagE = true; item.flagF = true; item.flagG = true;
                    item.flagH = true; item.flagK = true; item.flagI = true; break;
				case 20: item.flagB = true; item.flagC = true; item.flagH = true; item.flagK = true;
                    item.flagI = true; break;
				case 21: item.flagB = true; item.flagH = true; item.flagK = true; item.flagI = true; break;
				case 22: item.flagH = true; item.flagK = true; break;
				case 23: item.flagB = true; item.flagC = true; item.flagH = true; item.flagK = true; break;
				case 24: item.flagB = true; item.flagH = true; item.flagK = true; break;
				case 25: item.flagH = true; break;
            }
            item.applyFlags();
            flagList.add(item);
        }
    }

    public static FlagTable getInstance()
    {
        // The second check inside the lock stops a thread that waited on it from building another
        // table.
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
        // flagnumber must be 1 to 25. 0 or anything above 25 throws IndexOutOfBoundsException.
        return flagList.get(flagnumber - 1); // we are using 1-index based flag numbers.
    }
}
