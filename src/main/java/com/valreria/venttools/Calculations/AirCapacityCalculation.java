package com.valreria.venttools.Calculations;

public class AirCapacityCalculation
{

    // Standard: c=1.007,p=1.2
    // kJ/(kg*Kelvin) Specific heat capacity for air
    public static float DEFAULT_HEAT_CAPACITY = 1.007f;
    // kg/m3 Air density
    public static float DEFAULT_AIR_DENSITY = 1.2f;
    /**
     * These are instance copies, so a calculation keeps the values it was built with even if the
     * static defaults change later.
     */
    protected float HEAT_CAPACITY;
    protected float AIR_DENSITY;

    public AirCapacityCalculation(float heatCapacity, float airDensity)
    {
        HEAT_CAPACITY = heatCapacity;
        AIR_DENSITY = airDensity;
    }

    public AirCapacityCalculation()
    {
        HEAT_CAPACITY = DEFAULT_HEAT_CAPACITY;
        AIR_DENSITY = DEFAULT_AIR_DENSITY;
    }

    // Wv = c * (3.6 * Q) * p * DeltaT * 278 * (10^-3)
    public double calculateCapacity(double airflow, double deltaT)
    {
        // 3.6 * 278 * 10^-3 is about 1.0008, so the result is close to c * p * Q * DeltaT. With
        // the defaults, Q = 100 and DeltaT = 10 give about 1209.
        double result = HEAT_CAPACITY * (3.6 * airflow) * AIR_DENSITY * deltaT * 278 * Math.pow(10, -3);

        return result;
    }

    // DeltaT = Wv / (3.6 * Q * c * 278 * (10^-3) * p)
    public double calculateDeltaT(double capacity, double airflow)
    {
        // Zero airflow or a zero density or heat capacity divides by zero, which gives Infinity or
        // NaN, not an exception.
        double result = capacity / (3.6 * airflow * HEAT_CAPACITY * 278 * Math.pow(10, -3) * AIR_DENSITY);

        return result;
    }

    // Q = Wv / (c * DeltaT * 278 * (10^-3) * p) / 3.6
    public double calculateAirflow(double capacity, double deltaT)
    {
        // This is calculateCapacity solved for Q. The final / 3.6 undoes the 3.6 * Q factor, and a
        // zero deltaT gives Infinity.
        return (capacity / (HEAT_CAPACITY * deltaT * 278 * Math.pow(10, -3) * AIR_DENSITY)) / 3.6;
    }
}
