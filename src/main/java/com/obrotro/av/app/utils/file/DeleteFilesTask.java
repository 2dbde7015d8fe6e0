/*
 * Deletes entries in the public Downloads directory whose last-modified time is more than
 * 2592000000 ms in the past. Directories are removed recursively. onPostExecute logs how many
 * top-level entries were removed.
 */
package com.obrotro.av.app.utils.file;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

class DeleteFilesTask extends AsyncTask<Void, Void, Integer>
{
	private static final String tag = "DeleteFilesTask";

    @Override
    protected void onPreExecute()
    {
    	super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
    	int cnt=0;
    	int bytes =0;
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] files = path.listFiles();
         
        if(files!=null)
        {
	        for (File file : files)
	        {
	        	// Age is the current time minus lastModified, both in ms; an entry modified
	        	// 3000000000 ms ago passes. The l suffix makes the constant a long, since it
	        	// exceeds int range.
	        	if( (new Date().getTime() - file.lastModified()) > 2592000000l)
	        	{
	        		// Size is added before the attempt and taken back on failure, so the total
	        		// covers only entries actually removed.
	        		bytes+=file.length();
		            try
					{
        				Log.w(tag, "Deleting files: " + file.getName());
						delete(file);
			            cnt++;
					} catch (IOException e)
					{
						e.printStackTrace();
						bytes-=file.length();
					}
	        	}
	        }
        }
        else
        {
        	Log.v(tag, "There are no files to clean.");
        }
        // Counts only top-level entries, not the files inside deleted directories.
        return cnt;
    }

    /**
     * Children go first because a directory must be empty before File.delete succeeds. A failed
     * delete throws FileNotFoundException, an IOException, so the caller skips counting that entry
     * even if some children were already removed.
     */
    void delete(File f) throws IOException
    {
      if (f.isDirectory())
      {
        for (File c : f.listFiles())
          delete(c);
      }
      if (!f.delete())
        throw new FileNotFoundException("Failed to delete file: " + f);
    }
    
    
    @Override
    protected void onPostExecute(Integer cnt)
    {
        Log.i(tag, "DeleteFilesTask onPostExecute the counter is "+cnt);
    }
}
