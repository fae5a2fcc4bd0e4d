/*
 * Carries the status that the background database load hands to its completion step.
 */
package com.valreria.venttools.model;

public class DatabaseManagerResult {
    public DatabaseManagerResultStatus Status;
}
