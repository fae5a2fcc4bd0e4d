/*
 * Describes one duct configuration of a product, either circular by diameter or rectangular by two
 * dimensions, each with a length. It builds its order code and display label from the product's
 * article code and those sizes, so the shape chosen by the constructor decides which sizes appear.
 */
package com.valreria.venttools.model;

public class Duct extends ProductConfiguration {

    private int _diameter;
    private int _dimension1;
    private int _dimension2;
    private int _length;
    private int _thickness;

    private DuctShape _shape;

    /**
     * Circular duct; the two rectangular dimensions stay 0.
     */
    public Duct(Product product, int diameter, int length) {
        super(product, ProductType.Duct);
        _diameter = diameter;
        _length = length;
        _shape = DuctShape.Circular;
    }

    /**
     * Rectangular duct; the diameter stays 0.
     */
    public Duct(Product product, int dimension1, int dimension2, int length) {
        super(product, ProductType.Duct);
        _dimension1 = dimension1;
        _dimension2 = dimension2;
        _length = length;
        _shape = DuctShape.Rectangular;
    }

    public int getDiameter() {
        return _diameter;
    }

    public int getDimension1() {
        return _dimension1;
    }

    public int getDimension2() {
        return _dimension2;
    }

    public int getLength() {
        return _length;
    }

    /**
     * Neither constructor sets thickness, so it is 0 until this is called.
     */
    public void setThickness(int thickness) {
        _thickness = thickness;
    }

    public int getThickness() {
        return _thickness;
    }

    public DuctShape getShape() {
        return _shape;
    }

    @Override
    public String getOrderCode() {

        String r = "";
        if (_shape == DuctShape.Circular) {
            r = String.format("%s-%d", getProduct().getArticleCode(), getDiameter());
        } else {
            r = String.format("%s-%dx%d", getProduct().getArticleCode(), getDimension1(), getDimension2());
        }
        return r;
    }

    @Override
    public String toString() {

        String r = "";
        if (_shape == DuctShape.Circular) {
            r = String.format("%s %d", getProduct().getArticleCode(), getDiameter());
        } else {
            r = String.format("%s %dx%d", getProduct().getArticleCode(), getDimension1(), getDimension2());
        }
        return r;
    }

    public enum DuctShape {
        Circular, Rectangular
    }
}
