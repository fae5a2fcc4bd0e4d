package com.valreria.venttools.Calculations;

import com.valreria.venttools.model.Duct;

public class DuctInsulationCalculation
{
    private static final String TAG = "DuctInsulationCalculation";

    public static double lengthOfInsulation(Duct duct)
    {
        double result = 0;

        if(duct.getShape() == Duct.DuctShape.Circular)
        {
            // The insulated circumference is PI * (diameter + 2 * thickness). Diameter 100 with
            // thickness 50 gives 200 * PI, about 628.3.
            result = (duct.getDiameter() + (duct.getThickness() * 2)) * Math.PI;
        }
        else
            {
                // This is the perimeter 2 * (d1 + d2 + 2t) in int arithmetic. 300 x 200 with
                // thickness 50 gives 2 * 600 = 1200.
                int halfPerimeter = duct.getThickness() * 2 + duct.getDimension1() + duct.getDimension2();
                result = halfPerimeter * 2;
            }

        return result;
    }

    public static double surfaceOfInsulation(Duct duct)
    {
        double result = 0;

        if(duct.getShape() == Duct.DuctShape.Circular)
        {
            // Convert length from mm to m and surface area from mm2 to m2;
            result = (duct.getLength() / 1000.0) * lengthOfInsulation(duct) / 1000;
        }

        else
            {
                // Convert length from mm to m and surface area from mm2 to m2;
                result = ((lengthOfInsulation(duct) * duct.getLength()) / 1000) / 1000;
            }

        // Shapes other than Circular all take the rectangular branch.
        return result;
    }
}
