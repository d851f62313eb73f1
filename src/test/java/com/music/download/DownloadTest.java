/*
 * Drives downloads from search results and from the queue tab. A row's download button opens the
 * folder dialog, OK starts the download, and settle lets the background task and what it posts to
 * the main thread finish. Only then are the file, the SongManagement lists and the stored
 * playlists checked. Files land under downloadmusic on external storage, named by song title. Each
 * test calls launch first, because the helpers read views of the running controller.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.model.Song;
import com.music.download.view.ChooseFolderDlg;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class DownloadTest extends InTrial {
	/**
	 * Searches first, so the returned view is a child of the result list as laid out after the
	 * search settles.
	 */
	private View searchRow(String keyword, int position) throws Exception {
		search(keyword);
		return ((ListView) controller.findViewById(R.id.lvOtherSong)).getChildAt(position);
	}

	/** Taps download on the row and OK in the folder dialog, which offers the default folder. */
	private void download(View row) throws Exception {
		row.findViewById(R.id.btnDownload).performClick();
		// The latest dialog Robolectric saw is the one the download button just opened.
		ChooseFolderDlg dialog = (ChooseFolderDlg) ShadowDialog.getLatestDialog();
		// The offered folder is "SdCard/" plus the default folder, here downloadmusic.
		assertEquals("SdCard/downloadmusic", ((EditText) dialog.findViewById(R.id.editPath)).getText().toString());
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
	}

	private static File downloaded(String title) {
		// Must match the folder the dialog offers: downloadmusic under the external storage root,
		// with the title plus .mp3.
		return new File(Environment.getExternalStorageDirectory(), "downloadmusic/" + title + ".mp3");
	}

	/** The row at the given position in the queue tab. */
	private View queueRow(int position) throws Exception {
		tapTab(R.id.btnQueue);
		return panelList().getChildAt(position);
	}

	@Test
	public void downloadSavesTheFileAndListsIt() throws Exception {
		launch();
		View row = searchRow("summer", 0);
		download(row);
		settle();

		// The saved file must hold the full 96 * 1024 bytes, and the song must point to its
		// absolute path.
		assertEquals(96 * 1024, downloaded("Summer Rain").length());
		Song song = Static.sM.downloadedSong.get(0);
		assertEquals(downloaded("Summer Rain").getAbsolutePath(), song.path);
		// Playlist type 2 holds the downloaded songs; its songList keeps their ids as text, here
		// the single id.
		assertEquals(String.valueOf(song.id),
				Static.dbHelper.getPlaylistDao().queryForEq("type", 2).get(0).songList);
		assertEquals(VISIBLE, row.findViewById(R.id.tvDownloaded).getVisibility());
		assertFalse(row.findViewById(R.id.btnDownload).isEnabled());

		click(R.id.btnMainMenu);
		tapTab(R.id.btnDownloaded);
		panelList().performItemClick(null, 0, 0);
		assertTrue(Static.mMediaPlayer.isPlaying());
		assertEquals(song, Static.sM.currentPlayList.current());
	}

	@Test
	public void confirmedCancelStopsTheDownloadAndLeavesNoFile() throws Exception {
		launch();
		View row = searchRow("summer", 1);
		// The row is played and settled before the download, so only the download is left waiting
		// behind the held tasks.
		row.findViewById(R.id.btnPlay).performClick();
		settle();
		// Blocking the serial executor keeps the download queued, so the progress bar shows and
		// cancel can be tapped before it runs.
		CountDownLatch hold = holdBackgroundTasks();
		download(row);
		assertEquals(VISIBLE, row.findViewById(R.id.progressDownloadLinear).getVisibility());

		row.findViewById(R.id.btnCancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(controller.getString(R.string.cancelDownloadConfirmMessage),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the confirmed cancel takes effect before the held tasks are
		// released and settle runs the rest.
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		settle();

		// After the cancel no file exists, downloadedSong stays empty and the row shows no
		// downloaded mark.
		assertFalse(downloaded("Summer Nights").exists());
		assertTrue(Static.sM.downloadedSong.isEmpty());
		assertEquals(GONE, row.findViewById(R.id.tvDownloaded).getVisibility());
	}

	@Test
	public void aSongDownloadedFromTheQueueLeavesIt() throws Exception {
		launch();
		searchRow("summer", 1).findViewById(R.id.btnPlayList).performClick();
		settle();
		click(R.id.btnMainMenu);
		// A download from the queue tab's first row also takes the song out of urlPlaylist.
		download(queueRow(0));
		settle();

		assertTrue(downloaded("Summer Nights").exists());
		assertTrue(Static.sM.urlPlaylist.isEmpty());
		assertEquals("Summer Nights", Static.sM.downloadedSong.get(0).title);
	}

	@Test
	public void queueRowsPlayShowTheirLyricAndAreRemoved() throws Exception {
		launch();
		View rain = searchRow("summer", 0), nights = searchRow("summer", 1);
		// Nights is queued first, so it sits at queue position 0 and Rain at 1.
		nights.findViewById(R.id.btnPlayList).performClick();
		rain.findViewById(R.id.btnPlayList).performClick();
		settle();
		click(R.id.btnMainMenu);

		queueRow(1).findViewById(R.id.btnPlay).performClick();
		settle();
		// Playing from the queue makes urlPlaylist itself the current playlist.
		assertSame(Static.sM.urlPlaylist, Static.sM.currentPlayList);
		assertEquals("Summer Rain", Static.sM.currentPlayList.current().title);
		assertTrue(Static.mMediaPlayer.isPlaying());

		queueRow(0).findViewById(R.id.btnLyric).performClick();
		settle();
		assertEquals("Warm nights\nand stars above",
				((TextView) controller.findViewById(R.id.tvLyric)).getText().toString());

		// Removing position 0 drops Summer Nights from the list and from the stored queue of type
		// 3, whose songList then holds only Rain's id.
		queueRow(0).findViewById(R.id.btnRemove).performClick();
		assertEquals("Summer Rain", Static.sM.urlPlaylist.get(0).title);
		assertEquals(1, Static.sM.urlPlaylist.size());
		assertEquals(String.valueOf(Static.sM.urlPlaylist.get(0).id),
				Static.dbHelper.getPlaylistDao().queryForEq("type", 3).get(0).songList);

		queueRow(0).findViewById(R.id.btnRemove).performClick();
		assertEquals(0, panelList().getChildCount());
	}
}
