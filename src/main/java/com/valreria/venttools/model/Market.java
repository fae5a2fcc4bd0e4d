package com.valreria.venttools.model;

/**
 * A market that has its own product database, identified by its culture code.
 */
public class Market {

    private int _id;
    private String _name;
    private String _cultureCode;

    /**
     * Every field is set once here and never changed.
     */
    public Market(int id, String name, String cultureCode) {
        _id = id;
        _name = name;
        _cultureCode = cultureCode;
    }
}
