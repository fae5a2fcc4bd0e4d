package com.valreria.venttools.model;

/**
 * An entry of the app list: title, description and image resource.
 */
public class AppItem {

    private String _title;
    private String _description;
    private int _image;

    public AppItem(String title, String description, int image) {
        _title = title;
        _description = description;
        // image is a resource id, such as R.drawable.icon_calculator, that the row passes to
        // setImageResource.
        _image = image;
    }

    public String getTitle() {
        return _title;
    }

    public String getDescription() {
        return _description;
    }

    public int getImage() {
        return _image;
    }
}
