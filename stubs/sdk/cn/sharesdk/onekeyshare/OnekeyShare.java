// Stand-in for ShareSDK's OnekeyShare panel: works without a network. It keeps what is set in
// getParams() (setViewToShare keeps a Bitmap drawn from the view under "viewToShare"); show() opens
// a list of the three platforms plus the customer logo's label. A platform answers at once that the
// share is done (a toast); the customer entry calls its click listener.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String customerLabel;
	private View.OnClickListener customerListener;

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/** Keeps a capture of the view; a view that has no size yet gives no capture. */
	public void setViewToShare(View view) {
		try {
			if (view.getWidth() > 0 && view.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				params.put("viewToShare", bitmap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		customerLabel = label;
		customerListener = listener;
	}

	public void show(final Context context) {
		final String[] platforms = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
		final String[] items = new String[customerLabel == null ? 3 : 4];
		System.arraycopy(platforms, 0, items, 0, 3);
		if (customerLabel != null) {
			items[3] = customerLabel;
		}
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < 3) {
					Toast.makeText(context, "Shared to " + platforms[which], Toast.LENGTH_SHORT).show();
				} else if (customerListener != null) {
					customerListener.onClick(null);
				}
			}
		}).show();
	}
}
