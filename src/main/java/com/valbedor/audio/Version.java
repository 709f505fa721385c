/*
 * Exposes the version, last-edit and document strings as public statics that can be reassigned,
 * plus getters over them. The many ver-prefixed instance methods are empty and do nothing.
 */
package com.valbedor.audio;

public class Version {

	public static String Version = "0.1.9";
	public static String LastEdit = "2015.01.08";
	public static String document = "1.2";
	
	public void ver20131127(){
	}
	
	public void ver20130708(){
	}
	public void ver20130712(){
	}

	public void ver20130716(){
	}

	public void ver20130815(){
	}
	public void ver20131010(){
	}
	public void ver20130822(){

	}
	public void ver20130827(){
	}
	
	public void ver20131024(){
		
	}
	public void ver20131028(){
		
	}
	public void ver20131130(){
		
	}

	public void ver20140402(){
	}
	
	public void ver20140414(){
	}
	
	public void ver20140816(){
	}
	
	public void ver20150108(){
	}
	
	/**
	 * Joins the three fields with underscores. For example, Version "0.1.9" and document "1.2"
	 * give "0.1.9_" + LastEdit + "_1.2"; reassigning a field changes later results.
	 */
	public static String getString() {
		return Version + "_" + LastEdit + "_" + document;
	}
	
	public static String getVersion() {
		return Version;
	}

	public static String getLastEdit() {
		return LastEdit;
	}

	public void ver20130516(){
	}
	
}
