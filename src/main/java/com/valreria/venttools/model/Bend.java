/*
 * Describes a bend fitting as a product configuration: a product plus diameter, length, angle,
 * radius type and end type, all changeable through setters. getOrderCode is built from the article
 * code, diameter and angle only. equals and hashCode instead use diameter, angle, end type, radius
 * and product id, so length never affects equality.
 */
package com.valreria.venttools.model;

import java.util.Objects;

public class Bend extends ProductConfiguration {

    private RadiusType radius;
    private int diameter;
    private int angle;
    private int length;
    private EndType endType;

    public Bend(Product product, int diameter, int length, int angle, RadiusType radius, EndType endType) {

        // Tags the configuration with ProductType.Bend for the base class.
        super(product, ProductType.Bend);

        this.diameter = diameter;
        this.length = length;
        this.angle = angle;
        this.radius = radius;
        this.endType = endType;
    }

    public RadiusType getRadius() {
        return radius;
    }

    public void setRadius(RadiusType radius) {
        this.radius = radius;
    }

    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public EndType getEndType() {
        return endType;
    }

    public void setEndType(EndType endType) {
        this.endType = endType;
    }

    @Override
    public String getOrderCode() {
        // Example: article code "B1", diameter 160 and angle 90 give "B1-160-90"; two bends
        // differing only in radius or end type share this code even though equals treats them as
        // different.
        return String.format("%s-%d-%d", getProduct().getArticleCode(), getDiameter(), getAngle());
    }

    public enum RadiusType {
        Short,
        Standard,
        Long
    }

    public enum EndType {
        Male,
        Female
    }

    @Override
    public String toString() {
        // End type is left out, so two unequal bends can print the same text.
        return "Bend{" +
                "radius=" + radius +
                ", article='" + getProduct().getArticleCode() + '\'' +
                ", diameter=" + diameter +
                ", angle=" + angle +
                ", length=" + length +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two bends are equal when diameter, angle, end type, radius and product id all match.
        // hashCode uses the same fields.
        boolean equal = false;

        // instanceof is false for null, so equals(null) returns false; a subclass instance can
        // still equal a Bend when these fields match.
        if (o instanceof Bend) {
            Bend b = (Bend)o;

            if (this.getDiameter() == b.getDiameter() && this.getAngle() == b.getAngle() &&
                    this.getEndType() == b.getEndType() && this.getRadius() == b.getRadius() &&
                    this.getProduct().getId() == b.getProduct().getId())
                equal = true;

        }

        return equal;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDiameter(), getAngle(), getEndType(), getRadius(), getProduct().getId());
    }
}
