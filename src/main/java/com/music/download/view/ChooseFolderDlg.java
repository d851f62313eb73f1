package com.music.download.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.music.download.ICallBackHandler;
import com.music.download.R;
import com.music.download.Static;

/**
 * Asks for the download folder, starting from the default one. OK hands the typed folder to the
 * callback; a width or height of -1 fills the screen.
 */
public class ChooseFolderDlg extends Dialog {

	public ChooseFolderDlg(Context context, final ICallBackHandler callback, int width, int height) {
		super(context, R.style.FullHeightDialog);

		setContentView(R.layout.choose_folder_dialog);
		getWindow().getAttributes().width = width;
		getWindow().getAttributes().height = height;

		final EditText editPath = (EditText) findViewById(R.id.editPath);
		editPath.setText("SdCard/" + Static.sM.defaultFolder);

		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.run(editPath.getText().toString());
				dismiss();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
