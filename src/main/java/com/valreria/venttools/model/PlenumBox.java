package com.valreria.venttools.model;

/**
 * The plenum box that a product configuration is mounted on, read from the Box element.
 */
public class PlenumBox {

    /**
     * Each field stays null until its setter is called.
     */
    private String _articleCode;
    private String _name;
    private String _type;

    public void setArticleCode(String value) {
        _articleCode = value;
    }

    public void setName(String value) {
        _name = value;
    }

    public String getName() {
        return _name;
    }

    public void setType(String value) {
        _type = value;
    }
}
