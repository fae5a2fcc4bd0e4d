/*
 * Computes a roof pitch in degrees from two sides of a right triangle, with A opposite the angle,
 * B adjacent and C the hypotenuse, and finds the third side by Pythagoras. Callers set the sides
 * with setA, setB and setC, then pass a CalcType naming the two known sides: getResult maps it to
 * the matching inverse trig function and getMissingSide to the matching square root. Sides never
 * set stay 0.
 */
package com.valreria.venttools.Calculations;

import android.util.Log;

import java.text.DecimalFormat;

/**
 *
 * Calculate roof angle with help of a V piece from A and B or A  and C or B and C.
 *
 *
 */
public class RoofAngleCalculation
{
    private final String TAG = "RoofAngleCalculation";

    private int sideA = 0;

    private int sideB = 0;

    private int sideC = 0;

    private final char DEGREE = '\u00B0';

    private DecimalFormat mDecimalFormat = new DecimalFormat("#.##");

    public enum CalcType
    {
        AAndB, AAndC, BAndC;
    }

    public RoofAngleCalculation()
    {
    }

    /**
     * Example with A=3, B=4: AAndB gives atan(0.75), about 36.87°, and AAndC with C=5 gives
     * asin(0.6), the same angle. Any other type leaves the result at 0.
     */
    public double getResult(CalcType type)
    {
        double result = 0;

        switch(type)
        {
            case AAndB:
                result = fromAAndB();
                break;

            case AAndC:
                result = fromAAndC();
                break;

            case BAndC:
                result = fromBAndC();
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Returns the side the type does not name. AAndB yields C; the other two yield a leg as the
     * square root of C² minus the known leg², which is NaN when that leg exceeds C.
     */
    public double getMissingSide(CalcType type)
    {
        double result = 0;

        print(type);

        switch(type)
        {
            case AAndB:
                result = getC();
                break;

            case AAndC:
                result = getB();
                break;

            case BAndC:
                result = getA();
                break;

            default:
                break;
        }

        return result;
    }

    private double fromAAndB()
    {
        double result = 0;

        // A zero side gives an angle of 0 instead of a division by zero.
        if(sideA != 0 && sideB != 0)
        {
            double temp = (double) sideA / sideB;
            double atan = Math.atan(temp);
            result = atan * getDegrees();
        }

        return result;
    }


    public double fromAAndC()
    {
        double result = 0;

        // A ratio above 1, with A longer than C, makes Math.asin return NaN.
        if(sideA != 0 && sideC != 0)
        {
            double temp = (double) sideA / sideC;
            double asin = Math.asin(temp);
            result = asin * getDegrees();
        }

        return result;
    }

    public double fromBAndC()
    {
        double result = 0;

        if(sideB != 0 && sideC != 0)
        {
            double temp = (double) sideB / sideC;
            double acos = Math.acos(temp);
            result = acos * getDegrees();
        }

        return result;
    }

    public double getC()
    {
        return Math.sqrt((sideA * sideA) + (sideB * sideB));
    }

    public double getB()
    {
        return Math.sqrt((sideC * sideC) - (sideA * sideA));
    }

    public double getA()
    {
        return Math.sqrt((sideC * sideC) - (sideB * sideB));
    }

    public void setA(int sideA)
    {
        this.sideA = sideA;
    }

    public void setB(int sideB)
    {
        this.sideB = sideB;
    }

    public void setC(int sideC)
    {
        this.sideC = sideC;
    }

    /**
     * Factor from radians to degrees, about 57.296 per radian.
     */
    private double getDegrees()
    {
        return 180 / Math.PI;
    }

    private void print(CalcType type)
    {
        Log.d(TAG, "A: " + sideA);
        Log.d(TAG, "B: " + sideB);
        Log.d(TAG, "C: " + sideC);
    }
}
