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
		Map<Integer, Integer> pairs = new HashMap<Integer, Integer>();

		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			c = db.rawQuery(Constants.SELECT_PAIRS_BY_KEY, new String[] { key });

			while (c.moveToNext()) {
				pairs.put(c.getInt(0), c.getInt(1));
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
		return pairs;

	}

	/**
	 * Stores the bytes downloaded so far in the row of the url's segment.
	 */
	public synchronized static void updateProgress(String url, int segment, int bytes, Context context) {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(context).getWritableDatabase();
			// The values are bound in the order bytes, url, segment, which must match the
			// placeholders in UPDATE_PROGRESS.
			db.execSQL(Constants.UPDATE_PROGRESS, new Object[] { bytes, url, segment });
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
	public synchronized static void insertRecords(String url, String prefKey, Map<Integer, Integer> segmentProgress, int type, String name) {
		SQLiteDatabase db = null;

		try {
			db = new DatabaseHelper(appContext).getWritableDatabase();
			db.beginTransaction();
			try {
				for (Map.Entry<Integer, Integer> entry : segmentProgress.entrySet()) {
					// The bound values follow the column list: url, pref key, segment, bytes,
					// type, name.
					db.execSQL(Constants.INSERT_INTO + " " + Constants.TABLE_NAME + "(" + Constants.COLUMN_KEY + "," + Constants.COLUMN_PREF_KEY + "," + Constants.COLUMN_SEGMENT + "," + Constants.COLUMN_BYTES + "," + Constants.COLUMN_TYPE + "," + Constants.COLUMN_NAME + Constants.VALUES_CLAUSE, new Object[] { url, prefKey, entry.getKey(), entry.getValue(), type, name });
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
	 * Reads the stored entries; mode 1 hands each url to CacheService,
	 * mode 2 queues the downloads while fewer than three are running.
	 */
	public synchronized static void dispatchPending(int mode) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			c = db.rawQuery(Constants.SELECT_ALL_FROM + " " + Constants.TABLE_NAME, null);
			// One entry per url, in first-seen order: the name, pref key and type of a url's first
			// row go in the other lists at the same index, which the loops below pair.
			List<String> urls = new ArrayList<String>();
			List<String> prefKeys = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<Integer> types = new ArrayList<Integer>();

			if (c != null) {
				String value;
				while (c.moveToNext()) {
					value = c.getString(c.getColumnIndex(Constants.COLUMN_KEY));

					if (urls.contains(value))
						continue;
					urls.add(value);

					value = c.getString(c.getColumnIndex(Constants.COLUMN_NAME));

					names.add(value);

					value = c.getString(c.getColumnIndex(Constants.COLUMN_PREF_KEY));
					prefKeys.add(value);

					types.add(c.getInt(c.getColumnIndex(Constants.COLUMN_TYPE)));
				}
			}

			if (mode == 1 && urls != null) {

				for (int index = 0; index < urls.size(); index++) {
					Intent intent = new Intent(appContext, CacheService.class);
					intent.putExtra(Constants.COLUMN_NAME, names.get(index));
					intent.putExtra(Constants.COLUMN_TYPE, types.get(index));
					intent.putExtra(Constants.EXTRA_MODE, mode);
					intent.putExtra(Constants.EXTRA_KEY, urls.get(index));
					intent.putExtra(Constants.EXTRA_PREF_KEY, prefKeys.get(index));
					appContext.startService(intent);
				}
			}

			if (mode == 2 && urls != null) {

				for (int index = 0; index < urls.size(); index++) {

					// An existing pending entry is left unchanged. The array holds url, pref key,
					// type as text, and name.
					if (ResourceLoader.pendingFiles.get(urls.get(index)) == null) {
						ResourceLoader.pendingFiles.put(urls.get(index), new String[] { urls.get(index), prefKeys.get(index), "" + types.get(index), names.get(index) });
					}

					// Starts at most enough downloads to keep three running; the others stay only
					// in pendingFiles.
					if (ResourceLoader.runningIds.size() < 3)
						DownloadLauncher.startDownload(urls.get(index), appContext, mode, prefKeys.get(index), types.get(index), names.get(index));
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
			String stored;

			while (c.moveToNext()) {
				stored = c.getString(c.getColumnIndex(Constants.COLUMN_KEY));

				if (stored != null && stored.equals(key)) {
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
