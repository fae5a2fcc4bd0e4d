package com.valreria.venttools.model;

/**
 * A product configuration built directly from its angle, lengths and two diameters rather than
 * from parsed dimensions.
 */
public class TPiece extends ProductConfiguration {
    private int angle;
    private double l1;
    private double l3;
    private int diameter1, diameter3;

    public TPiece(Product product, int angle, int length, int length3, int diameter1, int diameter3) {
        super(product, ProductType.TPiece);
        this.angle = angle;
        // The integer lengths are stored as doubles, so the setters can later hold fractional
        // values.
        this.l1 = length;
        this.l3 = length3;
        this.diameter1 = diameter1;
        this.diameter3 = diameter3;
    }

    public int getDiameter1() {
        return diameter1;
    }
    public void setDiameter1(int dimension1) {
        this.diameter1 = dimension1;
    }

    public int getDiameter3() {
        return diameter3;
    }
    public void setDiameter3(int dimension3) {
        this.diameter3 = dimension3;
    }

    public double getLength() {
        return l1;
    }
    public void setLength(double length) {
        this.l1 = length;
    }

    public double getLength3() {
        return l3;
    }
    public void setLength3(double length) {
        this.l3 = length;
    }

    public int getAngle() {
        return angle;
    }
    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public String getOrderCode() {
        // For example, article code "TX" with diameters 160 and 100 gives "TX-160-100"; the angle
        // and lengths are not part of the code.
        return String.format("%s-%d-%d", this.getProduct().getArticleCode(), this.getDiameter1(), this.getDiameter3());
    }

    @Override
    public String toString() {
        return "TPiece{" +
                "dimension1=" + diameter1 +
                ", dimension3=" + diameter3 +
                ", length=" + l1 +
                ", length3=" + l3 +
                ", angle=" + angle +
                ", article='" + this.getProduct().getArticleCode() + '\'' +
                ", name='" + this.getArticleName() + '\'' +
                '}';
    }
}
