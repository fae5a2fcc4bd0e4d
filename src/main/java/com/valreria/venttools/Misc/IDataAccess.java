package com.valreria.venttools.Misc;

import android.content.Context;

import com.valreria.venttools.model.ProductConfiguration;

import java.util.ArrayList;

public interface IDataAccess
{
    /**
     * Returns a ProductConfiguration with details about the product with the matching product id.
     *
     * @param context
     * @param productId
     * @return ProductConfiguration
     */
    public ProductConfiguration getProduct(Context context, String productId);

    /**
     * Returns a list of ProductConfiguration of the products.
     *
     * @param context
     * @return list of products
     */
    public ArrayList<ProductConfiguration> getProducts(Context context);
}
