// Stand-in for the AV engine's update callback (small working replacement).
package com.cyroza.engine;

public interface AVLUpdateCallback {

	void UpdateStart();

	/** result: above 0 updated, 0 nothing newer to install, below 0 failed. */
	void UpdateEnd(int result);
}
