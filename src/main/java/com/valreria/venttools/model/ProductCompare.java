package com.valreria.venttools.model;

import java.util.Comparator;

/**
 * Sorts products by article code ascending with String.compareTo; both codes must be non-null.
 */
public class ProductCompare implements Comparator<Product> {
    @Override
    public int compare(Product o1, Product o2) {
        return o1.getArticleCode().compareTo(o2.getArticleCode());
    }
}
