package com.valreria.venttools.model;

/**
 * Chooses the Database implementation for a market.
 */
public class DatabaseFactory {
	public static Database create(String market)
	{
		Database mgr = null;

		// Only "sv" gets the Sweden-specific subclass; a null market throws NullPointerException.
		if (market.equals("sv"))
			mgr = new DatabaseSweden();
		else	
			mgr = new Database();
		
		return mgr;
	}
}
