/*
 * Shows a short toast with the custom toast layout centred on screen, taking either a string or a
 * string resource id. With a null context, either method does nothing.
 */
package com.miritix.k12ter.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.k12ter.R;

public class ToastView {

	@SuppressLint("InflateParams")
	public static void makeText(Context context, String text) {
		if (context != null) {
			Toast result = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated without a parent because the Toast gets it as its view; that
			// is the lint warning suppressed above.
			View layout = inflater.inflate(R.layout.toast, null);

			TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
			tv.setText(text);

			result.setView(layout);
			// CENTER already covers both axes, so with zero offsets the toast sits in the middle
			// of the screen.
			result.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			result.setDuration(Toast.LENGTH_SHORT);
			result.show();
		}
	}

	public static void makeText(Context context, int text) {
		if (context != null) {
			// Same as the string version, except the text is a resource id loaded by setText(int).
			Toast result = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.toast, null);

			TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
			tv.setText(text);

			result.setView(layout);
			result.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			result.setDuration(Toast.LENGTH_SHORT);
			result.show();
		}
	}
}
