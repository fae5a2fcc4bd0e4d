/*
 * Converts between typed text and numbers for the technical input fields. Parsing uses the
 * default-locale NumberFormat whatever the field type. Output looks up the field type in a table
 * of decimal places built at construction and formats with a DecimalFormat made for that count.
 */
package com.valreria.venttools.Misc;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class FieldHandler
{

    /**
     * Keyed by field type; each entry holds the number of decimals that type is shown with.
     */
    protected HashMap<TechFieldType, TechField> _fields;
    protected NumberFormat _numberFormat;

    public FieldHandler()
    {
        defineFields();

        _numberFormat = NumberFormat.getInstance(Locale.getDefault());
    }

    private void defineFields()
    {
        _fields = new HashMap<TechFieldType, TechField>();

        _fields.put(TechFieldType.Millimeter, new TechField(TechFieldType.Millimeter, 0));

        _fields.put(TechFieldType.Meter, new TechField(TechFieldType.Meter, 1));

        _fields.put(TechFieldType.SquareMeter, new TechField(TechFieldType.SquareMeter, 2));

        _fields.put(TechFieldType.Airflow, new TechField(TechFieldType.Airflow, 0));

        _fields.put(TechFieldType.AirVelocity, new TechField(TechFieldType.Airflow, 1));

        _fields.put(TechFieldType.Ratio, new TechField(TechFieldType.Ratio, 1));

        _fields.put(TechFieldType.Capacity, new TechField(TechFieldType.Capacity, 0));

        _fields.put(TechFieldType.Kelvin, new TechField(TechFieldType.Kelvin, 1));

        _fields.put(TechFieldType.KValue, new TechField(TechFieldType.KValue, 2));

        _fields.put(TechFieldType.Pressure, new TechField(TechFieldType.Pressure, 1));
    }

    /**
     * Adds one "0" per decimal place, so 2 places give the pattern "0.00", which formats 3.14159
     * as "3.14" and 2 as "2.00". With 0 places the pattern is "0", which rounds 12.6 to "13".
     */
    private DecimalFormat createDecimalFormat(TechField field)
    {
        String filter = "";

        for(int i = 0; i < field.NumberOfDecimalPlaces; i++)
        {
            filter += "0";
        }

        DecimalFormat df;

        if(filter.length() > 0)
        {
            df = new DecimalFormat("0." + filter);
        }
        else
        {
            df = new DecimalFormat("0");
        }

        return df;
    }

    public double input(String value, TechFieldType fieldType)
    {
        double doubleValue = 0;

        // NumberFormat.parse reads the longest leading number, so "12abc" yields 12. Text with no
        // leading number throws ParseException, and the method then returns 0.
        try
        {
            Number number = _numberFormat.parse(value);
            doubleValue = number.doubleValue();

        }
        catch(ParseException e)
        {
        }
        catch(NumberFormatException e)
        {
        }
        return doubleValue;
    }

    public String output(int value, TechField field)
    {
        return String.valueOf(value);
    }

    public String output(double value, TechFieldType fieldType)
    {
        String strValue = "";

        // A type with no entry in the table gives an empty string.
        TechField field = _fields.get(fieldType);
        if(field != null)
        {
            DecimalFormat df = createDecimalFormat(field);

            strValue = df.format(value);


        }

        return strValue;
    }

    private class TechField
    {
        public TechFieldType Type;

        public int NumberOfDecimalPlaces;

        public TechField(TechFieldType type, int numberOfDecimalPlaces)
        {
            Type = type;
            NumberOfDecimalPlaces = numberOfDecimalPlaces;
        }
    }

    public enum TechFieldType
    {
        Millimeter,
        Meter,
        SquareMeter,
        Airflow,
        AirVelocity,
        Ratio,
        Capacity,
        Kelvin,
        Pressure,
        KValue
    }
}
