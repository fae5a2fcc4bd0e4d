/*
 * Describes a T-shaped configuration of a product: its angle, two lengths and two connection
 * diameters, with an order code built from the product's article code and both diameters. It
 * passes ProductType.TPiece to the ProductConfiguration constructor, so the type is fixed at
 * creation.
 */
package com.valreria.venttools.model;

public class TPiece extends ProductConfiguration {
    private int angle;
    private double length;
    private double length3;
    private int diameter1, diameter3;

    /**
     * Lengths arrive as int and are widened to double, while the setters accept fractional values.
     */
    public TPiece(Product product, int angle, int length, int length3, int diameter1, int diameter3) {
        super(product, ProductType.TPiece);
        this.angle = angle;
        this.length = length;
        this.length3 = length3;
        this.diameter1 = diameter1;
        this.diameter3 = diameter3;
    }

    public int getDiameter1() {
        return diameter1;
    }
    public void setDiameter1(int diameter1) {
        this.diameter1 = diameter1;
    }

    public int getDiameter3() {
        return diameter3;
    }
    public void setDiameter3(int diameter3) {
        this.diameter3 = diameter3;
    }

    public double getLength() {
        return length;
    }
    public void setLength(double length) {
        this.length = length;
    }

    public double getLength3() {
        return length3;
    }
    public void setLength3(double length3) {
        this.length3 = length3;
    }

    public int getAngle() {
        return angle;
    }
    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public String getOrderCode() {
        // For example, article code "TP" with diameters 160 and 125 gives "TP-160-125";
        // getProduct() must not return null here.
        return String.format("%s-%d-%d", this.getProduct().getArticleCode(), this.getDiameter1(), this.getDiameter3());
    }

    @Override
    public String toString() {
        // Labels the diameters as dimension1 and dimension3, and needs a non-null product for the
        // article code.
        return "TPiece{" +
                "dimension1=" + diameter1 +
                ", dimension3=" + diameter3 +
                ", length=" + length +
                ", length3=" + length3 +
                ", angle=" + angle +
                ", article='" + this.getProduct().getArticleCode() + '\'' +
                ", name='" + this.getArticleName() + '\'' +
                '}';
    }
}
