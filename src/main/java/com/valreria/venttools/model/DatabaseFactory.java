/*
 * Picks the Database by market code: "sv" gets DatabaseSweden, and any other market gets the base
 * class.
 */
package com.valreria.venttools.model;

public class DatabaseFactory {
	public static Database create(String market)
	{
		Database database = null;

		if (market.equals("sv"))
			database = new DatabaseSweden();
		else	
			database = new Database();
		
		return database;
	}
}
