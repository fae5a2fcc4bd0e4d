/*
 * Holds a position label and a K-value in public fields with getters; the one-argument constructor
 * sets K to zero, and the no-argument one leaves Position null and K zero.
 */
package com.valreria.venttools.model;

public class Curve {

    public String Position;

    public double KValue;

    public Curve() {

    }

    public Curve(String position, double kValue) {
        Position = position;
        KValue = kValue;
    }

    public Curve(String position) {
        Position = position;
        KValue = 0d;
    }

    public String getPosition() {
        return Position;
    }

    public double getKValue() {
        return KValue;
    }

    @Override
    public String toString() {
        return "Curve: [Position=" + Position +
                ", K-value=" + KValue + "]";
    }
}
