/*
 * Stand-in for the camera barcode scanner screen (com.zxing.activity.CaptureActivity), which no
 * package registry serves. There is no camera here: it scans nothing, returns RESULT_CANCELED
 * with no "result" extra and finishes.
 */
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
