package com.obrotro.av.app.avl;

/**
 * Receives the engine update progress as one int for each report.
 */
public interface UpdateProgressCallBack{
	/** Get the progress upgrades */
	void Progress(int progress);
}
