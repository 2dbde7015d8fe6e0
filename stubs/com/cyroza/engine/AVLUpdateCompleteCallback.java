// Stand-in for the AV engine's update-complete callback (small working replacement).
package com.cyroza.engine;

public interface AVLUpdateCompleteCallback {

	void UpdateComplete(int result);
}
