package org.calbevel;

/**
 * Implemented by views that TextSizeMrg gives one shared pixel font size.
 */
interface TextSizeMrgClient {

	int getTextHeight();

	int getTextWidth();

	void setPixelsFontSize(int textSize);

	/*
	 * finds the length of the text used to calculate the font size.
	 * When forSizing is true, a client that does not take part
	 * in the font size calculation may return a negative value
	 */
	int getTextLength(boolean forSizing);


}
