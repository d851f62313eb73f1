/*
 * Full-screen dialog that lists the scanned music folders as checkboxes, so the user can choose
 * which folders feed the local playlist. Ticks are kept in chosenPaths, which starts from what
 * getSelectedPaths returns. Close hands that list to the callback and dismisses the dialog, while
 * Rescan runs a new scan and rebuilds the list once the scan calls back. The external storage root
 * is shown as SdCard in each label and mapped back when a tick changes.
 */
package com.music.download.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.music.download.Define;
import com.music.download.ICallBackHandler;
import com.music.download.R;
import com.music.download.Static;

import java.util.ArrayList;
import java.util.List;

public class PlayListSetting extends Dialog {

	public List<String> chosenPaths = new ArrayList<String>();

	public PlayListSetting(final Context context, final ICallBackHandler callback) {
		super(context, R.style.FullHeightDialog);

		setContentView(R.layout.playlist_setting);
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;

		loadList(context);

		findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.run(chosenPaths);
						}
						dismiss();
					}
				});

		findViewById(R.id.btnReScan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The context must be an Activity for this cast; when the scan calls back,
						// loadList rereads both the folders and the selection.
						Static.sM.scanList((Activity) context,
								false, new ICallBackHandler() {

									@Override
									public boolean run(Object obj) {
										PlayListSetting.this.loadList(context);
										return true;
									}
								});
					}
				});
	}

	private void loadList(final Context context) {
		ListView listView = (ListView) findViewById(R.id.lvFolders);
		// chosenPaths is reassigned on each load, so ticks made before a rescan are replaced by
		// what getSelectedPaths returns.
		chosenPaths = Static.sM.getSelectedPaths();
		// set data source and generate data of each item
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				R.layout.folder_item, Static.sM.musicPaths) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout linearFolder = (LinearLayout) convertView;

				if (linearFolder == null) {
					linearFolder = (LinearLayout) View.inflate(context,
							R.layout.folder_item, null);
				}

				if (Static.sM.musicPaths != null
						&& Static.sM.musicPaths.size() > position) {
					CheckBox tv = (CheckBox) linearFolder
							.findViewById(R.id.tv_folder);
					// Example: with a storage root of /storage/emulated/0, the folder
					// /storage/emulated/0/Music is shown as SdCard/Music.
					tv.setText(Static.sM.musicPaths.get(position).replace(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath(), "SdCard"));
					// setText must run before setChecked because a recycled row still carries the
					// old row's listener. That listener then reads the new label, and since the
					// tick already matches chosenPaths, its update changes nothing.
					tv.setChecked(chosenPaths.contains(Static.sM.musicPaths
							.get(position)));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							Define.sTextSize);
					tv.setPadding(Define.sSmallPadding, Define.sSmallPadding,
							Define.sSmallPadding, Define.sSmallPadding);
					tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (buttonView != null && buttonView.getText() != null) {
								// Turns the label back into a path by reversing the display
								// mapping, so SdCard/Music becomes /storage/emulated/0/Music again
								// in the example above.
								String path = buttonView
										.getText()
										.toString()
										.replace(
												"SdCard",
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath());
								if (isChecked) {
									// The contains check stops a path from being added twice when
									// a row is rebound or ticked again.
									if (!chosenPaths.contains(path))
										chosenPaths.add(path);
								} else {
									chosenPaths.remove(path);
								}
							}
						}
					});
				}
				return linearFolder;
			}
		});

	}

}
