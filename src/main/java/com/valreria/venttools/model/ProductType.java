/*
 * Kinds of product configuration, passed to ProductConfiguration's two-argument constructor.
 */
package com.valreria.venttools.model;

public enum ProductType
{
    Bend,
    Duct,
    Connector,
    TPiece,
    Terminal
}
