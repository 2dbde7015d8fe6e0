package com.obrotro.av.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrotro.av.app.model.Virus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Helper over a prebuilt SQLite file shipped as the asset "virusDatabase". Each row of the
 * "viruses" table maps a package name to a description.
 */
public class VirusDataBase extends SQLiteOpenHelper {
	
	 //The Android's default system path of your application database.
	 private static String DB_PATH = "/data/data/com.obrotro.av.app/databases/";
	 
	 private static final String DATABASE_NAME = "virusDatabase";
	 
	 private static final int DATABASE_VERSION = 1;
	 
	 // Viruses table name
	 private static final String TABLE_VIRUSES = "viruses";
	
	 // Viruses Table Columns names
	 private static final String KEY_NAME = "name";
	 private static final String KEY_PACKAGE = "package";
	 
	 private SQLiteDatabase myDataBase; 
	 
	 private final Context mContext;
	
	 /**
	  * Constructor
	  * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	  * @param context
	  */
	 public VirusDataBase(Context context) {
		 super(context, DATABASE_NAME, null, DATABASE_VERSION);
		 this.mContext = context;
		 // the databases folder of this install (the data folder differs per user and host)
		 DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	 }    
	 
	 /**
	  * Left empty because the schema comes only from the copied asset. After a version bump,
	  * onUpgrade drops the viruses table and nothing here creates it again.
	  */
	 @Override
	 public void onCreate(SQLiteDatabase db) {
		  
	 }
	 
	 /**
	  * Creates a empty database on the system and rewrites it with your own database.
	  * */
	 public void createDataBase() throws IOException{
		 // Copies only when no openable database file exists, so an existing database is never
		 // overwritten, even if the asset changes.
		 boolean dbExist = checkDataBase();
		 if(dbExist){
		     Log.d("VirusDB", "DB Exists.");
		 }else{
	 		//By calling this method an empty database will be created into the default system path
	        //of your application so we are gonna be able to overwrite that database with our database.
	    	// Closed before the copy, so the helper opens the copied file afresh.
	    	this.getReadableDatabase().close();
	    	// A failed copy is removed, so the next start copies again, and the caller gets the error.
	    	try {
    			copyDataBase();
    		} catch (IOException e) {
        		new File(DB_PATH + DATABASE_NAME).delete();
        		throw e;
        	} catch (Exception e) {
        		new File(DB_PATH + DATABASE_NAME).delete();
        		throw new IOException(e);
        	}
		}	
	 }
	 
	 /**
	  * Check if the database already exist to avoid re-copying the file each time you open the application.
	  * @return true if it exists, false if it doesn't
	  */
	 private boolean checkDataBase(){
		 SQLiteDatabase checkDB = null;
		 try{
			 String myPath = DB_PATH + DATABASE_NAME;
			 File myDataBases = new File(myPath);
			 // A file that exists but does not open as SQLite is logged and counted as missing, so
			 // the copy replaces it.
			 if(myDataBases.exists() && myDataBases.isFile()){
				 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			 }	
		 }catch(SQLiteException e){
			 Log.e("VirusDatabase", "check database", e);   
		 }
		 if(checkDB != null){
			 checkDB.close();
		 }
		 return checkDB != null ? true : false;
	 }

	 /**
	  * Byte-for-byte copy in 1 KB chunks. A read that returns 0 or -1 ends the loop.
	  */
	 private void copyDataBase() throws IOException{
		//Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
		OutputStream myOutput = null;
		try {
			// Path to the just created empty db
			String outFileName = DB_PATH + DATABASE_NAME;
	
			//Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);
	
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
	
			myOutput.flush();
		} finally {
			//Close the streams, also when a read or write fails
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
	 }
	 
	 /**
	  * The read-only handle is kept in myDataBase and released by close(). The methods below use
	  * the helper's own connection instead.
	  */
	 public void openDataBase() throws SQLException {
		 //Open the database
         String myPath = DB_PATH + DATABASE_NAME;
         myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	 }
	
	 @Override
	 public synchronized void close() {
		 if(myDataBase != null)
			 myDataBase.close();
		 super.close();
	 }
    
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIRUSES);
		
