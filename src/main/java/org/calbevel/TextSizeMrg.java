package org.calbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * The objects of this class calculate font size for the class TextViewTextAutosize.
 * The objects of the class TextViewTextAutosize register themselves in the
 * TextSizeMrg object.
 * Once all objects are registered, the client of TextSizeMrg enables
 * the automatic resizing of TextViews 
 */
class TextSizeMrg {

	final List<TextSizeMrgClient> mClients = Collections.synchronizedList(new ArrayList<TextSizeMrgClient>());

	/*
	 * Adds an object to the automatic text size calculation
	 */
	void addClient(TextSizeMrgClient client){
		mClients.add(client);
	}
	
	boolean isEmpty(){
		return mClients.isEmpty();
	}
	
	/**
	 * Gives every client the same pixel size: the smallest min(width / length * 2, height) over
	 * clients with positive length. For example, width 100, length 5 and height 30 give min(40,
	 * 30) = 30. With no such client, everyone gets 10000.
	 */
	void recalculateFontSizes(){
		//find the minimum size of the text cells
		int textSize = 10000;
		for (TextSizeMrgClient client: mClients){
			int w = client.getTextWidth();
			int h = client.getTextHeight();
			int l = client.getTextLength(true);
			// Zero or negative lengths are skipped, which also keeps the division from dividing by
			// zero.
			if (l > 0){
				int sz = w / l * 2; //we assume that the average character is half as wide as high
				sz = Math.min(sz, h);
				if (sz < textSize){
					textSize = sz;
				}
			}
		}
		
		//set the same font size for all cells.
		for (TextSizeMrgClient client: mClients){
			client.setPixelsFontSize(textSize);
		}
	}
}
