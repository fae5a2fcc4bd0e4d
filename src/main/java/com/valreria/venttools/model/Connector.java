package com.valreria.venttools.model;

/**
 * A connector (coupling) that joins two parts of the same diameter; its length is the shortest
 * piece that can stand between two bends.
 */
public class Connector extends ProductConfiguration {

    private int _diameter;
    private int _length;

    public Connector(Product product, int diameter, int length) {
        super(product, ProductType.Connector);
        _diameter = diameter;
        _length = length;
    }

    public int getDiameter() {
        return _diameter;
    }

    public int getLength() {
        return _length;
    }

    /**
     * The length is left out, so connectors of the same diameter share an order code.
     */
    @Override
    public String getOrderCode() {
        // E.g. article code "C" with diameter 160 gives "C-160", as for a circular duct.
        return String.format("%s-%d", getProduct().getArticleCode(), getDiameter());
    }
}
