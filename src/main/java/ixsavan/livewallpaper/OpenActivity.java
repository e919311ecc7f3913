/*
 * Opens the system live wallpaper chooser on creation and finishes when that chooser returns a
 * result.
 */
package ixsavan.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

public class OpenActivity extends Activity {
	private int requestCode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the result for the chooser's request code finishes this activity.
		if (requestCode == this.requestCode)
			this.finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        startActivityForResult(intent, requestCode);
	}
}
