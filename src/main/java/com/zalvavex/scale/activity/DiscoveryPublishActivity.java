package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.fragment.MenuDiscoveryFragment;
import com.zalvavex.scale.fragment.MenuMineFragment;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.Bimp;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a discovery post: its text, plus the pictures Bimp holds when a share panel opened this
 * screen. "addDiscover" sends them as one multipart POST (text parts, and one file part per
 * picture: file0, file1, ...). After the server accepts the post, the discovery feeds and the
 * "mine" page are told to reload, and the screen closes.
 */
public class DiscoveryPublishActivity extends Activity implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
	private Resources res;
	private EditText content_edit;
	private TextView send_btn;
	/** The pictures of this post, taken from Bimp when the screen opens. */
	private ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_publish);
		initView();
	}

	private void initView() {
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		content_edit = (EditText) findViewById(R.id.content_edit);

		LinearLayout picture_layout = (LinearLayout) findViewById(R.id.picture_layout);
		synchronized (Bimp.bitmaps) {
			pictures.addAll(Bimp.bitmaps);
		}
		int size = (int) (80 * res.getDisplayMetrics().density);
		for (Bitmap bm : pictures) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(bm);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			picture_layout.addView(image, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.send_btn:
			addDiscover();
			break;
		default:
			break;
		}
	}

	/**
	 * Tourists, a missing login token and an empty post (no text, no picture) are refused before
	 * anything is sent. The send button stays off while the request is out.
	 */
	private void addDiscover() {
		if (PreferenceUtil.getBoolean(this, "isTourist", false)) {
			HLog.showToast(this, R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
			return;
		}
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		String content = content_edit.getText().toString().trim();
		if (TextUtils.isEmpty(content) && pictures.isEmpty()) {
			HLog.showToast(this, R.string.discovery_content_not_null, Toast.LENGTH_SHORT);
			return;
		}
		send_btn.setEnabled(false);
		send_btn.setText(R.string.discovery_publishing);

		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		builder.addFormDataPart("requestId", HkApplication.application.getAppId());
		builder.addFormDataPart("msgToken", msgToken);
		builder.addFormDataPart("deviceId", HkApplication.getIMEI(this));
		builder.addFormDataPart("platType", "Android");
		builder.addFormDataPart("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		builder.addFormDataPart("method", "addDiscover");
		builder.addFormDataPart("content", content);
		MediaType jpeg = MediaType.parse("image/jpeg");
		for (int i = 0; i < pictures.size(); i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pictures.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
			builder.addFormDataPart("file" + i, "file" + i + ".jpg", RequestBody.create(jpeg, out.toByteArray()));
		}
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "addDiscover", Urls.address);
		Callback callback = new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HLog.showToast(DiscoveryPublishActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						sendAgain();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String error = jsonObject.optString("error");
							// As elsewhere, only an error containing "500" is a failure.
							if (!TextUtils.isEmpty(error) && error.contains("500")) {
								HLog.i(TAG, "addDiscover/setRequestURI", error);
								HLog.showToast(DiscoveryPublishActivity.this, error, Toast.LENGTH_LONG);
								sendAgain();
							} else {
								HLog.showToast(DiscoveryPublishActivity.this, R.string.discovery_publish_success, Toast.LENGTH_SHORT);
								// All three discovery feeds reload from the server, and the mine
								// page its post count.
								sendBroadcast(new Intent(MenuDiscoveryFragment.UPDATE_ACTION));
								sendBroadcast(new Intent(MenuMineFragment.UPDATE_ACTION));
								finish();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendAgain();
						}
					});
				}
			}
		};
		OkHttpUtil.post(request, callback);
	}

	private void sendAgain() {
		send_btn.setEnabled(true);
		send_btn.setText(R.string.discovery_post_word);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handed-over pictures belong to this post only; the next post starts without them.
		if (isFinishing()) {
			Bimp.bitmaps.clear();
			Bimp.paths.clear();
		}
	}
}
