/*
 * Finds empty folders on external storage and deletes them in two steps that share the static
 * pathList. getEmptyFile clears the list, walks the storage tree if it is writable, and returns
 * how many empty folders it recorded. clearEmptyFolder then deletes the recorded paths, so it must
 * run after getEmptyFile.
 */
package com.obrotro.av.app.androidassistant.system;

import android.os.Environment;

import com.obrotro.av.app.androidassistant.utility.ExternalStorage;

import java.io.File;
import java.util.ArrayList;

public class EmptyFileHelpher {
	private static ArrayList<String> pathList = new ArrayList<String>();
	
	/**
	 * Recurses into non-empty subfolders and records each subfolder that has no entries. A folder
	 * holding only empty subfolders is not recorded itself. For /a with an empty /a/b and an /a/c
	 * holding a file, the result is 1.
	 */
	private static long traverseEmptyFolders(File dir) {
    	if(dir.isFile()){
            throw new IllegalArgumentException("Argument should be a directory.");
        }
    	
    	File[] allFiles = dir.listFiles();
    	// Unreadable directories yield no listing
    	if (allFiles == null) {
    		return pathList.size();
    	}
    	
    	for(File file : allFiles){
            if(file.isDirectory()){
            	File[] files = file.listFiles();
            	if (files == null) {
            		continue;
            	}
            	if (files.length == 0) {
            		pathList.add(file.getAbsolutePath());
            	}
            	else {
            		traverseEmptyFolders(file);
				}
            }
        }
    	return pathList.size();
	}
	
	public static long getEmptyFile() {
		pathList.clear();
		long totFiles = 0;
		if(ExternalStorage.isWritable()) {
			totFiles = traverseEmptyFolders(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
		}
		return totFiles;
    }
	
	/**
	 * Returns true whenever paths were recorded, even if some deletions fail. The list is not
	 * cleared, so a second call tries the same paths again.
	 */
	public static boolean clearEmptyFolder()
	{
		boolean isOK = false;
		int size = pathList.size();
		
		if (size > 0) {			
			for (int i = 0; pathList.size() > i; i++) {				
	            File folder = new File(pathList.get(i));
	            if (folder.exists()) {
	            	folder.delete();
	            }
			}
			isOK = true;
		}		
		
		return isOK;
	}
}
