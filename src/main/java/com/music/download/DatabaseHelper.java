/*
 * Creates the song, playlist and history tables through ORMLite when the database file is first
 * made, and hands out a DAO for each table, all keyed by an Integer id. Callers build it with a
 * context and a database name, as StoreTest does with "songdl", and reach the DAOs through
 * Static.dbHelper.
 */
package com.music.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.music.download.model.History;
import com.music.download.model.PlayList;
import com.music.download.model.Song;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database through ORMLite and hands out the DAOs of its songs, playlists
 * and search history.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Passed to the open helper as the schema version: Android calls onCreate for a new file and
	 * onUpgrade when a stored file has a lower version.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context, String databaseName) {
		// The null is the cursor factory, so the default one is used.
		super(context, databaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Song.class);
			TableUtils.createTable(connectionSource, PlayList.class);
			TableUtils.createTable(connectionSource, History.class);
		} catch (SQLException e) {
			// SQLException is checked and onCreate cannot declare it, so a failed table creation
			// is rethrown unchecked and stops the database from opening.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
	}

	public Dao<Song, Integer> getSongDao() throws SQLException {
		return getDao(Song.class);
	}

	public Dao<PlayList, Integer> getPlaylistDao() throws SQLException {
		return getDao(PlayList.class);
	}

	public Dao<History, Integer> getHistoryDao() throws SQLException {
		return getDao(History.class);
	}
}
