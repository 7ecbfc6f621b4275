/*
 * Reads and writes the period, note and user tables of the app's SQLite database, and derives
 * intimacy statistics from stored notes. Each method opens its own PeriodDbHelper, or for the
 * methods that take a database path it opens that file directly. It runs one query or change, then
 * closes the cursor, database and helper in finally, so no connection is kept between calls.
 * Failures are printed and become false, zero, null or an empty list instead of being thrown. Most
 * successful changes raise PeriodSettings' showNotes flag and mark the data as changed through
 * SettingsUtils, and filters by user read the current uid from SettingsUtils at call time.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.alarm.PeriodCache;
import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.period.config.PeriodSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so no instance is needed; the synchronized methods lock
 * on the class object.
 */
public class DataAccess {

	/**
	 * Makes sure a user row with uid 0 exists. queryUser is called with false so that a missing
	 * row gives null instead of a default object. A blank user is then inserted and the insert
	 * result is returned. When the row already exists, nothing is written, but the change flags
	 * are still raised and true is returned.
	 */
	public static boolean initUser(Context context) {
		
		User user = queryUser(context, 0, false);
		if(user == null)
		{
			user = new User();
			user.setUid(0);
			user.setName("");
			return insertUser(context, user);
		}
		else
		{
			PeriodSettings.getInstance().showNotes = true;
			SettingsUtils.setDataChanged(context, true);
			return true;
		}
	}
	
	/**
	 * Inserts one period row and reports whether SQLite returned a row id. The autoAdd flag is set
	 * on the passed object, but only the values put into ContentValues are stored; the temp1
	 * column takes the period's note. periodId stays -1 when the insert fails or an exception is
	 * caught, which returns false and skips the change flags.
	 */
	public static boolean insertPeriod(Context context, PeriodCompat period, boolean isAutoAdded){
		
        SQLiteOpenHelper periodOpenHelper = null;		
        SQLiteDatabase db = null;
        long periodId = -1;
		try {
			periodOpenHelper = new PeriodDbHelper(context);	
			db = periodOpenHelper.getWritableDatabase();

	        ContentValues values = new ContentValues();
	        values.put("menses_start", period.getDbStart());
	        values.put("menses_length", period.getPeriod());
	        values.put("period_length", period.getCycle());
	        values.put("uid", period.getUid());
	        values.put("pregnancy", (period.isPregnancy() ? 1 : 0));
	        values.put("pregnancy_date", period.getPregnancyDate());
	        period.setAutoAdd(isAutoAdded);
	        values.put("temp1", period.getNote());
	        periodId = db.insert("period", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null)
				db.close();		
			if(periodOpenHelper != null)
				periodOpenHelper.close();			
		}
		if(periodId == -1 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);		
		return true;
	}
	
