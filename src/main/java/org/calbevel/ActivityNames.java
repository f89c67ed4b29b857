/*
 * Pairs a bit mask with its English and Russian names; all three fields are set once by the
 * constructor and never change.
 */
package org.calbevel;

/*
 * English and Russian name of the practice given by the DATA_TYPE_ bits in mask
 */
class ActivityNames {
	final int mask;
	final String ENname;
	final String RUSname;

	ActivityNames(int mask, String ENname, String RUSname){
		this.mask = mask;
		this.ENname = ENname;
		this.RUSname = RUSname;
	}
}
