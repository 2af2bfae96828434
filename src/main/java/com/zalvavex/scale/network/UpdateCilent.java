package com.zalvavex.scale.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvavex.scale.R;
import com.zalvavex.scale.util.HLog;

import java.util.Map;

/**
 * The new-version prompt shown from the server's "versionCheck" reply. The map holds "status"
 * ("force" or "recommend"), "url" (the download) and "info" (what is new). Download hands the
 * URL to the system (browser or download manager).
 */
public class UpdateCilent {

	private static final String TAG = "UpdateCilent";
	private static UpdateCilent updateClient;

	public static synchronized UpdateCilent getUpdateClient() {
		if (updateClient == null) {
			updateClient = new UpdateCilent();
		}
		return updateClient;
	}

	/**
	 * A forced update can only be downloaded: the dialog cannot be dismissed, and the screen
	 * closes once the download is handed over. showInfo shows the "info" text as the message.
	 */
	public void showDialog(final Context context, Map<String, String> map, boolean showInfo) {
		final String url = map.get("url");
		final boolean force = "force".equals(map.get("status"));
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.update_app)
				.setCancelable(!force)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							if (!(context instanceof Activity)) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(intent);
						} catch (Exception e) {
							HLog.e(TAG, "download", String.valueOf(e));
						}
						if (force && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				});
		if (showInfo) {
			builder.setMessage(map.get("info"));
		}
		if (!force) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}
}
