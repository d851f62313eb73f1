package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the parts of an Android device that Robolectric leaves empty: the media index of
 * the songs on the SD card, the media decoder, and the creation of a service that an activity
 * starts.
 */
public class Device {
	/** How long the stand-in decoder says every song lasts. */
	public static final int SONG_MILLIS = 180000;

	public static void install() {
		Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
		// a call in the wrong state fails as on a device, not silently
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	/** Creates and starts each service that was asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static void startRequestedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class
					.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** Lists the .mp3 files under the SD card, one row each, in the columns asked for. */
	public static class MediaIndex extends ContentProvider {
		private MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			rows = new MatrixCursor(columns);
			add(Environment.getExternalStorageDirectory());
			return rows;
		}

		private void add(File folder) {
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					add(file);
				} else if (file.getName().toLowerCase().endsWith(".mp3")) {
					MatrixCursor.RowBuilder row = rows.newRow();
					String name = file.getName();
					row.add(MediaStore.Audio.Media._ID, rows.getCount());
					row.add(MediaStore.Audio.Media.ARTIST, "<unknown>");
					row.add(MediaStore.Audio.Media.TITLE, name.substring(0, name.length() - 4));
					row.add(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
					row.add(MediaStore.Audio.Media.DISPLAY_NAME, name);
					row.add(MediaStore.Audio.Media.DURATION, SONG_MILLIS);
					row.add(MediaStore.Audio.Media.SIZE, file.length());
					row.add(MediaStore.Audio.Media.ALBUM, folder.getName());
					row.add(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
					row.add(MediaStore.Audio.Media.IS_MUSIC, 1);
				}
			}
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
