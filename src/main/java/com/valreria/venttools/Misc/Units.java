/*
 * Groups the enums that select a flow unit and a duct-diameter kind.
 */
package com.valreria.venttools.Misc;

public class Units {

    public enum FlowUnitType{
        LiterPerSecond,
        CubicMeterPerHour

    }

    public enum DuctDiameterType{
        Equivalent,
        Hydraulic
    }
}
