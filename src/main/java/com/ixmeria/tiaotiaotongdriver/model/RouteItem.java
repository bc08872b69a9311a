/*
 * A route with an id and load and dump place names. It counts as added once its id is non-empty.
 */
package com.ixmeria.tiaotiaotongdriver.model;

public class RouteItem
{
	private String routeId 	= "";
	private String loadPlace = "";
	private String dumpPlace = "";
	private boolean added    = false;
	
	/**
	 * Derived from routeId alone: the initial "" gives false, and any other value gives true.
	 */
	public boolean isAdded() 
	{
		return !routeId.isEmpty(); 
	}
	
	public String getRouteId()   
	{ 
		return routeId; 
	}
	
	public void setRouteId(String routeId) { this.routeId = routeId; }
	
	public String getLoadPlace() { return loadPlace; }
	
	public void setLoadPlace(String loadPlace) { this.loadPlace = loadPlace; }
	
	public String getDumpPlace() { return dumpPlace; }
	
	public void  setDumpPlace(String dumpPlace) { this.dumpPlace = dumpPlace; }
}
