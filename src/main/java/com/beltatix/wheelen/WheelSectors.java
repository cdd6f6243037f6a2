package com.beltatix.wheelen;

import android.content.Context;
import android.util.Log;

/**
 * 24 sector values, where -1 marks Bankrupt.
 */
public class WheelSectors {

	// Values of the wheel segments
	final int[] wheelValues = {20, 30, 45, 10, 150, -1, 65, 20, 50, 15, 80, 0,
							   100, 10, 45, 20, 50, -1, 200, 20, 50, 20, 30, 45}; 
	
	final String tag = "Troxos2";
	int position = 0; 
	int spinValue = 0;
	
	public WheelSectors (Context context) {		
	}
	
	// This method calculates the minimum wheel steps to go Bankrupt
	// from anywhere in the wheel.
	int distanceToBankrupt(int wheelPos) {
		// Find the next Bankrupt sector from the current position. 
		// Since the sectors are 24, use the mod operator for
		// procedural wheel position update.
		Log.d(this.tag, "wheelPos= " + wheelPos);
		// A negative start is clamped to 0. The loop always ends because -1 appears at indices 5
		// and 17.
		int endPos = Math.max(wheelPos, 0);
		while (wheelValues[endPos % 24] > -1) {
			endPos++;
		} 
		int startPos = Math.max(wheelPos, 0);
		// Example: position 6 gives 11, position 18 wraps to 29 (index 5) and also gives 11, and a
		// start on Bankrupt gives 0.
		int distance = endPos - startPos;
		Log.d(this.tag, "bankrupt distance= " + distance);
		return distance;
	}
	
	int currentValue() {
		// position must be between 0 and 23, because no wrapping is done here.
		return wheelValues[position];
	}
}
