/*
 * Shows a ShareSDK OnekeyShare panel titled with the app name, adding a "discovery" entry with its
 * own icon in every variant except shareToEn(Activity, String, String). The bitmap variants share
 * the given bitmap. The url/detail variants hand the activity's decor view to the panel and read
 * the captured bitmap back under the "viewToShare" key. Where the discovery entry is added, a new
 * thread also saves the image to a file and appends the path to Bimp.paths, and tapping the entry
 * appends the bitmap to Bimp.bitmaps and starts DiscoveryPublishActivity. Both lists are reached
 * through the class, so every call adds to the same lists.
 */
package com.zalvavex.scale.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.DiscoveryPublishActivity;

public class ShareUtil {
	/**
	 * The context must be an Activity for the discovery entry to work: the cast happens only on
	 * tap, and a failed cast is caught there and printed, so nothing opens.
	 */
	public static void shareToZh(final Context context,final Bitmap bm) {
		final Resources res = context.getResources();
		final OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setTitle(res.getString(R.string.app_name));
		oks.setTitleUrl(res.getString(R.string.url));
		oks.setText(res.getString(R.string.app_name) + ":");

		Bitmap enableLogo = BitmapFactory.decodeResource(res,R.drawable.sharediscovery_icon);
		String label = res.getString(R.string.discovery);
		
		// The image is saved on a background thread so the panel opens without waiting for disk
		// I/O. The path is added to Bimp.paths whether or not the discovery entry is tapped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The current time in milliseconds is the file name, and only the returned path is
				// recorded, not the bitmap itself.
				String Path= FileUtils.saveBitmapBackPath(bm, String.valueOf(System.currentTimeMillis()));
				Bimp.paths.add(Path);
			}
		}).start();
		
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				try {
					Activity activity = (Activity) context;
					// The bitmap goes into the shared list before the activity starts, so it is
					// already there when DiscoveryPublishActivity is created.
					Bimp.bitmaps.add(bm);
	    			Intent intent=new Intent(activity, DiscoveryPublishActivity.class);
	    			activity.startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		// Attaches the icon, label and tap handler as an extra entry in the share panel, next to
		// the platform entries.
		oks.setCustomerLogo(enableLogo, label, listener);
		oks.show(context);
	}
	
	/**
	 * The same url serves as both the title link and the image URL, and the panel text is the
	 * caller's detail string.
	 */
	public static void shareTOZh(final Activity activity, final String url, final String detail){
		try {
			final Resources res = activity.getResources();
			final OnekeyShare oks = new OnekeyShare();
			final View view = activity.getWindow().getDecorView();
			oks.disableSSOWhenAuthorize();
			oks.setViewToShare(view);
			oks.setTitle(res.getString(R.string.app_name));
			oks.setTitleUrl(url);
			oks.setText(detail);
			oks.setImageUrl(url);
			Bitmap enableLogo = BitmapFactory.decodeResource(res,
					R.drawable.sharediscovery_icon);
			String label = res.getString(R.string.discovery);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Reads the bitmap stored under "viewToShare" once, when the thread
						// starts; if there is none, no file is written and no path is added.
						Bitmap bm = (Bitmap) oks.getParams().get("viewToShare");
						if (bm != null) {
							String Path = FileUtils.saveBitmapBackPath(bm, String.valueOf(System.currentTimeMillis()));
							Bimp.paths.add(Path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The key is read again at tap time, so a tap adds and opens nothing while
						// no captured bitmap is present.
						Bitmap bm = (Bitmap) oks.getParams().get("viewToShare");
						if (bm != null) {
							Bimp.bitmaps.add(bm);
							Intent intent = new Intent(activity,
									DiscoveryPublishActivity.class);
							activity.startActivity(intent);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
			oks.setCustomerLogo(enableLogo, label, listener);
			oks.show(activity);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as shareToZh with the same resources; it shares the bitmap with the app-name text
	 * and the link from R.string.url.
	 */
	public static void shareToEn(final Context context,final Bitmap bm) {
		final Resources res = context.getResources();
		final OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setTitle(res.getString(R.string.app_name));

		oks.setTitleUrl(res.getString(R.string.url));
		oks.setText(res.getString(R.string.app_name) + ":");

		Bitmap enableLogo = BitmapFactory.decodeResource(res,R.drawable.sharediscovery_icon);
		String label = res.getString(R.string.discovery);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String Path= FileUtils.saveBitmapBackPath(bm, String.valueOf(System.currentTimeMillis()));
				Bimp.paths.add(Path);
			}
		}).start();
		
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				try {
					Activity activity = (Activity) context;
					Bimp.bitmaps.add(bm);
	    			Intent intent=new Intent(activity, DiscoveryPublishActivity.class);
	    			activity.startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};

		oks.setCustomerLogo(enableLogo, label, listener);
		oks.show(context);
	}
	
	/**
	 * Shares the decor view with the caller's detail text; the title link comes from the
	 * R.string.url resource, and no discovery entry or file save is set up.
	 */
	public static void shareToEn(final Activity activity,final String url, final String detail) {
		try {
			final Resources res = activity.getResources();
			final OnekeyShare oks = new OnekeyShare();
			final View view=activity.getWindow().getDecorView();
			oks.disableSSOWhenAuthorize();
			oks.setViewToShare(view);

			oks.setTitle(res.getString(R.string.app_name));
			oks.setTitleUrl(res.getString(R.string.url));
			oks.setText(detail);
	
			oks.show(activity);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}
}
