/*
 * Base for the app's LinearLayout screens. Depending on the constructor, it inflates a layout
 * resource straight into itself, or it leaves XML-built subclasses to inflate their own content
 * later. It also supplies empty key and activity-result hooks and a shared yes/no confirmation
 * dialog.
 */
package com.music.download.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.music.download.R;

import java.util.Stack;

public class BaseLinearLayout extends LinearLayout {
	protected Context mContext;
	protected Stack<View> mStack = new Stack<View>();

	public BaseLinearLayout(Context context, int rid) {
		super(context);
		mContext = context;

		// Inflating with this as root attaches the layout's views directly to this view, so
		// subclass field initializers can then find them with findViewById.
		inflate(mContext, rid, this);
	}

	public BaseLinearLayout(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext = context;
	}

	public BaseLinearLayout(Context context, AttributeSet attribute, int rid) {
		super(context, attribute);
		mContext = context;
		inflate(mContext, rid, this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void showConfirmMessage(DialogInterface.OnClickListener btnNo,
			DialogInterface.OnClickListener btnYes, int titleId, int messageId) {
		// The dialog is not cancelable, so it closes only through a button: Cancel runs btnNo and
		// OK runs btnYes.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(mContext.getString(titleId))
				.setMessage(mContext.getString(messageId))
				.setCancelable(false)
				.setNegativeButton(mContext.getString(R.string.btnCancel),
						btnNo)
				.setPositiveButton(mContext.getString(R.string.btnOK), btnYes);

		alert.create().show();
	}
}
