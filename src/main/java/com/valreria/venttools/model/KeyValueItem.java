package com.valreria.venttools.model;

/**
 * A spinner entry: the key the code decodes, and the value the spinner shows.
 */
public class KeyValueItem {

    private String _key;
    private String _value;

    public KeyValueItem(String key, String value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    @Override
    public String toString() {
        // A spinner's adapter shows toString(), so this is the text the user sees.
        return _value;
    }
}
