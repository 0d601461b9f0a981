/*
 * Builds the ad dialog from the adxml layout and wires both of its buttons in the constructor, so
 * a caller only creates and shows it. The close button dismisses the dialog, and the paid button
 * starts a view intent for the store page.
 */
package com.zaldador.myclockads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The ad dialog shown on the main screen and the schedule list. The ads themselves come from an
 * ad network, which is not part of this app; the dialog holds its close and paid-version buttons.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.adxml);

		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// Opens the store page of the paid version, the same address as MyClockActivity.showMessage2.
		findViewById(R.id.paid_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The intent is started through the dialog's own context. MainScreenTest reads it
				// back as the next started activity and compares its action and data.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.zaldador.myclock"));
				getContext().startActivity(marketIntent);
			}
		});
	}
}