		// Create tables again
		onCreate(db);
	 }
	
	 // Adding new virus
	 public void addVirus(Virus virus) {
		 // Each method opens the helper connection and closes it before returning, so no
		 // connection is held between calls.
		 SQLiteDatabase db = this.getWritableDatabase();
		
		 ContentValues values = new ContentValues();
		 values.put(KEY_PACKAGE, virus.getPackage()); // Package name
		 values.put(KEY_NAME, virus.getDescription()); // Virus description
		
		 // Inserting Row
		 db.insert(TABLE_VIRUSES, null, values);
		 db.close(); // Closing database connection
	 }
	 
	// Getting single virus
	public Virus getVirus(String packageName) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		try{
			Cursor cursor = db.query(TABLE_VIRUSES, new String[] { KEY_PACKAGE, KEY_NAME }, KEY_PACKAGE + "=?",
					 new String[] { packageName }, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						Virus virus = new Virus();
						virus.setPackage(cursor.getString(0));
						virus.setDescription(cursor.getString(1));
						virus.setThreats(cursor.getString(1));
						
						cursor.close();
						db.close();
						Log.d("Virus Added", virus.getPackage());
						return virus;
					}		
					if (cursor != null)
						cursor.close();
		} catch(Exception  e){
			e.printStackTrace();
		}
		db.close(); 
		return null;
	}
	 
	// Getting All Viruses packages
	public ArrayList<String> getAllVirusPackages() {
		ArrayList<String> virusList = new ArrayList<String>();
		// Select All Query
		String selectQuery = "SELECT " + KEY_PACKAGE + " FROM " + TABLE_VIRUSES;
		
		try {
			// A failure is printed and passed on to the caller.
			SQLiteDatabase db = this.getWritableDatabase();
			
			Cursor cursor = db.rawQuery(selectQuery, null);
		
			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
					do {
						virusList.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		// return package list
		return virusList;
	}
	 
	 // Getting All Viruses
	 public ArrayList<Virus> getAllViruses() {
		 ArrayList<Virus> virusList = new ArrayList<Virus>();
		 // Select All Query
		 String selectQuery = "SELECT  * FROM " + TABLE_VIRUSES;
		
		 SQLiteDatabase db = this.getWritableDatabase();
		 Cursor cursor = db.rawQuery(selectQuery, null);
		
		 // looping through all rows and adding to list
		 if (cursor != null && cursor.moveToFirst()) {
			 do {
				 Virus virus = new Virus();
				 virus.setPackage(cursor.getString(0));
				 virus.setDescription(cursor.getString(1));
				 
				 
				 // Adding virus to list
				 virusList.add(virus);
			 } while (cursor.moveToNext());
		 }
		 cursor.close();
		 db.close();
		 // return virus list
		 return virusList;
	 }
	 
	// Updating single virus
	public void updateVirus(Virus virus) {
		// Matches by package and rewrites the package column with the same value. A virus with no
		// stored row changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGE, virus.getPackage());
		values.put(KEY_NAME, virus.getDescription());

		// updating row
		db.update(TABLE_VIRUSES, values, KEY_PACKAGE + " = ?",
				new String[] { String.valueOf(virus.getPackage()) });
		db.close();
	}

	// Deleting single virus
	public void deleteVirus(Virus virus) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_VIRUSES, KEY_PACKAGE + " = ?",
				new String[] { String.valueOf(virus.getPackage()) });
		db.close();
	}
	 
	 // Getting number of viruses
		public int getVirusCount() {
			// Counts by fetching every row and reading the cursor size.
			String countQuery = "SELECT  * FROM " + TABLE_VIRUSES;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(countQuery, null);
			int count = cursor.getCount();
			cursor.close();

			db.close(); 
			// return count
			return count;
		}
}
