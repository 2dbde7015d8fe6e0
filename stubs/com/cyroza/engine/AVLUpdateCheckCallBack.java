// Stand-in for the AV engine's update check callback (small working replacement).
package com.cyroza.engine;

public interface AVLUpdateCheckCallBack {

	void UpdateCheckStart();

	/** result: the newer version, or the app's avl_not_update text when there is none. */
	void UpdateCheckEnd(String result);
}