    /**
     * Rewrites the row whose menses_start equals the period's stored start and whose uid is the
     * current uid from SettingsUtils, not the uid held by the period object. Unlike insertPeriod,
     * menses_length comes from getPeriodOrZero(true). Returns false when no row matched or the
     * update threw, since updatedCount then stays 0.
     */
    public static boolean updatePeriod(Context context, PeriodCompat period){
    	
		SQLiteOpenHelper periodOpenHelper = null;		
		SQLiteDatabase db = null;
		int updatedCount = 0;
		try {
			periodOpenHelper = new PeriodDbHelper(context);	
			db = periodOpenHelper.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put("menses_start", period.getDbStart());
	        values.put("menses_length", period.getPeriodOrZero(true));
	        values.put("period_length", period.getCycle());
	        values.put("uid", period.getUid());
	        values.put("pregnancy", (period.isPregnancy() ? 1 : 0));
	        values.put("pregnancy_date", period.getPregnancyDate());
	        updatedCount = db.update("period", values, "menses_start = " + period.getDbStart() + " and uid = " + SettingsUtils.getUid(context), null);
		} catch (Exception ex) {
			ex.printStackTrace();		
		} finally {
			if(db != null)
				db.close();			
			if(periodOpenHelper != null)
				periodOpenHelper.close();			
		}	
		if(updatedCount == 0)
			return false;
				
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);		
		return true;
	}
    
	/**
	 * Deletes the database file with this literal name through Context.deleteDatabase and returns
	 * that call's result.
	 */
	public static boolean removeDatabase(Context context){
		return context.deleteDatabase("APP.db");
	}    
    
	/**
	 * Counts every note row of every user by loading them into a cursor and reading its size; 0
	 * means either an empty table or an error.
	 */
	public static synchronized int countNotes(Context context) {

		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int total = 0;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getWritableDatabase();

			cursor = db.rawQuery("SELECT * FROM note", null);	
			if(cursor != null)
				total = cursor.getCount();	
		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally { 		
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}

		return total;
	}       
	
	/**
	 * Gives the same count as countNotes, but through a read-only handle and an ordered query, as
	 * a long, and without synchronization.
	 */
	public static long getNoteTotal(Context context) {

		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long total = 0;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getReadableDatabase();
			cursor = db.query("note", null, null, null, null, null, "date desc");		
			if(cursor != null){
				total = cursor.getCount();				
			}
		} catch (Exception ex) {
			ex.printStackTrace();			
		} finally { 
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}
			
		return total;
	}  
	
	/**
	 * True when the current user has at least one note whose sex column is not the empty string;
	 * under SQL rules a NULL sex compares as unknown and does not match.
	 */
	public static boolean hasSexNotes(Context context){
		
		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean has = false;
		String where = "uid = " + SettingsUtils.getUid(context) + " and sex != ''"; 
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getReadableDatabase();
			cursor = db.query("note", null, where, null, null, null, "date desc");	
			if(cursor != null && cursor.getCount() > 0)
				has = true;
		} catch (Exception ex) {
			ex.printStackTrace();			
		} finally { 
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}	
		
		return has;
	}
	
	/**
	 * True when the current user has at least one note with a non-zero temperature; NULL
	 * temperatures do not match.
	 */
	public static boolean hasTemperatureNotes(Context context){
		
		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean has = false;
		String where = "uid = " + SettingsUtils.getUid(context) + " and temperature != 0"; 
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getReadableDatabase();
			cursor = db.query("note", null, where, null, null, null, "date desc");	
			if(cursor != null && cursor.getCount() > 0)
				has = true;
		} catch (Exception ex) {
			ex.printStackTrace();			
		} finally { 
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}	
		
		return has;
	}
	
	/**
	 * Returns the current user's note for the day containing time, or null.
	 * DateHelper.dayToYmdNumber turns time into the same number form as the date column, and that
	 * number is used in the WHERE clause.
	 */
	public synchronized static Note getNote(Context context, long time){
		
		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Note note = null;
		long newTime = DateHelper.dayToYmdNumber(time);
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getReadableDatabase();
			cursor = db.query("note", null, "date = " + (newTime) + 
					"  and uid = " + SettingsUtils.getUid(context), null, null, null, "date asc");
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					Note myNote = new Note(
							cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getInt(cursor.getColumnIndex("uid")),
							cursor.getLong(cursor.getColumnIndex("date")), 
							cursor.getString(cursor.getColumnIndex("note")), 
							cursor.getInt(cursor.getColumnIndex("flow")),
							cursor.getString(cursor.getColumnIndex("sex")), 
							cursor.getDouble(cursor.getColumnIndex("temperature")),
							cursor.getString(cursor.getColumnIndex("symptoms")),
							cursor.getString(cursor.getColumnIndex("test")),
							cursor.getString(cursor.getColumnIndex("cervix")),
							cursor.getString(cursor.getColumnIndex("temp1"))
							);
					// Each row is checked again against the requested day through the Note's own
					// getDbDate, and the first exact match wins.
					long dbDate = myNote.getDbDate();
					if(newTime == dbDate){
						note = myNote;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally { 		
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}			
		return note;
	}
	
	/**
	 * Inserts a note with every column filled from the Note, including its uid and day number. The
	 * returned row id is written back through setCreatedAt, and that id is -1 when SQLite rejects
	 * the row. Returns false on -1 or on an exception, and raises the change flags only on
	 * success.
	 */
	public static boolean insertNote(Context context, Note note){
		
		SQLiteOpenHelper noteDbHelper = null;
		SQLiteDatabase db = null;
		long id = -1;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
	        values.put("uid", note.getUid());
	        values.put("date", note.getDbDate());
	        values.put("note", note.getNote());
	        values.put("sex", note.getSexJson());
	        values.put("flow", note.getFlow());
	        values.put("temperature", note.getTemperature());
	        values.put("symptoms", note.getSymptom());
	        values.put("test", note.getTestsJson());
	        values.put("cervix", note.getExtras());
	        values.put("temp1", note.getTemp1());
			id = db.insert("note", null, values);
			note.setCreatedAt(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null)
				db.close();		
			if(noteDbHelper != null)
				noteDbHelper.close();			
		}	
		
		if(id == -1 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);
		return true;
	}   
	
	/**
	 * Updates the content columns of the note stored for the same day and uid; the date and uid
	 * columns are never changed. The uid is bound as an argument, while the date is placed in the
	 * SQL text. Returns false when no row matched, which is how a missing note shows up.
	 */
	public static boolean updateNote(Context context, Note note){
		
		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		int updateCount = 0;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("note", note.getNote());
			values.put("sex", note.getSexJson());
			values.put("flow", note.getFlow());
			values.put("temperature", note.getTemperature());
			values.put("symptoms", note.getSymptom());
	        values.put("test", note.getTestsJson());
	        values.put("cervix", note.getExtras());
			values.put("temp1", note.getTemp1());
			updateCount = db.update("note", values, 
					"date = " + note.getDbDate() + " and uid = ?", new String[] {String.valueOf(note.getUid())});	        

		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally {
			if(db != null)
				db.close();			
			if(noteDbHelper != null)
				noteDbHelper.close();			
		}	

		if(updateCount == 0 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);			
		return true;
	}    
	
	/**
	 * Deletes the note whose _id column equals the argument, whatever the parameter name and the
	 * uid. Returns false when nothing was deleted.
	 */
	public static boolean deleteNote(Context context, long date){
		
		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		int noteCount = 0;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getWritableDatabase();		
			noteCount = db.delete("note", "_id = " + date, null);
		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally { 		
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}

		if(noteCount == 0 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);			
		return true;
	}
	
	/**
	 * Deletes the current user's period row with the given stored start value; false when no row
	 * matched.
	 */
	public static boolean deletePeriod(Context context, long date){
		
		SQLiteOpenHelper periodDbHelper = null;		
		SQLiteDatabase db = null;
		int noteCount = 0;
		try {
			periodDbHelper = new PeriodDbHelper(context);
			db = periodDbHelper.getWritableDatabase();					
			noteCount = db.delete("period", "menses_start = " + date + " and uid = " + SettingsUtils.getUid(context), null);
		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally { 			
			if(db != null)
				db.close();
			if(periodDbHelper != null)
				periodDbHelper.close();			
		}	
		
		if(noteCount == 0 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);			
		return true;
	}	 
	
	/**
	 * Empties the note table for all users. On success it refreshes PeriodCache instead of raising
	 * showNotes. An already empty table deletes 0 rows, so it returns false and does no refresh.
	 */
	public static boolean deleteNotes(Context context){
		
		SQLiteOpenHelper noteDbHelper = null;		
		SQLiteDatabase db = null;
		int noteCount = 0;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getWritableDatabase();	
			noteCount = db.delete("note", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally { 			
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}	
		if(noteCount == 0 )
			return false;
		
		PeriodCache.getInstance().refreshCache(context, true);		
		SettingsUtils.setDataChanged(context, true);		
		return true;
	}  
	
	/**
	 * Checks whether the current user already has a period starting on the same day. Rows are
	 * first selected by stored start value. Each candidate is turned back into milliseconds,
	 * formatted as an ISO date and compared with the formatted start of the argument, so true
	 * needs both to give the same date string.
	 */
	public static boolean hasPeriod(Context context, PeriodCompat period) {
		
		boolean has = false;		
		SQLiteOpenHelper periodDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			periodDbHelper = new PeriodDbHelper(context);	
			db = periodDbHelper.getReadableDatabase();
			cursor = db.query("period", null, "menses_start = " + period.getDbStart() + " and uid=" + SettingsUtils.getUid(context), 
					null,null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToNext()){
					String start =  DateHelper.formatIsoDate(DateHelper.yyyymmddToMillis(cursor.getLong(cursor.getColumnIndex("menses_start"))));
					String startTwo =  DateHelper.formatIsoDate(period.getStart());
					if(start.equals(startTwo)){
						has = true;
						break;
					}
				}
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally { 
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();			
			if(periodDbHelper != null)
				periodDbHelper.close();			
		}	
		return has;
	}
	
    /**
     * Loads the period rows matching selection, newest start first; a null selection means all
     * rows. An empty defaultDbName reads the app database through PeriodDbHelper, and any other
     * value is opened as a database file path with openOrCreateDatabase. Rows read before an error
     * stay in the list unless repair mode replaces them.
     */
    public static synchronized ArrayList<PeriodCompat> queryPeriods(Context context, String selection, String defaultDbName, boolean isRepairMode){
    	
    	ArrayList<PeriodCompat> periods = new ArrayList<PeriodCompat>();
		SQLiteOpenHelper periodDbHelper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if(defaultDbName.equals("")){
				periodDbHelper = new PeriodDbHelper(context);
				db = periodDbHelper.getReadableDatabase();
			} else{
				db = SQLiteDatabase.openOrCreateDatabase(defaultDbName, null);
			}
			cursor = db.query("period", null, selection, null, null, null, "menses_start desc");
			if(cursor != null){
		        while(cursor.moveToNext()) {
		        	PeriodCompat period = new PeriodCompat(
		        			cursor.getLong(cursor.getColumnIndex("menses_start")),
		        			cursor.getInt(cursor.getColumnIndex("menses_length")),
		        			cursor.getInt(cursor.getColumnIndex("period_length")),
		        			cursor.getInt(cursor.getColumnIndex("uid")),
		        			(cursor.getInt(cursor.getColumnIndex("pregnancy")) == 1),
		        			cursor.getInt(cursor.getColumnIndex("pregnancy_date")),
		        			cursor.getString(cursor.getColumnIndex("temp1")));
		        	periods.add(period);
		        }					
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The fallback runs only for an external path in repair mode. It passes an empty name,
			// so its own error path skips this branch and the recursion never goes deeper than one
			// level.
			if(!defaultDbName.equals("")){ 
				if(isRepairMode){ 
					// fall back to the app's own database for the current user
					periods.clear(); 
					periods.addAll(queryUserPeriods(context, "", true)); 
				}
			}	
		} finally { 
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(periodDbHelper != null)
				periodDbHelper.close();				
		}	
		return periods;
    }  
    
    /**
     * Wraps queryPeriods with a filter on the current uid from SettingsUtils and keeps the same
     * path and repair behaviour.
     */
    public static synchronized ArrayList<PeriodCompat> queryUserPeriods(Context context, String defaultDbName, boolean isRepairMode) {
    	return queryPeriods(context, "uid = " + 
    			SettingsUtils.getUid(context), defaultDbName, isRepairMode);
	}     
    
	/**
	 * Loads the notes matching the raw where clause from the app database only, newest date first;
	 * after an error, notes already read stay in the list.
	 */
	public static ArrayList<Note> queryNotesWithoutText(Context context, String where) {
		ArrayList<Note> notes = new ArrayList<Note>();
		SQLiteOpenHelper noteDbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			noteDbHelper = new PeriodDbHelper(context);
			db = noteDbHelper.getReadableDatabase();
			cursor = db.query("note", null, where, null, null, null, "date desc");
			if(cursor != null){
		        while(cursor.moveToNext()) {
		        	// the note text itself is not loaded
		        	Note note = new Note(
		        			cursor.getInt(cursor.getColumnIndex("_id")),
		        			cursor.getInt(cursor.getColumnIndex("uid")),
		        			cursor.getLong(cursor.getColumnIndex("date")), 
		        			"", 
		        			cursor.getInt(cursor.getColumnIndex("flow")),
		        			cursor.getString(cursor.getColumnIndex("sex")), 
		        			cursor.getDouble(cursor.getColumnIndex("temperature")),
		        			cursor.getString(cursor.getColumnIndex("symptoms")),
		        			cursor.getString(cursor.getColumnIndex("test")),
		        			cursor.getString(cursor.getColumnIndex("cervix")),
		        			cursor.getString(cursor.getColumnIndex("temp1"))
		        			);
		        	notes.add(note);
		        }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();
		}
		return notes;
	}
    
	/**
	 * Builds "SELECT * FROM note", adds WHERE when where is non-empty, always orders by date
	 * descending and appends limit verbatim, so limit must carry its own keyword: "LIMIT 10" gives
	 * "... ORDER BY date desc LIMIT 10". The path and repair rules match queryPeriods, except that
	 * this fallback keeps the same where and limit.
	 */
	public synchronized static ArrayList<Note> queryNotes(Context context, String where, String limit, String defaultDbName, boolean isRepairMode) {
		ArrayList<Note> notes = new ArrayList<Note>();
		SQLiteDatabase db = null;
		Cursor cursor = null;	
		SQLiteOpenHelper noteDbHelper = null;			
		try {
			if(defaultDbName.equals("")){
				noteDbHelper = new PeriodDbHelper(context);
				db = noteDbHelper.getWritableDatabase();
			} else{
				db = SQLiteDatabase.openOrCreateDatabase(defaultDbName, null);
			}
			String query = "SELECT * FROM note";
			if(where != null && !where.equals(""))
				query += " WHERE " + where;
			
			query += " ORDER BY date desc ";
			
			String temp1 = "";
			if(!(temp1 + limit).equals("")){
				query += limit;
			}
			cursor = db.rawQuery(query, null);			
			if(cursor != null){
		        while(cursor.moveToNext()) {
		        	Note note = new Note(
		        			cursor.getInt(cursor.getColumnIndex("_id")),
		        			cursor.getInt(cursor.getColumnIndex("uid")),
		        			cursor.getLong(cursor.getColumnIndex("date")), 
		        			cursor.getString(cursor.getColumnIndex("note")), 
		        			cursor.getInt(cursor.getColumnIndex("flow")),
		        			cursor.getString(cursor.getColumnIndex("sex")), 
		        			cursor.getDouble(cursor.getColumnIndex("temperature")),
		        			cursor.getString(cursor.getColumnIndex("symptoms")),
		        			cursor.getString(cursor.getColumnIndex("test")),
		        			cursor.getString(cursor.getColumnIndex("cervix")),
		        			cursor.getString(cursor.getColumnIndex("temp1"))
		        			);
		        	notes.add(note);
		        }		
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			if(!defaultDbName.equals("")){ 
				if(isRepairMode){ 
					notes.clear(); 
					notes.addAll(queryNotes(context, where, limit, "", true)); 
				}
			}	
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(noteDbHelper != null)
				noteDbHelper.close();			
		}	
		
		return notes;
	}     
	
	/**
	 * Reads every user row in ascending uid order, from the app database or from a database file
	 * path, with the same one-level repair fallback. getColumnIndexOrThrow makes a database that
	 * lacks any listed column throw, which sends repair mode on an external path to the fallback.
	 */
	public synchronized static ArrayList<User> queryUsers(Context context, String defaultDbName, boolean isRepairMode) {
		ArrayList<User> users = new ArrayList<User>();
		SQLiteDatabase db = null;
		Cursor cursor = null;	
		SQLiteOpenHelper helper = null;			
		try {
			if(defaultDbName.equals("")){
				helper = new PeriodDbHelper(context);
				db = helper.getWritableDatabase();
			} else{
				db = SQLiteDatabase.openOrCreateDatabase(defaultDbName, null);
			}
			cursor = db.query("user", null, null,null, null, null, "uid asc");					
			if(cursor != null){
				while(cursor.moveToNext())
				{
					User user = new User(cursor.getInt(cursor.getColumnIndexOrThrow("uid")),
							cursor.getString(cursor.getColumnIndexOrThrow("username")),
							cursor.getString(cursor.getColumnIndexOrThrow("password")),
							cursor.getString(cursor.getColumnIndexOrThrow("email")),
							cursor.getString(cursor.getColumnIndexOrThrow("setting")),
							cursor.getInt(cursor.getColumnIndexOrThrow("pwd_type")),
							cursor.getString(cursor.getColumnIndexOrThrow("avatar"))
							);
					users.add(user);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if(!defaultDbName.equals("")){ 
				if(isRepairMode){ 
					users.clear(); 
					users.addAll(queryUsers(context, "", true)); 
				}
			}	
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(helper != null)
				helper.close();			
		}	
		return users;
	}  
	
	/**
	 * Returns the user with this uid, or a blank uid-0 user when none is found, because queryUser
	 * is asked to substitute one.
	 */
	public static User getUser(Context context, int uid) {
		return queryUser(context, uid, true);
	}   
	
	/**
	 * Looks up the user row for uid; if several rows share it, the last one read is kept. When
	 * nothing is found or an error occurs and isUserCreatedTwo is true, a new User with uid 0 and
	 * an empty name is returned without being stored. With false, the result is null.
	 */
	public static User queryUser(Context context, int uid, boolean isUserCreatedTwo) {
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		User user = null;
		try {
			helper = new PeriodDbHelper(context);
			db = helper.getReadableDatabase();
			cursor = db.query("user", null, "uid=" + uid, null, null, null, null);	
			if(cursor != null){
				while(cursor.moveToNext())
				{
					user = new User(cursor.getInt(cursor.getColumnIndexOrThrow("uid")),
							cursor.getString(cursor.getColumnIndexOrThrow("username")),
							cursor.getString(cursor.getColumnIndexOrThrow("password")),
							cursor.getString(cursor.getColumnIndexOrThrow("email")),
							cursor.getString(cursor.getColumnIndexOrThrow("setting")),
							cursor.getInt(cursor.getColumnIndexOrThrow("pwd_type")),
							cursor.getString(cursor.getColumnIndexOrThrow("avatar"))
							);
				}
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();	
			if(helper != null)
				helper.close();			
		}	
		if(user == null && isUserCreatedTwo){
			user = new User();
			user.setUid(0);
			user.setName("");
		}
		return user;
	}
	
	/**
	 * Stores every user field as a new row, with the avatar column filled from getToken(). Returns
	 * false when SQLite returns -1 or the insert throws.
	 */
	public static boolean insertUser(Context context, User user){
		
		SQLiteOpenHelper helper = null;		
		SQLiteDatabase db = null;
		long id = -1;
		try {
			helper = new PeriodDbHelper(context);	
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
	        values.put("email", user.getEmail());
	        values.put("password", user.getPassword());
	        values.put("username", user.getName());
	        values.put("uid", user.getUid());
	        values.put("setting", user.getSetting());
	        values.put("pwd_type", user.getPwdType());
	        values.put("avatar", user.getToken());
			id = db.insert("user", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null)
				db.close();			
			if(helper != null)
				helper.close();	
		}		
		if(id == -1 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);		
		return true;
	}
	
	/**
	 * Applies caller-built column values to the row for uid; false when no row matched or on
	 * error.
	 */
	public static boolean updateUser(Context context, ContentValues values, int uid){
		
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		int updateCount = 0;
		try {
			helper = new PeriodDbHelper(context);	
			db = helper.getWritableDatabase();						
			updateCount = db.update("user", values, "uid=" + uid, null);		
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null)
				db.close();			
			if(helper != null)
				helper.close();			
		}	

		if(updateCount == 0 )
			return false;
		
		PeriodSettings.getInstance().showNotes = true;
		SettingsUtils.setDataChanged(context, true);		
		return true;		
	}
	
	/**
	 * Writes the setting column of the current user's row, in the app database or in the file at
	 * defaultDbName. In repair mode, an error on an external file retries once against the app
	 * database. The change flags are raised whether or not a row was updated, even after a
	 * failure.
	 */
	public synchronized static void updateUserSetting(Context context, String setting, String defaultDbName, boolean isRepairMode) {
		SQLiteOpenHelper helper = null;		
		SQLiteDatabase db = null;
		try {
			if(defaultDbName.equals("")){
				helper = new PeriodDbHelper(context);	
				db = helper.getWritableDatabase();	
			} else{
				db = SQLiteDatabase.openOrCreateDatabase(defaultDbName, null);
			}
			ContentValues values = new ContentValues();
			values.put("setting", setting);
			db.update("user", values, "uid=" + SettingsUtils.getUid(context), null);
		} catch (Exception ex) {
			ex.printStackTrace();
			if(!defaultDbName.equals("")){ 
				if(isRepairMode){ 
					updateUserSetting(context, setting, "", true); 
				}
			}	
		} finally {
			if(db != null)
				db.close();			
			if(helper != null)
				helper.close();	
		}
		
		PeriodSettings.getInstance().showNotes = true;		
		SettingsUtils.setDataChanged(context, true);				
	}
	
	/**
	 * Cleans a list of periods in two passes; a null list does nothing. A period starting before a
	 * fixed calendar cutoff is queued and removed through PeriodCalculator.deletePeriod only after
	 * the scan ends. Any other non-pregnancy period whose absolute length exceeds its cycle gets
	 * PeriodCalculator's average length and is saved with updatePeriod; for example, length 40 in
	 * a 28-day cycle is reset.
	 */
	public static void fixPeriods(Context context, ArrayList<PeriodCompat> data) {
		
		if(data == null)
			return;
		
		ArrayList<PeriodCompat> periodCompatsNeedRemove = new ArrayList<PeriodCompat>();
		for(int i = 0 ; i < data.size() ; i++){
					
			PeriodCompat period = data.get(i);
			// The cutoff is rebuilt in local time on each pass, with milliseconds cleared.
			Calendar calendar = Calendar.getInstance();
			calendar.set(1983, 0, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			if(period.getStart() < calendar.getTimeInMillis()) {
				periodCompatsNeedRemove.add(period);
			} else {
				if (Math.abs(period.getPeriodOrZero(true)) > period.getCycle()) {
					if (!period.isPregnancy()) {
						period.setPeriod(PeriodCalculator.getAveragePeriodLength(context));
						DataAccess.updatePeriod(context, period);
					}
				}
			}
		}
		
		for(PeriodCompat period : periodCompatsNeedRemove) {
			PeriodCalculator.deletePeriod(context, period);
		}
	}
	
	/**
	 * Returns two values: days divided by the intimate count and days divided by the organsm-2
	 * count, each -1 when its count is 1 or less. Data type 1 to 4 picks the last 30, 90, 180 or
	 * 360 days; 0 takes all notes up to today; other values keep 30. Counting starts at the first
	 * note in date order that shows intimacy, organsm 1 or organsm 2. Example: if daysBetween
	 * gives 9, days is 10, and 4 intimate notes give 10 / 4 = 2.5, rounded half up to 3.
	 */
	public synchronized static ArrayList<Integer> computeAverages(BaseActivity activity) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int averagePeriod = 0;
		int averageOrgasm = 0;	
		int between = 0;
		int orgasmCount = 0;
		int days = 0;
		int currentSelected = SettingsUtils.getDataType(activity);
		int shift = 30;
		if (currentSelected == 1)
			shift = 30;
		else if (currentSelected == 2)
			shift = 90;
		else if (currentSelected == 3)
			shift = 180;
		else if (currentSelected == 4)
			shift = 360;
		
		SQLiteOpenHelper helper = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;	
		try {
			helper = new PeriodDbHelper(activity);
			db = helper.getReadableDatabase();
			if(currentSelected != 0){
				cursor = db.query("note", new String[] {"date", 
						"sex"}, 
						"uid = " + SettingsUtils.getUid(activity) 
						+ " and date <= " + DateHelper.dayToYmdNumber(System.currentTimeMillis())
						+ " and date >= " + DateHelper.dayToYmdNumber(DateHelper.shiftDays(System.currentTimeMillis(), -shift)), null, null, null, "date asc");				
			} else{
				cursor = db.query("note", new String[] {"date", 
						"sex"}, 
						"uid = " + SettingsUtils.getUid(activity) 
						+ " and date <= " 
						+  DateHelper.dayToYmdNumber(System.currentTimeMillis()), null, null, null, "date asc");
			}
			
			if(cursor != null){
				boolean firstFound = false;
				while(cursor.moveToNext())
				{						
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					String json = cursor.getString(cursor.getColumnIndex("sex"));
					JSONObject obj;
					boolean isIntimate = false;
					int organsm = 0;
					// The sex column holds JSON; a missing key keeps the default, and text that
					// fails to parse is printed and treated as no activity.
					if(json != null && !json.equals("")){
						try {
							obj = new JSONObject(json);
							try{
								if(obj.has("intimate")){
									isIntimate = (boolean)obj.get("intimate");
								}
								if(obj.has("organsm")){
									organsm = (int)obj.get("organsm");
								}
							}catch(JSONException ex){
								ex.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// After the first qualifying note, intimacy and organsm 2 are counted
					// separately, so a later note with organsm 1 but no intimate flag adds
					// nothing.
					if(firstFound) { 
						if(isIntimate) between++;
						if(organsm == 2) orgasmCount++;
						continue;
					}
					// days counts from the first entry up to today
					if(organsm == 2) {
						orgasmCount++;
						between++; // intimate
						long current = System.currentTimeMillis();
						long end = DateHelper.yyyymmddToMillis(date);
						days = DateHelper.daysBetween(end, current) + 1;
						firstFound = true;
					} else if(organsm == 1 || isIntimate){
						between++; // intimate
						long current = System.currentTimeMillis();
						long end = DateHelper.yyyymmddToMillis(date);
						days = DateHelper.daysBetween(end, current) + 1;
						firstFound = true;
					} 	
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An error discards both counts, so both results become -1.
			between = 0;
			orgasmCount = 0;
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
			if(helper != null)
				helper.close();
		}
		
		// The double quotient is rounded with BigDecimal half up at scale 0.
		if(between > 1)
		{
			BigDecimal bd = new BigDecimal((double) days / between);
			averagePeriod = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();	
		} else {
			averagePeriod = -1;
		}
		
		result.add(averagePeriod);

		if(orgasmCount > 1) { 
			BigDecimal bd = new BigDecimal((double) days / orgasmCount);
			averageOrgasm = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		} else {
			averageOrgasm = -1;
		}
		
		result.add(averageOrgasm);
	
		return result;
	}

	/**
	 * Counts notes with the same range and rules as computeAverages and returns the organsm-2
	 * count first, then the intimate count. Example, in date order: a note with nothing, one with
	 * organsm 1, one with intimate true, and one with organsm 2 and no flag. They give intimate 2
	 * and organsm 1, because after the first qualifying note only the intimate flag adds to the
	 * intimate count.
	 */
	public synchronized static ArrayList<Integer> computeCycleCounts(BaseActivity activity) {
	
		SQLiteOpenHelper openHelper = null;
		int countIntimate = 0;
		int countOrganism = 0;
		int currentSelected = SettingsUtils.getDataType(activity);	
		int shift = 30;
		if (currentSelected == 1)
			shift = 30;
		else if (currentSelected == 2)
			shift = 90;
		else if (currentSelected == 3)
			shift = 180;
		else if (currentSelected == 4)
			shift = 360;	
		
		ArrayList<Integer> result = new ArrayList<Integer>();
	    SQLiteDatabase db = null;
	    Cursor cursor = null;
		try {
			openHelper = new PeriodDbHelper(activity);
			db = openHelper.getReadableDatabase();
			
			if(currentSelected != 0){
				cursor = db.query("note", new String[] {"date", "sex"}, 
						"uid = " + SettingsUtils.getUid(activity) 
						+ " and date <= " 
						+ DateHelper.dayToYmdNumber(System.currentTimeMillis()) 
						+ " and date >= " 
						+ DateHelper.dayToYmdNumber(DateHelper.shiftDays(System.currentTimeMillis(), -shift)), 
						null, null, null, "date asc");				
			} else{
				cursor = db.query("note", new String[] {"date", "sex"}, 
						"uid = " + SettingsUtils.getUid(activity) 
						+ " and date <= " 
						+  DateHelper.dayToYmdNumber(System.currentTimeMillis()), 
						null, null, null, "date asc");
			}
			
			if(cursor != null){
				boolean isFound = false;
				while(cursor.moveToNext()) {						
					String sexstring = cursor.getString(cursor.getColumnIndex("sex"));
					JSONObject obj;
					boolean isIntimate = false;
					int organsm = 0;
					if(sexstring != null && !sexstring.equals("")){
						try {
							obj = new JSONObject(sexstring);
							try{
								if(obj.has("intimate")){
									isIntimate = (boolean)obj.get("intimate");
								}
								if(obj.has("organsm")){
									organsm = (int)obj.get("organsm");
								}
							}catch(JSONException ex){
								ex.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(isFound) { 
						if(isIntimate)
							countIntimate++;
						if(organsm == 2)
							countOrganism++;
						continue;
					}
					if(organsm == 2) {
						countIntimate++;
						countOrganism++;
						isFound = true;
					} else if(organsm == 1 || isIntimate){
						countIntimate++;
						isFound = true;
					} 	
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An error zeroes both counts, so the list then holds two zeros.
			countIntimate = 0;
			countOrganism = 0;
		}	finally { 		
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();

			if (openHelper != null)
				openHelper.close();
		}	

		result.add(countOrganism);
		result.add(countIntimate);
		return result;
	}	

}
