package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.sync.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static appContext is set by the constructor, so the methods that read it need an instance to
 * have been built first.
 */
public class OfferDatabase {

	static Context appContext = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, and
	 * it throws if that thread has no Looper.
	 */
	public static Handler handler = new ServiceHandler();

	public OfferDatabase(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Retrieves the stored integer pairs for the given key.
	 */
	public static synchronized Map<Integer, Integer> loadPairs(String key) {
		Cursor c = null;
		SQLiteDatabase db = null;
		Map<Integer, Integer> MapForDownloads = new HashMap<Integer, Integer>();

		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			c = db.rawQuery(Constants.SELECT_PAIRS_BY_KEY, new String[] { key });

			while (c.moveToNext()) {
				MapForDownloads.put(c.getInt(0), c.getInt(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {

				}
			}
		}
		return MapForDownloads;

	}

	/**
	 * Writes a single record to the database.
	 */
	public synchronized static void insertRecord(String resourcCode, int priority, int analyticsId, Context context) {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(context).getWritableDatabase();
			// The values are bound in the order analyticsId, resourcCode, priority, which must
			// match the placeholders in INSERT_RECORD.
			db.execSQL(Constants.INSERT_RECORD, new Object[] { analyticsId, resourcCode, priority });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * Inserts one row per map entry into the table in a single transaction.
	 */
	public synchronized static void insertRecords(String keyCircle, String priority, Map<Integer, Integer> analyticsIds, int type, String foderPath) {
		SQLiteDatabase db = null;

		try {
			db = new DatabaseHelper(appContext).getWritableDatabase();
			db.beginTransaction();
			try {
				for (Map.Entry<Integer, Integer> entry : analyticsIds.entrySet()) {
					// The bound values follow the column list: key, priority, map key, map value,
					// type, path.
					db.execSQL(Constants.INSERT_INTO + " " + Constants.TABLE_NAME + "(" + Constants.COLUMN_KEY + "," + Constants.COLUMN_PRIORITY + "," + Constants.COLUMN_MAP_KEY + "," + Constants.COLUMN_MAP_VALUE + "," + Constants.COLUMN_TYPE + "," + Constants.COLUMN_PATH + Constants.VALUES_CLAUSE, new Object[] { keyCircle, priority, entry.getKey(), entry.getValue(), type, foderPath });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {

				}
			}
		}

	}

	/**
	 * Checks whether the table contains any records.
	 */
	public synchronized static boolean hasRecords(Context context) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new DatabaseHelper(context).getReadableDatabase();
			c = db.rawQuery(Constants.SELECT_ALL_FROM + " " + Constants.TABLE_NAME, null);
			if (c.moveToNext()) {
				db.close();
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {

				}
			}
		}
		return false;

	}

	/**
	 * Deletes all rows stored under the given key.
	 */
	public synchronized static void deleteByKey(String key) {
		SQLiteDatabase db = null;

		try {
			db = new DatabaseHelper(appContext).getWritableDatabase();
			db.execSQL(Constants.DELETE_FROM + " " + Constants.TABLE_NAME + " " + Constants.WHERE + " " + Constants.COLUMN_KEY + "=?", new Object[] { key });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Reads the stored entries; status 1 starts a launcher service per key,
	 * status 2 queues the downloads while fewer than three are running.
	 */
	public synchronized static void dispatchPending(int dbStatus) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			c = db.rawQuery(Constants.SELECT_ALL_FROM + " " + Constants.TABLE_NAME, null);
			// One entry per key, in first-seen order: the path, priority and type of a key's first
			// row go in the other lists at the same index, which the loops below pair.
			List<String> uniqueIndex = new ArrayList<String>();
			List<String> uniqueIds = new ArrayList<String>();
			List<String> path = new ArrayList<String>();
			List<Integer> type = new ArrayList<Integer>();

			if (c != null) {
				String id;
				while (c.moveToNext()) {
					id = c.getString(c.getColumnIndex(Constants.COLUMN_KEY));

					if (uniqueIndex.contains(id))
						continue;
					uniqueIndex.add(id);

					id = c.getString(c.getColumnIndex(Constants.COLUMN_PATH));

					path.add(id);

					id = c.getString(c.getColumnIndex(Constants.COLUMN_PRIORITY));
					uniqueIds.add(id);

					int uTypes = c.getInt(c.getColumnIndex(Constants.COLUMN_TYPE));
					type.add(uTypes);
				}
			}

			if (dbStatus == 1 && uniqueIndex != null) {

				for (int index = 0; index < uniqueIndex.size(); index++) {
					Intent intent = new Intent(appContext, CacheService.class);
					intent.putExtra(Constants.COLUMN_PATH, path.get(index));
					intent.putExtra(Constants.COLUMN_TYPE, type.get(index));
					intent.putExtra(Constants.EXTRA_STATUS, dbStatus);
					intent.putExtra(Constants.EXTRA_KEY, uniqueIndex.get(index));
					intent.putExtra(Constants.EXTRA_PRIORITY, uniqueIds.get(index));
					appContext.startService(intent);
				}
			}

			if (dbStatus == 2 && uniqueIndex != null) {

				for (int index = 0; index < uniqueIndex.size(); index++) {

					// An existing pending entry is left unchanged. The array holds key, priority,
					// type as text, and path.
					if (ResourceLoader.pendingFiles.get(uniqueIndex.get(index)) == null) {
						ResourceLoader.pendingFiles.put(uniqueIndex.get(index), new String[] { uniqueIndex.get(index), uniqueIds.get(index), "" + type.get(index), path.get(index) });
					}

					// Starts at most enough downloads to keep three running; the others stay only
					// in pendingFiles.
					if (ResourceLoader.runningIds.size() < 3)
						DownloadLauncher.startDownload(uniqueIndex.get(index), appContext, dbStatus, uniqueIds.get(index), type.get(index), path.get(index));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Checks whether any row is stored under the given key.
	 */
	public synchronized static boolean containsKey(String key) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			c = db.rawQuery(Constants.SELECT_ALL_FROM + " " + Constants.TABLE_NAME, null);
			String k;

			while (c.moveToNext()) {
				k = c.getString(c.getColumnIndex(Constants.COLUMN_KEY));

				if (k != null && k.equals(key)) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {

				}
			}
		}
		return false;
	}

}
