package com.valreria.venttools.userControls;

import java.text.DecimalFormat;

/**
 * One row of a ResultTableControl: a label, a value (a number shown with a set number of
 * decimals, one unless set, or a text) and a unit; an Error row tells that the input is out of range.
 */
public class ResultModel {

    private String _label;
    /**
     * Boxed so that null marks a text row; getValue checks this.
     */
    private Double _number;
    private String _text;
    private String _unit;
    private ResultType _type;
    /**
     * Doubles show one decimal unless set otherwise; the int constructor sets this to 0.
     */
    private int _numberOfDecimals = 1;

    public ResultModel(String label, double value, String unit, ResultType type) {
        _label = label;
        _number = value;
        _unit = unit;
        _type = type;
    }

    /**
     * A whole number, shown without decimals.
     */
    public ResultModel(String label, int value, String unit, ResultType type) {
        this(label, (double) value, unit, type);
        _numberOfDecimals = 0;
    }

    public ResultModel(String label, String value, String unit, ResultType type) {
        _label = label;
        _text = value;
        _unit = unit;
        _type = type;
    }

    public ResultModel(String label, String value, ResultType type) {
        // A text row with no unit gets "", so its unit cell is empty instead of null.
        this(label, value, "", type);
    }

    public void setNumberOfDecimals(int numberOfDecimals) {
        _numberOfDecimals = numberOfDecimals;
    }

    public String getLabel() {
        return _label;
    }

    /**
     * The number formatted with its decimals, the text as given, or "" when there is neither.
     */
    public String getValue() {
        if (_number == null) {
            return _text == null ? "" : _text;
        }
        // 1 decimal gives "0.0", so 16.54 shows as "16.5"; 0 gives "0", so 1209.4 shows as "1209".
        // DecimalFormat uses the default locale's decimal separator.
        StringBuilder pattern = new StringBuilder("0");
        if (_numberOfDecimals > 0) {
            pattern.append('.');
            for (int i = 0; i < _numberOfDecimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(_number);
    }

    public String getUnit() {
        return _unit;
    }

    public ResultType getType() {
        return _type;
    }

    public enum ResultType {
        Result,
        Error
    }
}
