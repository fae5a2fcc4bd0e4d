/*
 * The two statuses a database load result can carry.
 */
package com.valreria.venttools.model;

public enum DatabaseManagerResultStatus {
    OK, NoDatabase
}
