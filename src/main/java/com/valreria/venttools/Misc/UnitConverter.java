/*
 * Converts airflow values between litres per second and cubic metres per hour, and maps each flow
 * unit to its display text; any unit pair matching neither branch returns the value unchanged.
 */
package com.valreria.venttools.Misc;

public class UnitConverter {

    public static double convertFlow(Units.FlowUnitType fromUnit, Units.FlowUnitType toUnit, double value) {
        double result = value;

        if (fromUnit != toUnit) {

            // One litre per second is 3.6 cubic metres per hour (3600 s per hour, 1000 l per cubic
            // metre), so 10 l/s becomes 36.
            if (fromUnit == Units.FlowUnitType.LiterPerSecond && toUnit == Units.FlowUnitType.CubicMeterPerHour)
                result = value * 3.6;
            else if (fromUnit == Units.FlowUnitType.CubicMeterPerHour && toUnit == Units.FlowUnitType.LiterPerSecond)
                result = value / 3.6;

        }

        return result;
    }

    public static String getFlowUnitString(Units.FlowUnitType unitType) {
        String unitString = "";

        if (unitType == Units.FlowUnitType.CubicMeterPerHour)
            unitString = "m\u00B3/h";
        else if (unitType == Units.FlowUnitType.LiterPerSecond)
            unitString = "l/s";

        return unitString;
    }
}
