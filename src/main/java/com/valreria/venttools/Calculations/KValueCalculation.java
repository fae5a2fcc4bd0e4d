package com.valreria.venttools.Calculations;

public class KValueCalculation
{
    public KValueCalculation()
    {}

    /**
     * Calculate airflow from the k-value and the pressure.
     *
     * @param kValue KValue
     * @param pressure
     * @return airflow
     */
    public double calculateAirFlow(double kValue, double pressure)
    {
        // The flow is k * sqrt(p), so pressure 100 with k 2 gives 20. A negative pressure gives
        // NaN.
        double airFlow = kValue * Math.sqrt(pressure);

        return airFlow;
    }

    public double calculatePressure(double kValue, double airFlow)
    {
        // This is the inverse of calculateAirFlow. A zero kValue gives Infinity.
        double pressure = Math.pow(airFlow / kValue,  2);


        return pressure;
    }

    public double calculateKValue(double airFlow, double pressure)
    {
        // Zero pressure divides by zero.
        double kValue = airFlow / Math.sqrt(pressure);

        return kValue;
    }
}
