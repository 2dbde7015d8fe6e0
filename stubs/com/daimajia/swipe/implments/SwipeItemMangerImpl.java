// Stand-in for the swipe layout library's item manager (plain stand-in: only its Mode, how many swiped
// rows may be open at once).
package com.daimajia.swipe.implments;

public class SwipeItemMangerImpl {

	public enum Mode {
		Single, Multiple
	}
}
