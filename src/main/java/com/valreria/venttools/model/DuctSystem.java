package com.valreria.venttools.model;

/**
 * A system of ducts, hangers, insulation, supports, etc.
 */
public abstract class DuctSystem {
    public abstract String getOrderCode();
}
