package com.valreria.venttools.Calculations;

import com.valreria.venttools.Misc.Units;

import java.util.ArrayList;
import java.util.Iterator;

public class SlideRulerCalculations
{
    private final String TAG = "SlideRulerCalculations";

    public SlideRulerCalculations()
    {
    }

    /**
     * Finds the next standard duct dimension depending on the dimension entered and the list of standard dimensions it will return the
     * next dimension that is either the same or higher than the dimension entered.
     *
     * @param dimension
     * @param dimensionList
     * @return dimension from the list above.
     */
    public int findNextStandardDimension(int dimension, ArrayList<Integer> dimensionList)
    {
        int result = 0;

        // Check if the biggest value in the list is smaller than what we want to calculate.
        if(dimension > dimensionList.get(dimensionList.size() - 1))
        {
            // Return the highest value if that is the case.
            result = dimensionList.get(dimensionList.size() - 1);
        }
        else
        // Result is same as dimension
        {
            result = dimension;
            for(int dim : dimensionList)
            {
                if(dim >= dimension)
                {
                    result = dim;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Return pressure drop(Pa) in a round duct depending on the airvolume(m3/h), diameter(mm) and length(m) with default material.
     *
     * @param airVolume
     * @param diameter
     * @param length
     * @return pressure drop in Pascal
     */
    public double getPressureDrop(double airVolume, double diameter, double length)
    {
        // Diameter is in mm and is converted to m for the area in m2.
        double area = (Math.PI * Math.pow((diameter / 1000), 2)) / 4;
        // Dividing m3/h by 3600 gives m/s.
        double velocity = (airVolume / area) / 3600;

        // Density is 1.2 and dynamic viscosity is 1.71e-5. The / 1000 turns the diameter from mm
        // into m.
        double reynolds = (velocity * diameter * 1.2) / 0.0000171 / 1000;
        // Blasius friction factor lambda = 0.3164 / Re^0.25.
        double lambda = 0.3164 / Math.pow(reynolds, 0.25);

        // The loss is lambda * (L/d) * rho * v^2 / 2, with rho/2 = 0.6. Since d is in mm, the *
        // 1000 restores the units.
        double pressureDrop = (0.6 * Math.pow(velocity, 2) * length / diameter * lambda) * 1000;

        return pressureDrop;
    }

    /**
     * Return pressure drop(Pa) in a rectangular duct depending on the area(m2), airvolume(m3/h), diameter(mm) and length(m) with
     * default material.
     *
     * @param area
     * @param airVolume
     * @param diameter
     * @param length
     * @return pressure drop in Pascal
     */
    public double getRectPressureDrop(double area, double airVolume, double diameter, double length)
    {
        // Here the flow area is given directly, and diameter is only used for Reynolds and
        // friction.
        double velocity = (airVolume / area) / 3600;

        double reynolds = (velocity * diameter * 1.2) / 0.0000171 / 1000;
        double lambda = 0.3164 / Math.pow(reynolds, 0.25);

        double pressureDrop = (0.6 * Math.pow(velocity, 2) * length / diameter * lambda) * 1000;

        return pressureDrop;
    }

    /**
     * Return pressure drop(Pa) per meter in a round duct depending on the airflow(m3/h), diameter(mm) and length(m) with default
     * material.
     *
     * @param airflow
     * @param diameter
     * @param length
     * @return pressure drop per meter in Pascal
     */
    public double getPressureDropPerMeter(double airflow, double diameter, double length)
    {
        // Length cancels in the result, but a length of 0 makes it 0/0 = NaN.
        return getPressureDrop(airflow, diameter, length) / length;
    }

    /**
     * Return pressure drop(Pa) per meter in a rectangular duct depending on the area(m2), airflow(m3/h), diameter(mm) and length(m)
     * with default material.
     *
     * @param area
     * @param airflow
     * @param diameter
     * @param length
     * @return pressure drop per meter in Pascal
     */
    public double getRectPressureDropPerMeter(double area, double airflow, double diameter, double length)
    {
        return getRectPressureDrop(area, airflow, diameter, length) / length;
    }

    /**
     * Helper method to get hydraulic diameter.
     *
     * @param a
     * @param b
     * @return hydraulic diameter.
     */
    public double getHydraulicDiameter(double a, double b)
    {
        // 2ab/(a+b) is the hydraulic diameter of a rectangle. 300 x 200 gives 240, in the same
        // unit as a and b.
        double res = ((2 * a * b) / (a + b));
        return res;
    }

    /**
     * Helper method to get hydraulic diameter(mm) from the area(m2).
     *
     * @param area
     * @return hydraulic diameter.
     */
    public double getHydraulicDiameter(double area)
    {
        // This is the circle diameter with the same area, not a perimeter-based hydraulic
        // diameter. 0.0314 m2 gives about 200 mm.
        double result = Math.pow(((4 * area) / Math.PI), 0.5) * 1000;
        return result;
    }

    public double getDiameterWithEqualArea(double a, double b)
    {
        double res = Math.pow((a * b * 4) / Math.PI, 0.5);
        return res;
    }

    public double getEqualDiameter(double a, double b)
    {
        // Uses 1.3 * (ab)^0.625 / (a+b)^0.25, the equal-friction equivalent diameter.
        return ((1.3 * Math.pow((a * b), 0.625)) / (Math.pow(a + b, 0.25)));
    }

    /**
     * Helper method to get circular airflow
     *
     * @param airVelocity
     * @param dimension
     * @return circular airflow
     */
    public double getCircularAirflow(double airVelocity, int dimension)
    {
        // PI/4 * d^2 with d in mm, times m/s, times 0.0036 gives m3/h (1e-6 * 3600). 100 mm at 1
        // m/s gives about 28.3.
        double res = ((Math.PI / 4) * (dimension * dimension) * airVelocity * 0.0036);

        return res;
    }

    /**
     * Helper method to get rectangular airflow.
     *
     * @param airVelocity
     * @param a
     * @param b
     * @return rectangular airflow
     */
    public double getRectangularAirflow(double airVelocity, int a, int b)
    {
        double res = a * b * airVelocity * 0.0036;

        return res;
    }

    /**
     * Helper method to get rectangular airflow.
     *
     * @param airVelocity
     * @param area
     * @return
     */
    public double getRectangularAirflow(double airVelocity, double area)
    {
        double res = area * airVelocity * 0.0036;

        return res;
    }

    /**
     * Helper method to get circular velocity
     *
     * @param airflow
     * @param dimension
     * @return
     */
    public double getCircularVelocity(double airflow, int dimension)
    {
        // Inverse of getCircularAirflow. The int product dimension * dimension overflows above
        // 46340.
        double res = (4 * airflow) / (Math.PI * (dimension * dimension) * 0.0036);

        return res;
    }

    /**
     * Helper method to get rectangular velocity
     *
     * @param airflow
     * @param a
     * @param b
     * @return velocity
     */
    public double getRectangularVelocity(double airflow, int a, int b)
    {
        double res = airflow / (a * b * 0.0036);

        return res;
    }

    /**
     * Helper method to get circular dimension(mm).
     *
     * @param velocity
     * @param airflow
     * @return
     */
    public double getCircularDimension(double velocity, double airflow)
    {
        double numerator = (airflow * 4);
        double denominator = Math.PI * velocity * 0.0036;
        // This is d^2 in mm2, so the square root gives mm.
        double diameterSquared = numerator / denominator;

        return Math.sqrt(diameterSquared);
    }

    /**
     * Helper method to get circular area(m2) depending on the duct dimension(mm)
     *
     * @param dimension
     * @return
     */
    public double getCircularArea(int dimension)
    {
        double res = Math.PI * Math.pow(dimension / 2.0 / 1000.0, 2);

        return res;
    }

    /**
     * Helper method to get rectangular area(m2).
     *
     * @param velocity
     * @param airflow
     * @return
     */
    public double getRectangularArea(double velocity, double airflow)
    {
        double airflowPerSecond = airflow / 3600;
        // Airflow is in m3/h and the result is in m2. A zero velocity gives Infinity.
        return airflowPerSecond / velocity;
    }

    /**
     * Helper method to rectangular side(mm).
     *
     * @param diameterType
     * @param side
     * @param airSpeed
     * @param airflow
     * @return
     */
    public double getRectangularSideFromSide(Units.DuctDiameterType diameterType, double side, double airSpeed, double airflow)
    {
        double result = 0;
        double area = getRectangularArea(airSpeed, airflow);

        if(diameterType == Units.DuctDiameterType.Hydraulic)
        {
            // The hydraulic diameter from the area is in mm, the same unit as side.
            double hyd = getHydraulicDiameter(area);
            // Solves 2ab/(a+b) = hyd for b. If side is no more than hyd / 2, the denominator is 0
            // or negative.
            result = (side * hyd) / ((2 * side) - hyd);
        }

        else
        {
            // mm
            result = (area / side) * Math.pow(10, 6);
        }

        return result;
    }

    /**
     * Helper method to rectangular side(mm).
     *
     * @param side
     * @param airSpeed
     * @param airflow
     * @return
     */
    public double getRectangularSideFromSide(double side, double airSpeed, double airflow)
    {
        double area = getRectangularArea(airSpeed, airflow);
        // mm
        return (area / side) * Math.pow(10, 6);
    }

    /**
     * Helper method to get rectangular side.
     *
     * @param diameterType
     * @param ratio
     * @param airSpeed
     * @param airflow
     * @return
     */
    public double getRectangularSideFromRatio(Units.DuctDiameterType diameterType, double ratio, double airSpeed, double airflow)
    {
        double result = 0;
        double area = getRectangularArea(airSpeed, airflow);

        if(diameterType == Units.DuctDiameterType.Hydraulic)
        {
            double hyd = getHydraulicDiameter(area);
            // Solving for a with b = a * ratio gives a = hyd(1 + ratio) / (2 * ratio).
            result = ((1 + ratio) * hyd) / (2 * ratio);

        }
        else
        // Equivalent diameter
        {
            // With b = a * ratio, a = sqrt(area / ratio). The * 1000 converts m to mm.
            result = (Math.sqrt(area / ratio) * 1000);
        }

        return result;
    }

    /**
     * Helper method to get rectangular side.
     *
     * @param ratio
     * @param airSpeed
     * @param airflow
     * @return
     */
    public double getRectangularSideFromRatio(double ratio, double airSpeed, double airflow)
    {
        double area = getRectangularArea(airSpeed, airflow);
        return (Math.sqrt(area / ratio) * 1000);
    }

    /**
     * Helper method for getting ducts area.
     *
     * @param side1
     * @param side2
     * @return duct area.
     */
    public double getHydraulicArea(double side1, double side2)
    {
        // mm2 to m2.
        return (side1 * side2) / Math.pow(10, 6);
    }
}
