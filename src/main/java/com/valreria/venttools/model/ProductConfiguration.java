/*
 * Describes one size or variant of a product: its object class, dimensions keyed by name, duct
 * connection diameter and several descriptive fields. ProductBuilder reads the object class,
 * dimensions and diameter to build typed parts. The order code here is empty unless a subclass
 * supplies one.
 */
package com.valreria.venttools.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductConfiguration
{
    private String ObjectClass;

    private final String TAG = "ProductConfiguration";

    private ProductType _type;
    private Product _product;

    private int _ductConnectionDiameter;
    private String _articleName;
    private PlenumBox _box;
    private String _rectConnectionSize;

    private List<TechConfiguration> _techConfigurations;
    private Map<String, Integer> _dimensions;

    private String _model;
    private String _boxType;
    private String OrderLength;

    //bend, duct, connector, Tpiece, terminal

    public ProductConfiguration()
    {
        // Only this constructor creates the dimensions map. The two-argument one leaves it null,
        // so setDimensions must run before getDimension.
        _dimensions = new HashMap<String, Integer>();
    }

    /**
     * Does not create the dimensions map and does not set an object class.
     */
    public ProductConfiguration(Product product, ProductType type)
    {
        _type = type;
        _product = product;
    }

    public Product getProduct()
    {
        return _product;
    }

    public void setProduct(Product value)
    {
        _product = value;
    }

    /**
     * The default order code is an empty string, so a subclass that does not override this adds
     * nothing to a formatted order code.
     */
    public String getOrderCode()
    {
        return "";
    }

    public void setArticleName(String value)
    {
        _articleName = value;
    }

    public String getArticleName()
    {
        return _articleName;
    }

    public String getModel()
    {
        return _model;
    }

    public void setModel(String model)
    {
        _model = model;
    }

    public String getRectConnectionSize()
    {
        return _rectConnectionSize;
    }

    public void setRectConnectionSize(String value)
    {
        _rectConnectionSize = value;
    }

    public PlenumBox getBox()
    {
        return _box;
    }

    public void setBox(PlenumBox box)
    {
        _box = box;
    }

    public List<TechConfiguration> getTechConfigurations()
    {
        return _techConfigurations;
    }

    public void setTechConfigurations(List<TechConfiguration> list)
    {
        _techConfigurations = list;
    }

    public void setDimensions(Map<String, Integer> map)
    {
        _dimensions = map;
    }

    /**
     * Returns -1 for an absent key, so "Plate.Angle" on a configuration without it yields -1
     * instead of throwing.
     */
    public int getDimension(String key)
    {
        int ret = -1;

        if (_dimensions.containsKey(key))
            ret = _dimensions.get(key);

        return ret;
    }

    public String getObjectClass()
    {
        return ObjectClass;
    }

    public void setObjectClass(String value)
    {
        ObjectClass = value;
    }

    public void setDuctConnectionDiameter(int value) {
        _ductConnectionDiameter = value;
    }

    public int getDuctConnectionDiameter() {
        return _ductConnectionDiameter;
    }

    public String getOrderLength()
    {
        return OrderLength;
    }

    public void setOrderLength(String value)
    {
        OrderLength = value;
    }

    public ProductType getType() {
        return _type;
    }
}
