package de.norlerix.livewallpaper.rivercastle.full;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog over the wallpaper with the two user texts, opened by a tap on the sign.
 */
public class TextDisplayDialogActivity extends Activity {
	public static final String EXTRA_TEXT1 = "text1";
	public static final String EXTRA_TEXT2 = "text2";
	/** Guards sOpenActivity. */
	public static final Object sOpenActivityLock = new Object();
	/** The open dialog activity, null when none is open. */
	public static TextDisplayDialogActivity sOpenActivity = null;
	/** Set while the home screen wallpaper is hidden: no dialog is started then. */
	public static boolean sDoNotStart = false;
	/** Whether the dialog was opened from the preview of the settings. */
	public static boolean sStartFromActivePrefs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (sOpenActivityLock) {
			sOpenActivity = this;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16, 16, 16, 16);
		for (String key : new String[] { EXTRA_TEXT1, EXTRA_TEXT2 }) {
			final TextView text = new TextView(this);
			text.setText(getIntent().getStringExtra(key));
			text.setTextSize(22);
			layout.addView(text);
		}
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		synchronized (sOpenActivityLock) {
			if (sOpenActivity == this) {
				sOpenActivity = null;
			}
		}
		super.onDestroy();
	}
}
