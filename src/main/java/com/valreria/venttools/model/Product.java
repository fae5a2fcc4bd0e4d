/*
 * Holds one catalogue product: its identity, category, article code, bend radius and end types,
 * image name, and the configurations (sizes) it comes in. The setters fill it field by field, and
 * configurations are appended one at a time through addProductConfiguration.
 */
package com.valreria.venttools.model;

import java.util.ArrayList;
import java.util.List;

public class Product {
    private int Id;
    private String Name;
    private String Category;
    private String ArticleCode;
    private String RadiusType;
    private String EndType;

    private List<ProductConfiguration> productConfigurations;
    private String ImageName;

    /**
     * Only this constructor creates the configuration list. After the no-argument constructor,
     * addProductConfiguration throws until setProductConfigurations supplies a list. Article code,
     * radius type and end type are left null here.
     */
    public Product(int id, String category, String name, String imageName) {
        Id = id;
        Name = name;
        Category = category;
        productConfigurations = new ArrayList<ProductConfiguration>();
        ImageName = imageName;
    }

    public Product() {
    }

    public int getId() {
        return Id;
    }

    public void setId(int value) {
        Id = value;
    }

    public void addProductConfiguration(ProductConfiguration productConfiguration) {
        productConfigurations.add(productConfiguration);
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        Name = value;
    }

    public String getArticleCode() {
        return ArticleCode;
    }

    public void setArticleCode(String value) {
        ArticleCode = value;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String value) {
        Category = value;
    }

    /**
     * Returns the list itself, so changes the caller makes show up in this product.
     */
    public List<ProductConfiguration> getProductConfigurations() {
        return productConfigurations;
    }

    public void setProductConfigurations(List<ProductConfiguration> items) {
        productConfigurations = items;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String value) {
        ImageName = value;
    }

    public String getRadiusType() {
        return RadiusType;
    }

    /**
     * ProductBuilder compares this value case-insensitively with standard, short and long. Any
     * other value, or null, keeps the product's bends out of the parts list.
     */
    public void setRadiusType(String value) {
        RadiusType = value;
    }

    public String getEndType() {
        return EndType;
    }

    /**
     * Compared case-insensitively with female and male when bends are built. Any other value drops
     * the bend.
     */
    public void setEndType(String value) {
        EndType = value;
    }

    @Override
    public String toString() {
        return "Product:\tname=" + Name +
                "\n\t\tCategory=" + Category;
    }

}
