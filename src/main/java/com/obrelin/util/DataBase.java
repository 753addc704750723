/*
 * Stores barometric pressure readings with their timestamps in a local SQLite database and runs
 * the trend checks that decide whether to notify or raise an alarm. DatabaseHelper creates the
 * schema on first open. Almost every public method calls open() itself, runs its query and calls
 * close() in a finally block, so callers need no open or close step. The analysis methods all
 * follow the same path: select the history rows at or after a millisecond timestamp, copy them
 * into AirPressureClass objects in cursor order, parse the text values as doubles, then compare
 * the readings with each other.
 */
package com.obrelin.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;


import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Each open() builds a new DatabaseHelper and replaces both instance fields, so two overlapping
 * calls on one instance share and overwrite the same connection fields.
 */
public class DataBase {
	/**
	 * TABLE_HISTORY table variables
	 */
	public static final String ID = "Id";
	public static final String DATE_TIME = "DateTime";
	public static final String AIR_PRESSURE_VALUE = "AirPressureValue";

	public static final String TABLE_HISTORY = "TableHistory";
	/**
	 * The selector that clean and truncateTable switch on; any other int matches no case and those
	 * methods do nothing.
	 */
	public static final int TABLE_HISTORY_INT = 0;
	public static final String TABLE_SEVERE_HISTORY = "TableSevereHistory";

	/**
	 * Column names of the severe table, which has the same layout as the history table: an
	 * autoincrement key, a text value and an integer time.
	 */
	public static final String SEVERE_ID = "severeID";
	public static final String SEVERE_DATE_TIME = "severeDateTime";
	public static final String SEVERE_VALUE = "severeAirPressureValue";
	/**
	 * These are reassigned by every open() and are only valid between that call and the matching
	 * close().
	 */
	public SQLiteDatabase sqLiteDb;
	public DatabaseHelper dbHelper;
	/**
	 * Static, so the context from the most recently constructed DataBase is the one every instance
	 * passes to its helper.
	 */
	private static Context appContext;

	public static final String DATABASE_NAME = "ObreLin";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in the
	 * database file, and onUpgrade here leaves the schema as it is.
	 */
	private static final int DATABASE_VERSION = 1;

	// create table TableHistory.
	private static final String CREATE_TABLE_HISTORY = "create table " + TABLE_HISTORY + "(" + ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + AIR_PRESSURE_VALUE + " text ," + DATE_TIME + " INTEGER"
			+ ");";

	/**
	 * Created in onCreate together with the history table, so both tables exist from the first
	 * open.
	 */
	private static final String CREATE_SEVERE_HISTORY = "create table " + TABLE_SEVERE_HISTORY + "(" + SEVERE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SEVERE_VALUE + " text ," + SEVERE_DATE_TIME + " INTEGER"
			+ ");";

