package com.valreria.venttools.Misc;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MathUtils
{
    public MathUtils()
    {
    }

    /**
     * Rounds half up at the given number of decimals. new BigDecimal(double) keeps the exact
     * binary value, so round(2.675, 2) gives 2.67, because 2.675 is stored slightly below that
     * value.
     */
    public static double round(double value, int places)
    {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);

        return bd.doubleValue();
    }

    /**
     * Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and it ignores
     * surrounding whitespace.
     */
    public static boolean isNumeric(String str)
    {
        boolean result = true;

        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            result = false;
        }

        return result;
    }

    /**
     * Checks if all values in ArrayList<String> is a number.
     * 
     * @param values
     * @return
     */
    public static boolean isNumeric(ArrayList<String> values)
    {
        boolean result = true;

        // Stops at the first non-number; an empty list counts as numeric.
        for(String string : values)
        {
            if(!isNumeric(string))
            {
                result = false;
                break;
            }
        }

        return result;
    }
}
