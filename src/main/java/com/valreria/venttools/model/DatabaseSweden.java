package com.valreria.venttools.model;

/**
 * Defines the content model used for the Swedish VentTools application
 */
public class DatabaseSweden extends Database {
    /**
     * Swedish market database whose only override is the preferred duct.
     */
    private final String TAG = "DatabaseSweden";

    public DatabaseSweden() {
    }


    @Override
    public String getPreferredDuct() {
        // Article code returned as the preferred duct for this market.
        return "SRL";
    }
}
