// Stand-in for the AV engine's scan listener (small working replacement): the calls AVLEngine makes during
// a scan, on the scan's own thread.
package com.cyroza.engine;

public interface AVLScanListener {

	/** Not called by this engine (its reads never crash). */
	void onCrash();

	/** The scan has started. */
	void ScanStart();

	/** The number of packages this scan will read. */
	void ScanCount(int count);

	/** The APK file now being read. */
	void ScanSingleIng(String path);

	/** A detection: num counts the detections of this scan from 1, result names the threat. */
	void ScanSingleEnd(int num, String result, String path);

	/** The scan was stopped between two files; ScanFinished follows. */
	void ScanStop();

	/** The scan is over (after the last file, or after a stop). */
	void ScanFinished();

	/** The package and APK file now being read, once per package. */
	void ScanSingleIngEX(String packageName, String path);
}