	/**
	 * Database Helper Class.
	 */

	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Package-private, so outside the package a helper can only be obtained through open().
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDB) {
			// SQLiteOpenHelper calls this only when the database file has no stored version, which
			// means the first time it is opened on a device.
			Debugger.debugE("onCreate(SQLiteDatabase db) is called");
			sqLiteDB.execSQL(CREATE_TABLE_HISTORY);
			sqLiteDB.execSQL(CREATE_SEVERE_HISTORY);
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			// Delegates to the base class; the synchronized modifier only serialises callers that
			// share the same helper object.
			return super.getWritableDatabase();
		}

		/**
		 * Empty, so a version bump creates no tables and keeps the existing data.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

		}

	}

	/**
	 * Runs one statement with its own open and close; any failure is printed and swallowed, so the
	 * caller cannot tell success from failure.
	 */
	public void ExecuteSQL(String SQLQuery) {
		try {
			open();
			sqLiteDb.execSQL(SQLQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Explicit Constructor
	 * 
	 * @param ctx
	 *            : Context
	 */
	public DataBase(Context ctx) {
		// Stores the context in the static field without opening anything; the first database
		// access happens in open().
		appContext = ctx;
	}

	/**
	 * Returns this so a call can be chained, and throws SQLException only when the underlying open
	 * fails.
	 */
	public DataBase open() throws SQLException {
		dbHelper = new DatabaseHelper(appContext);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	// Deleting all the rows of the history table.
	public void clean(int tab) {
		// Unlike the other methods this one neither opens nor closes, so open() must already have
		// been called; DELETE keeps the AUTOINCREMENT counter, so new Ids continue after the old
		// highest one.
		try {
			switch (tab) {
			case TABLE_HISTORY_INT:
				sqLiteDb.delete(TABLE_HISTORY, null, null);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// drop and recreate the history table.
	public void truncateTable(int tab) {
		// Dropping the table also removes its AUTOINCREMENT sequence entry in SQLite, so after
		// recreation new Ids start again at 1, which clean does not achieve.
		try {
			open();
			switch (tab) {
			case TABLE_HISTORY_INT:
				sqLiteDb.execSQL("drop table " + TABLE_HISTORY);
				sqLiteDb.execSQL(CREATE_TABLE_HISTORY);
				Debugger.debugE("truncate : " + TABLE_HISTORY);
				break;
			}
			close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// to close opened database
	public void close() {
		// Closes the helper built by the latest open(); calling this before any open() throws
		// because dbHelper is still null.
		dbHelper.close();
	}

	/*
	 * Insert an air pressure reading into the history table
	 * 
	 * @param element of AirPressureClass
	 * 
	 * @return 1 on success, 0 on failure.
	 */
	public int insetPressureDetail(AirPressureClass detail) {

		// Both values are put before open(), so a failing getter returns 0 without having touched
		// the database.
		try {
			ContentValues cv = new ContentValues();
			cv.put(AIR_PRESSURE_VALUE, detail.getAirPressureValue());
			cv.put(DATE_TIME, detail.getDateTime());
			open();

			// SQLiteDatabase.insert reports errors by returning -1 rather than throwing, and that
			// result is not read, so such a failure still leads to the return of 1.
			sqLiteDb.insert(TABLE_HISTORY, AIR_PRESSURE_VALUE, cv);

		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			close();
		}
		return 1;
	}

	/*
	 * Update the history row with id 1
	 * 
	 * @param element of AirPressureClass
	 * 
	 * @return 1 on success, 0 on failure.
	 */
	public int updatePressureDetail(AirPressureClass detail) {
		try {
			ContentValues cv = new ContentValues();

			// The row key is fixed, so this method only ever rewrites the row whose Id is 1.
			String[] values = { "1" };

			cv.put(AIR_PRESSURE_VALUE, detail.getAirPressureValue());
			cv.put(DATE_TIME, detail.getDateTime());
			open();
			// The count of matched rows is not read, so 1 is returned even when no row has Id 1.
			sqLiteDb.update(TABLE_HISTORY, cv, ID + "=?", values);

			close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
		return 1;
	}

	/*
	 * Delete rows of the history table
	 * 
	 * @param SQL fragment appended to the DELETE statement.
	 * 
	 * @return cursor
	 */
	public Cursor deletePressureDetail(String arg) {
		// The argument is appended directly after the table name, so it must begin with a space,
		// for example " WHERE Id < 10"; an empty string deletes every row.
		Cursor myCursor = null;
		try {
			open();
			Debugger.debugE("DELETE FROM " + TABLE_HISTORY + arg);
			// The statement is sent through rawQuery, and getCount on the next line fills the
			// cursor, which makes SQLite run the DELETE.
			myCursor = sqLiteDb.rawQuery("DELETE FROM " + TABLE_HISTORY + arg, null);
			if (myCursor != null && myCursor.getCount() > 0) {
				myCursor.moveToFirst();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			close();
		}
		return myCursor;
	}

	/**********************************************************************************
	 * Function Name : getAllDataFromTableName Purpose : get All Data From Table
	 * Name Arguments : Timestamp to be passed Return Value : ArrayList of type
	 * AirPressureClass sorted by time, or null on error
	 ***********************************************************************************/
	public ArrayList<AirPressureClass> getAllDataFromTableName(long mTimestamp) {
		// Returns an empty list when no row matches and null only when an exception occurs, so
		// callers must handle both cases.
		Cursor detailCursor = null;
		ArrayList<AirPressureClass> readings = new ArrayList<AirPressureClass>();
		try {

			/* open the database for read and write purpose */
			open();

			// The bound is inclusive, so a row stamped exactly at mTimestamp is included.
			String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp;
			detailCursor = sqLiteDb.rawQuery(query, null);

			if (detailCursor != null && detailCursor.getCount() > 0) {
				// The first row is read here and the loop below reads the rest, because moveToNext
				// after moveToFirst starts at the second row.
				if (detailCursor.moveToFirst()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					readings.add(reading);

				}

				while (detailCursor.moveToNext()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					readings.add(reading);
				}

				// Sorts ascending by the DateTime text parsed as a long, for example 1700 before
				// 1800, so a non-numeric time throws here and the method returns null.
				Collections.sort(readings, new Comparator<AirPressureClass>() {

					@Override
					public int compare(AirPressureClass reading1, AirPressureClass reading2) {
						int compare = 0;
						if (Long.parseLong(reading1.getDateTime()) > Long.parseLong(reading2.getDateTime())) {
							compare = 1;
						} else if (Long.parseLong(reading1.getDateTime()) < Long.parseLong(reading2.getDateTime())) {
							compare = -1;
						} else if (Long.parseLong(reading1.getDateTime()) == Long.parseLong(reading2.getDateTime())) {
							compare = 0;
						}
						return compare;
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return readings;

	}

	/**********************************************************************************
	 * Function Name : isSendNotification Purpose : sums the rises and the falls
	 * between consecutive readings since the timestamp and reports whether
	 * their difference reaches the threshold in either direction
	 ***********************************************************************************/
	public boolean isSendNotification(long mTimestamp, double threshold) {

		// Unlike getAllDataFromTableName this method does not sort, so readings are compared in
		// the order the query returns them.
		Cursor detailCursor = null;
		ArrayList<AirPressureClass> readings = new ArrayList<AirPressureClass>();
		try {
			Date date = null;
			SimpleDateFormat dateFormat = null;

			try {
				date = new Date((mTimestamp));
				dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

			} catch (Exception e) {
				e.printStackTrace();
			}

			/* open the database for read and write purpose */
			open();
			// The timestamp is concatenated into the SQL as a number; the same inclusive filter is
			// used by every trend method below.
			String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp;
			detailCursor = sqLiteDb.rawQuery(query, null);

			if (detailCursor != null && detailCursor.getCount() > 0) {
				if (detailCursor.moveToFirst()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

					} catch (Exception e) {
						e.printStackTrace();
					}

					readings.add(reading);

				}

				while (detailCursor.moveToNext()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

					} catch (Exception e) {
						e.printStackTrace();
					}

					readings.add(reading);
				}

				// With zero or one reading there is no pair to compare, so the method falls
				// through to false.
				if (readings.size() > 1) {

					double sumFalls = 0;
					double sumRises = 0;

					// Walks each adjacent pair, adding a drop to sumFalls and a climb to sumRises;
					// before rounding sumRises minus sumFalls equals the last value minus the
					// first.
					for (int i = 0; i < readings.size(); i++) {
						if (i + 1 != readings.size()) {
							Debugger.debugE(readings.get(i).getAirPressureValue() + " != " + readings.get(i + 1).getAirPressureValue());
							if (Double.parseDouble(readings.get(i).getAirPressureValue()) != Double.parseDouble(readings.get(i + 1).getAirPressureValue())) {
								Debugger.debugE(readings.get(i).getAirPressureValue() + " >" + readings.get(i + 1).getAirPressureValue());
								if (Double.parseDouble(readings.get(i).getAirPressureValue()) > Double.parseDouble(readings.get(i + 1).getAirPressureValue())) {
									sumFalls += Double.parseDouble(readings.get(i).getAirPressureValue()) - Double.parseDouble(readings.get(i + 1).getAirPressureValue());
								} else {
									sumRises += Double.parseDouble(readings.get(i + 1).getAirPressureValue()) - Double.parseDouble(readings.get(i).getAirPressureValue());

								}

							}
						}
					}
					// Each sum is rounded to two places before the comparison, for example falls
					// 0.10 and 0.15 give 0.25 and a rise of 0.05 gives 0.05.
					sumFalls = DataBase.round(sumFalls, 2, BigDecimal.ROUND_HALF_UP);
					sumRises = DataBase.round(sumRises, 2, BigDecimal.ROUND_HALF_UP);

					// Either direction can fire: with the sums above the net fall is 0.20, so a
					// threshold of 0.15 returns true through the second test.
					if (sumRises - sumFalls >= threshold) {
						return true;
					} else if (sumFalls - sumRises >= threshold) {
						return true;
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return false;

	}

	/**********************************************************************************
	 * Function Name : getChangedPressureValue Purpose : difference between the
	 * last and the first reading since the timestamp, 0 if fewer than two
	 ***********************************************************************************/
	public double getChangedPressureValue(long mTimestamp) {

		// Returns 0 for no rows, for a single row and on any exception, so a result of 0 does not
		// tell these cases apart.
		Cursor detailCursor = null;
		double sumDifferenceValue = 0;
		ArrayList<AirPressureClass> readings = new ArrayList<AirPressureClass>();
		try {
			Date date = null;
			SimpleDateFormat dateFormat = null;

			try {
				date = new Date((mTimestamp));
				dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				Debugger.debugE("select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + dateFormat.format(date));

			} catch (Exception e) {
				e.printStackTrace();
			}

			/* open the database for read and write purpose */
			open();
			String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp;
			Log.d("Query is: ", "Query is" + query);
			detailCursor = sqLiteDb.rawQuery(query, null);
			Log.d("Cursor count", "Cursor count" + detailCursor.getCount());

			if (detailCursor != null && detailCursor.getCount() > 0) {
				if (detailCursor.moveToFirst()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Debugger.debugE("VALUE : " + detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)) + " TIME : " + dateFormat.format(date));

					} catch (Exception e) {
						e.printStackTrace();
					}

					readings.add(reading);

				}

				while (detailCursor.moveToNext()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Debugger.debugE("VALUE : " + detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)) + " TIME : " + dateFormat.format(date));

					} catch (Exception e) {
						e.printStackTrace();
					}

					readings.add(reading);
				}

				if (readings.size() > 1) {

					// Uses the first and last rows in cursor order, whatever their values, for
					// example 29.90 then 30.10 gives 0.20, and a fall gives a negative result.
					double leastPressureValue = Double.parseDouble(readings.get(0).getAirPressureValue());
					double highPressureValue = Double.parseDouble(readings.get(readings.size() - 1).getAirPressureValue());

					sumDifferenceValue = highPressureValue - leastPressureValue;
					return sumDifferenceValue;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return sumDifferenceValue;
	}

	/**********
	 * Function Name : getChangedFourHrPressureValue Purpose : returns up to
	 * five readings recorded at or after the timestamp
	 **********************/

	public ArrayList<AirPressureClass> getChangedFourHrPressureValue(long mTimestamp) {

		// The same row copying as above, but limited to the first five matching rows in the order
		// the query returns them.
		Cursor detailCursor = null;
		ArrayList<AirPressureClass> readings = new ArrayList<AirPressureClass>();
		try {
			Date date = null;
			SimpleDateFormat dateFormat = null;

			try {
				date = new Date((mTimestamp));
				dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				Debugger.debugE("select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + dateFormat.format(date));

			} catch (Exception e) {
				e.printStackTrace();
			}

			/* open the database for read and write purpose */
			open();
			// The LIMIT clause caps the list at five; rows after the fifth are never read.
			String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp + "  limit 5";
			detailCursor = sqLiteDb.rawQuery(query, null);
			Log.d("Cursor count", "Cursor count" + detailCursor.getCount());

			if (detailCursor.getCount() > 0) {
				if (detailCursor.moveToFirst()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Debugger.debugE("VALUE : " + detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)) + " TIME : " + dateFormat.format(date));

					} catch (Exception e) {
						e.printStackTrace();
					}

					readings.add(reading);

				}

				while (detailCursor.moveToNext()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Debugger.debugE("VALUE : " + detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)) + " TIME : " + dateFormat.format(date));

					} catch (Exception e) {
						e.printStackTrace();
					}

					readings.add(reading);
				}

				// Both this return and the final one hand back the same list, so a list of size 0
				// or 1 is returned too, and an exception returns the rows collected up to that
				// point.
				if (readings.size() > 1) {

					return readings;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return readings;
	}

	/**********************************************************************************
	 * Function Name : checkSPI Purpose : compares every pair of readings since
	 * the timestamp and returns the last computed difference, stopping a row
	 * scan once a difference reaches 0.025
	 ***********************************************************************************/
	public double checkSPI(long mTimestamp) {

		// Returns 0 when no rows match or on an exception; a single reading also gives 0, because
		// it is only compared with itself.
		Cursor detailCursor = null;
		ArrayList<AirPressureClass> rowArrayList = new ArrayList<AirPressureClass>();
		double sumDifferenceValue = 0;
		try {
			Date date = null;
			SimpleDateFormat dateFormat = null;

			try {
				date = new Date(mTimestamp);
				dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				Debugger.debugE("select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + dateFormat.format(date));
				Log.d("Query", "select * from TABLE_HISTORY  where DATE_TIME >= " + mTimestamp);

			} catch (Exception e) {
				e.printStackTrace();
			}

			/* open the database for read and write purpose */
			open();
			String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp;
			detailCursor = sqLiteDb.rawQuery(query, null);

			if (detailCursor != null && detailCursor.getCount() > 0) {
				if (detailCursor.moveToFirst()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Debugger.debugE("VALUE : " + detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)) + " TIME : " + dateFormat.format(date));

					} catch (Exception e) {
						e.printStackTrace();
					}

					rowArrayList.add(reading);

				}

				while (detailCursor.moveToNext()) {
					AirPressureClass reading = new AirPressureClass();
					reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
					reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
					reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

					try {
						date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
						dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Debugger.debugE("VALUE : " + detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)) + " TIME : " + dateFormat.format(date));

					} catch (Exception e) {
						e.printStackTrace();
					}

					rowArrayList.add(reading);
				}

				Log.d(Debugger.TAG, "checkSPI: " + rowArrayList.size() + "  " + rowArrayList);
				if (rowArrayList.size() > 0) {
					// Values are copied into an array in cursor order, and a value that does not
					// parse sends the method to its catch branch.
					double[] RamanSPIValues = new double[rowArrayList.size()];
					for (int i = 0; i < RamanSPIValues.length; i++) {
						RamanSPIValues[i] = Double.parseDouble(rowArrayList.get(i).getAirPressureValue());
					}
					Log.d("RamanSPIValues", " " + RamanSPIValues);
					// Compares every ordered pair, including each value with itself; the outer
					// loop always runs to the end, so the result comes from the last value of i.
					for (int i = 0; i < RamanSPIValues.length; i++) {
						for (int j = 0; j < RamanSPIValues.length; j++) {

							double tmp = RamanSPIValues[i] - RamanSPIValues[j];
							Log.d(Debugger.TAG, "diff" + tmp);
							// A difference below 0.025 is recorded and scanning goes on; a larger
							// one is recorded and ends that row. For values 30.00 and 30.05, i=0
							// ends at -0.05 and i=1 breaks at 0.05, which is returned.
							if (tmp < 0.025) {
								sumDifferenceValue = tmp;
								continue;
							} else {
								Log.d("RamanSPIDiff", "Values differed" + RamanSPIValues[j] + " - " + RamanSPIValues[i]);
								sumDifferenceValue = tmp;
								break;

							}

						}
					}

				}
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return sumDifferenceValue;

	}

	public boolean isSevereAlarm() {

		// The history table is read twice: first to find the latest reading, then to find the
		// earliest reading in the window before it.
		Cursor cursorLast = null;
		Cursor cursor = null;
		boolean flag = false;
		String valueStringLast = "";
		try {
			/* open the database for read and write purpose */
			open();
			cursorLast = sqLiteDb.rawQuery("SELECT * FROM " + TABLE_HISTORY, null);
			long baseTimestamp = 0;
			if (cursorLast != null && cursorLast.getCount() > 0) {
				if (cursorLast.moveToFirst()) {
					// With no ORDER BY, the last row is the last one in the order SQLite returns
					// the rows, and it is treated as the latest reading.
					cursorLast.moveToLast();
					baseTimestamp = Long.parseLong(cursorLast.getString(cursorLast.getColumnIndex(DataBase.DATE_TIME)));
					valueStringLast = cursorLast.getString(cursorLast.getColumnIndex(DataBase.AIR_PRESSURE_VALUE));
				}
			}
			if (cursorLast != null) {
				cursorLast.close();
			}

			// A baseTimestamp of 0 means either that no row was read or that the last row is
			// stamped 0, and in both cases the method returns false.
			if (baseTimestamp != 0) {
				// oldest reading within 12 hours before the latest one
				String query = "SELECT * FROM " + TABLE_HISTORY + " WHERE " + DATE_TIME + " >= " + (baseTimestamp - Constants.TWELVE_HOUR_MILLISECONDS);
				cursor = sqLiteDb.rawQuery(query, null);

				if (cursor != null && cursor.getCount() > 0) {

					if (cursor.moveToFirst()) {

						// The first row of the window is compared with the latest value, for
						// example 30.00 down to 29.75 gives 0.25 times 33.8637526, about 8.47,
						// which sets the flag, while a rise gives a negative product.
						String valueString = cursor.getString(cursor.getColumnIndex(DataBase.AIR_PRESSURE_VALUE));
						// readings are decimal inHg; a fall of 8 mb or more raises the alarm
						if ((Double.parseDouble(valueString) - Double.parseDouble(valueStringLast)) * 33.8637526 >= 8.0) {
							flag = true;

						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			/* close the database */
			close();
		}
		return flag;

	}

	/**********************************************************************************
	 * Function Name : isShowAlarm Purpose : sums the rises and the falls
	 * between consecutive readings since the timestamp and reports whether the
	 * falls exceed the rises by at least the threshold
	 ***********************************************************************************/
	public boolean isShowAlarm(long mTimestamp, double threshold) {

		// Applies the same adjacent-pair sums as isSendNotification, but only a net fall can
		// return true here.
		Cursor detailCursor = null;
		ArrayList<AirPressureClass> readings = new ArrayList<AirPressureClass>();
		try {
			Date date = null;
			SimpleDateFormat dateFormat = null;
			try {

				/* open the database for read and write purpose */
				open();
				String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp;
				detailCursor = sqLiteDb.rawQuery(query, null);

				if (detailCursor != null && detailCursor.getCount() > 0) {
					if (detailCursor.moveToFirst()) {
						AirPressureClass reading = new AirPressureClass();
						reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
						reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
						reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

						try {
							date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
							dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

						} catch (Exception e) {
							e.printStackTrace();
						}

						readings.add(reading);

					}

					while (detailCursor.moveToNext()) {
						AirPressureClass reading = new AirPressureClass();
						reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
						reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
						reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

						try {
							date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
							dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

						} catch (Exception e) {
							e.printStackTrace();
						}
						readings.add(reading);
					}

					if (readings.size() > 1) {

						double sumFalls = 0;
						double sumRises = 0;
						for (int i = 0; i < readings.size(); i++) {
							if (i + 1 != readings.size()) {
								if (Double.parseDouble(readings.get(i).getAirPressureValue()) != Double.parseDouble(readings.get(i + 1).getAirPressureValue())) {

									if (Double.parseDouble(readings.get(i).getAirPressureValue()) > Double.parseDouble(readings.get(i + 1).getAirPressureValue())) {
										sumFalls += Double.parseDouble(readings.get(i).getAirPressureValue()) - Double.parseDouble(readings.get(i + 1).getAirPressureValue());
									} else {
										sumRises += Double.parseDouble(readings.get(i + 1).getAirPressureValue()) - Double.parseDouble(readings.get(i).getAirPressureValue());

									}

								}
							}
						}
						sumFalls = DataBase.round(sumFalls, 2, BigDecimal.ROUND_HALF_UP);
						sumRises = DataBase.round(sumRises, 2, BigDecimal.ROUND_HALF_UP);

						// For example falls of 0.25 and rises of 0.05 give 0.20, so a threshold of
						// 0.15 returns true, while a net rise never does.
						if (sumFalls - sumRises >= threshold) {
							return true;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return false;

	}

	/**********************************************************************************
	 * Function Name : isShowFireStorm Purpose : sums the rises and the falls
	 * between consecutive readings since the timestamp and reports whether the
	 * net fall, converted from inHg to hPa, is at least 7
	 ***********************************************************************************/
	public boolean isShowFireStorm(long mTimestamp) {

		// Uses the same adjacent-pair sums as isShowAlarm, with a fixed limit in hPa in place of a
		// threshold argument.
		Cursor detailCursor = null;
		ArrayList<AirPressureClass> readings = new ArrayList<AirPressureClass>();
		try {
			Date date = null;
			SimpleDateFormat dateFormat = null;
			try {

				/* open the database for read and write purpose */
				open();
				String query = "select * from " + TABLE_HISTORY + " where " + DATE_TIME + " >= " + mTimestamp;
				detailCursor = sqLiteDb.rawQuery(query, null);

				if (detailCursor != null && detailCursor.getCount() > 0) {
					if (detailCursor.moveToFirst()) {
						AirPressureClass reading = new AirPressureClass();
						reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
						reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
						reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

						try {
							date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
							dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

						} catch (Exception e) {
							e.printStackTrace();
						}

						readings.add(reading);

					}

					while (detailCursor.moveToNext()) {
						AirPressureClass reading = new AirPressureClass();
						reading.setAirPressureValue(detailCursor.getString(detailCursor.getColumnIndex(AIR_PRESSURE_VALUE)));
						reading.setId(detailCursor.getString(detailCursor.getColumnIndex(ID)));
						reading.setDateTime(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME)));

						try {
							date = new Date(Long.parseLong(detailCursor.getString(detailCursor.getColumnIndex(DATE_TIME))));
							dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

						} catch (Exception e) {
							e.printStackTrace();
						}

						readings.add(reading);
					}

					if (readings.size() > 1) {

						double sumFalls = 0;
						double sumRises = 0;
						for (int i = 0; i < readings.size(); i++) {
							if (i + 1 != readings.size()) {
								if (Double.parseDouble(readings.get(i).getAirPressureValue()) != Double.parseDouble(readings.get(i + 1).getAirPressureValue())) {

									if (Double.parseDouble(readings.get(i).getAirPressureValue()) > Double.parseDouble(readings.get(i + 1).getAirPressureValue())) {
										sumFalls += Double.parseDouble(readings.get(i).getAirPressureValue()) - Double.parseDouble(readings.get(i + 1).getAirPressureValue());
									} else {
										sumRises += Double.parseDouble(readings.get(i + 1).getAirPressureValue()) - Double.parseDouble(readings.get(i).getAirPressureValue());

									}

								}
							}
						}
						sumFalls = DataBase.round(sumFalls, 2, BigDecimal.ROUND_HALF_UP);
						sumRises = DataBase.round(sumRises, 2, BigDecimal.ROUND_HALF_UP);

						// The net fall in inHg is multiplied by hPa per inHg, so 0.21 becomes
						// about 7.11 and 0.20 about 6.77.
						double sumDiffrence = (((sumFalls - sumRises) * 33.8637526));
						// In Java the literal 07 is octal and equals 7, so 0.21 returns true and
						// 0.20 does not.
						if (sumDiffrence >= 07) {
							return true;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}

			/* close the database */
			close();

		}
		return false;

	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, so 0.125 rounds half-up to 0.13 while
	 * 1.005, stored slightly below itself, becomes 1.0.
	 */
	public static double round(double value, int places, int RoundoffMode) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundoffMode);
		return bd.doubleValue();
	}

	public String getLastAddedValuePressureTime(long whileLoopTime) {

		// Returns the sum of the argument and the last row's DateTime as text, or an empty string
		// when the table is empty or the read fails.
		Cursor cursorLast = null;
		try {
			/* open the database for read and write purpose */
			open();

			String query1 = "SELECT * FROM " + DataBase.TABLE_HISTORY;

			Debugger.debugE(query1);
			cursorLast = sqLiteDb.rawQuery(query1, null);
			if (cursorLast != null && cursorLast.getCount() > 0) {
				cursorLast.moveToLast();

				// For example a last timestamp of 1000 and a whileLoopTime of 500 give "1500".
				return String.valueOf(whileLoopTime + Long.parseLong(cursorLast.getString(cursorLast.getColumnIndex(DataBase.DATE_TIME))));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursorLast != null) {
				cursorLast.close();
			}
			/* close the database */
			close();

		}
		return "";
	}

	public String getLastAddedPressureValue() {

		// Returns the last row's value exactly as the stored text, or an empty string when there
		// are no rows or the read fails.
		Cursor cursorLast = null;
		try {
			/* open the database for read and write purpose */
			open();

			String query1 = "SELECT * FROM " + DataBase.TABLE_HISTORY;

			Debugger.debugE(query1);
			cursorLast = sqLiteDb.rawQuery(query1, null);
			if (cursorLast != null && cursorLast.getCount() > 0) {
				cursorLast.moveToLast();

				return cursorLast.getString(cursorLast.getColumnIndex(DataBase.AIR_PRESSURE_VALUE));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursorLast != null) {
				cursorLast.close();
			}
			/* close the database */
			close();

		}
		return "";
	}

	public double getPressureChangeWithLastPressure() {

		// Returns the last value minus the value before it, or 0 when the table is empty or the
		// read fails.
		Cursor cursorLast = null;
		try {
			/* open the database for read and write purpose */
			open();

			String query1 = "SELECT * FROM " + DataBase.TABLE_HISTORY;

			cursorLast = sqLiteDb.rawQuery(query1, null);
			if (cursorLast != null && cursorLast.getCount() > 0) {
				// With one row the position becomes -1, which is before the first row, so the read
				// throws and the catch leads to the 0 result.
				cursorLast.moveToPosition(cursorLast.getCount() - 2);
				double firtsValue = Double.parseDouble(cursorLast.getString(cursorLast.getColumnIndex(DataBase.AIR_PRESSURE_VALUE)));

				cursorLast.moveToLast();
				double lastValue = Double.parseDouble(cursorLast.getString(cursorLast.getColumnIndex(DataBase.AIR_PRESSURE_VALUE)));
				return lastValue - firtsValue;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursorLast != null) {
				cursorLast.close();
			}
			/* close the database */
			close();

		}
		return 0;
	}

	public long getLastAddedTime() {

		// Returns the last row's DateTime as a long, or 0 when the table is empty or the time does
		// not parse.
		Cursor cursorLast = null;
		try {
			/* open the database for read and write purpose */
			open();

			String query1 = "SELECT * FROM " + DataBase.TABLE_HISTORY;

			Debugger.debugE(query1);
			cursorLast = sqLiteDb.rawQuery(query1, null);
			if (cursorLast != null && cursorLast.getCount() > 0) {
				cursorLast.moveToLast();

				return Long.parseLong(cursorLast.getString(cursorLast.getColumnIndex(DataBase.DATE_TIME)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursorLast != null) {
				cursorLast.close();
			}
			/* close the database */
			close();

		}
		return 0;
	}

	public Cursor FireQuery(String string) throws SQLException {
		// Runs any SQL text through rawQuery and positions the cursor on its first row when there
		// is one; exceptions are printed and the method then returns null.
		Cursor mCursor = null;
		try {
			open();
			mCursor = sqLiteDb.rawQuery(string, null);
			if (mCursor != null) {

				if (mCursor.moveToFirst()) {}
			}
			return mCursor;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return mCursor;
	}

}
