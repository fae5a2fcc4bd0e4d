/*
 * Holds static helpers that classify the device screen size from its configuration, build the
 * stepped integer lists bounded by the capacity and airflow slider maxima, and convert between
 * string and integer lists. The two list builders use the same stepping scheme and differ only in
 * the upper bound constant they read.
 */
package com.valreria.venttools.Misc;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;

public class Utils {

    public enum ScreenSize {
        Undefined,
        Small,
        Normal,
        Large,
        XLarge
    }

    /**
     * Reduces the configuration's screenLayout to its size bits and maps each known size constant
     * to the matching ScreenSize.
     */
    public static ScreenSize getScreenSize(Context context) {
        // screenLayout packs other layout flags into other bits, so the mask must be applied
        // before comparing against the size constants.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Any size value not handled below, including the undefined size, falls through and
        // returns Undefined.
        ScreenSize size = ScreenSize.Undefined;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = ScreenSize.Large;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = ScreenSize.Normal;
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = ScreenSize.Small;
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = ScreenSize.XLarge;
                break;
        }

        return size;
    }

    // Builds an ascending list of values whose step size grows with the magnitude.
    public static ArrayList<Integer> defineCapacities() {

        // Starts at 0 but increments before adding, so 0 itself never appears and the first
        // element is 5.
        int counter = 0;
        final ArrayList<Integer> values = new ArrayList<Integer>();

        // The check comes before the increment, so the last element added is the first step that
        // reaches or passes the maximum and may exceed it.
        while (counter < Constants.MAX_CAPACITY_SLIDER) {

            // Each range boundary is a multiple of the step used below it, so boundaries land
            // exactly: 195 steps to 200, then 210; 690 steps to 700, then 720; 980 steps to 1000,
            // then 1050.
            if (counter < 200) {
                counter = counter + 5;
            } else if (counter >= 200 && counter < 700) {
                counter = counter + 10;
            } else if (counter >= 700 && counter < 1000) {
                counter = counter + 20;
            } else if (counter >= 1000 && counter < 2000) {
                counter = counter + 50;
            } else if (counter >= 2000 && counter < 5000) {
                counter = counter + 100;
            } else if (counter >= 5000 && counter < 10000) {
                counter = counter + 200;
            } else if (counter >= 10000 && counter < 20000) {
                counter = counter + 500;
            } else if (counter >= 20000 && counter < 50000) {
                counter = counter + 1000;
            } else if (counter >= 50000 && counter < 100000) {
                counter = counter + 2000;
            }

            values.add(counter);
        }

        return values;
    }

    // Builds an ascending list of airflow values whose step size grows with the magnitude.
    public static ArrayList<Integer> defineAirflows() {

        // Same stepping as defineCapacities: the list starts at 5 and the step widens from 5 up to
        // 2000 as the value grows.
        int counterValue = 0;

        final ArrayList<Integer> definedAirflows = new ArrayList<Integer>();

        // Bounded by the airflow maximum instead, and the last value may overshoot it by one step.
        while (counterValue < Constants.MAX_AIRFLOW_SLIDER) {

            if (counterValue < 200) {
                counterValue = counterValue + 5;
            } else if (counterValue >= 200 && counterValue < 700) {
                counterValue = counterValue + 10;
            } else if (counterValue >= 700 && counterValue < 1000) {
                counterValue = counterValue + 20;
            } else if (counterValue >= 1000 && counterValue < 2000) {
                counterValue = counterValue + 50;
            } else if (counterValue >= 2000 && counterValue < 5000) {
                counterValue = counterValue + 100;
            } else if (counterValue >= 5000 && counterValue < 10000) {
                counterValue = counterValue + 200;
            } else if (counterValue >= 10000 && counterValue < 20000) {
                counterValue = counterValue + 500;
            } else if (counterValue >= 20000 && counterValue < 50000) {
                counterValue = counterValue + 1000;
            } else if (counterValue >= 50000 && counterValue < 100000) {
                counterValue = counterValue + 2000;
            }

            definedAirflows.add(counterValue);
        }

        return definedAirflows;
    }

    /**
     * Entries that are not whole numbers are dropped silently, so the result can be shorter than
     * the input.
     */
    public static ArrayList<Integer> toIntegerList(ArrayList<String> strList) {
        final ArrayList<Integer> intList = new ArrayList<Integer>();

        for (String item : strList) {
            // Both checks must pass: isNumeric screens each entry first, and parseInt then decides
            // whether it fits an int.
            if (MathUtils.isNumeric(item)) {
                try {
                    intList.add(Integer.parseInt(item));
                } catch (NumberFormatException e) {
                    // numeric but not an int, such as "2.5": dropped as well
                }
            }
        }

        return intList;
    }

    /**
     * Each int becomes its decimal text in the same order, so [5, 10] gives ["5", "10"]; a null
     * element fails when unboxed to int.
     */
    public static ArrayList<String> toStringList(ArrayList<Integer> intList) {
        final ArrayList<String> strList = new ArrayList<String>();

        for (int item : intList) {
            strList.add(String.valueOf(item));
        }

        return strList;
    }

}
