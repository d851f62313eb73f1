/*
 * Checks the main screen after launch: the songdl database file exists, the footer, search field
 * and result list are inflated, the download panel shows and the playlist panel opens on the local
 * playlist tab. It also checks that the clear button empties the search field, and that
 * btnMainMenu and btnDownloadDlg each toggle their own panel and hide the other's when it opens.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.view.PlayListView;

import org.junit.Test;

public class MainScreenTest extends InTrial {
	@Test
	public void opensWithFooterSearchPanelAndLocalPlaylist() throws Exception {
		// A file put under Music before launch is found by the device's media index, so the local
		// list has exactly this one row.
		sdSong("Music/Blue Moon.mp3");
		launch();

		assertTrue(controller.getDatabasePath("songdl").exists());
		for (int id : new int[] {R.id.player_footer_bg, R.id.btnPlay, R.id.btnNext, R.id.btnPrevious,
				R.id.btnForward, R.id.btnBackward, R.id.btnDownloadDlg, R.id.btnMainMenu,
				R.id.tvSongTitle, R.id.seekbar, R.id.tvSearch, R.id.lvOtherSong}) {
			assertNotNull(controller.findViewById(id));
		}
		assertEquals(VISIBLE, visibility(R.id.linearDownload));
		ViewGroup container = controller.findViewById(R.id.linearContainer);
		assertTrue(container.getChildAt(0) instanceof PlayListView);
		assertTrue(tabChecked(R.id.btnPlaylist_PlayList));
		// The local rows are read only after btnMainMenu has opened the playlist panel.
		click(R.id.btnMainMenu);
		ListView local = container.findViewById(R.id.list);
		assertEquals(GONE, container.findViewById(R.id.tvErrorMsg).getVisibility());
		assertEquals(1, local.getChildCount());
		assertEquals("Blue Moon", ((TextView) local.getChildAt(0).findViewById(R.id.tv_song_title)).getText().toString());
	}

	@Test
	public void clearEmptiesTheSearchField() throws Exception {
		launch();
		TextView search = controller.findViewById(R.id.tvSearch);
		search.setText("rain");
		click(R.id.btnSearchClear);
		assertEquals("", search.getText().toString());
	}

	@Test
	public void footerButtonsShowAndHideTheirPanels() throws Exception {
		launch();
		click(R.id.btnMainMenu);
		assertEquals(VISIBLE, visibility(R.id.linearPlaylist));
		assertEquals(GONE, visibility(R.id.linearDownload));
		click(R.id.btnMainMenu);
		assertEquals(GONE, visibility(R.id.linearPlaylist));

		// The playlist panel is opened again so that btnDownloadDlg can be seen hiding it.
		click(R.id.btnMainMenu);
		click(R.id.btnDownloadDlg);
		assertEquals(VISIBLE, visibility(R.id.linearDownload));
		assertEquals(GONE, visibility(R.id.linearPlaylist));
		click(R.id.btnDownloadDlg);
		assertEquals(GONE, visibility(R.id.linearDownload));
	}
}
