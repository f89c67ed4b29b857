package org.calbevel;

/*
 * This is a definition of an Activity with its ID, its vertical and
 * horizontal layouts and its class
 */
class UtilsActivityInfo {
	final Integer ID;
	final Integer layoutV;
	final Integer layoutH;
	final Class<?> activityClass;
	
	/**
	 * All fields are final and set only here; values are stored as given, null included.
	 */
	UtilsActivityInfo(Integer ID, Integer layoutV, Integer layoutH, Class<?> activityClass){
		this.ID = ID;
		this.layoutV = layoutV;
		this.layoutH = layoutH;
		this.activityClass = activityClass;
	}
}
