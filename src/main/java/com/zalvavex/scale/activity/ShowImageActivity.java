/*
 * Full-screen image viewer opened from a thumbnail, with pinch zoom and animated entry and exit.
 * The intent supplies the image url and the thumbnail's screen rectangle, which SmoothImageView
 * uses as the start and end of its transform. Glide loads the image from the network or, for other
 * paths, as a local file, and on success hides the loading layout, refreshes the PhotoViewAttacher
 * and keeps the decoded Bitmap. That Bitmap field is shared with saveImage, which writes it out on
 * a worker thread and then asks the media scanner to index the new file.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalvavex.scale.R;
import com.zalvavex.scale.util.FileUtils;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.view.SmoothImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageActivity extends Activity implements OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private Resources res;
	private RequestManager glideRequest;
	private SmoothImageView show_imageview;

	private LinearLayout show_layout;

	private PhotoViewAttacher mAttacher;

	/**
	 * Screen position and size of the thumbnail the viewer was opened from, read from intent
	 * extras that default to 0.
	 */
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		glideRequest = Glide.with(ShowImageActivity.this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);
		// 启动友盟发送接收服务
		PushAgent mPushAgent = PushAgent.getInstance(ShowImageActivity.this);
		mPushAgent.onAppStart();
		initView();
	}

	private void initView() {
		show_imageview = (SmoothImageView) this.findViewById(R.id.show_imageview);
		show_layout = (LinearLayout) this.findViewById(R.id.show_layout);
		show_progess = (ProgressBar) this.findViewById(R.id.show_progess);
		show_num = (TextView) this.findViewById(R.id.show_num);

		TextView save_btn = (TextView) this.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);

		Intent intent = getIntent();  
        this.mLocationX = intent.getIntExtra("locationX", 0);
            this.mLocationY = intent.getIntExtra("locationY", 0);
            this.mWidth = intent.getIntExtra("width", 0);
            this.mHeight = intent.getIntExtra("height", 0);
              
            show_imageview.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		//Android-PhotoView 开源库 实现图片的缩放
        mAttacher = new PhotoViewAttacher(show_imageview);
        show_imageview.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		url = getIntent().getStringExtra("url");
		if (url.contains("http")) {
			try {
				glideRequest
						.load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.site).error(R.drawable.site)
						.into(new GlideDrawableImageViewTarget(show_imageview){
							@Override
							public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
								super.onResourceReady(drawable, anim);
								show_layout.setVisibility(View.GONE);
								// update makes the attacher recompute its zoom bounds for the
								// newly set drawable's size.
								mAttacher.update();
								try {
									// The cast fails for drawables that are not backed by a
									// bitmap, such as an animated GIF, and bitmap then stays null
									// for saveImage.
									bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				glideRequest
						.load("file://" + url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.site).error(R.drawable.site)
						.into(new GlideDrawableImageViewTarget(show_imageview){
							@Override
							public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
								super.onResourceReady(drawable, anim);
								show_layout.setVisibility(View.GONE);
								mAttacher.update();
								try {
									bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAttacher.update();
		}

		// 点击图片时执行退出动画，动画结束后关闭页面
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The listener is installed at tap time, so finish runs only once the out
				// animation reports STATE_TRANSFORM_OUT.
				show_imageview.setOnTransformListener(new SmoothImageView.TransformListener() {
					@Override
					public void onTransformComplete(int mode) {
						if (mode == SmoothImageView.STATE_TRANSFORM_OUT) {
							finish();
						}
					}
				});
				show_imageview.transformOut();
            }
        });
    }

	private ProgressBar show_progess;
	private TextView show_num;

	private String url;
	private Bitmap bitmap;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFinishing()) {
			// On finishing, the default window exit animation is turned off because the image has
			// already animated out.
			overridePendingTransition(0, 0);
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAttacher != null) {
			// cleanup detaches the attacher from the image view it was wrapping.
			mAttacher.cleanup();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save_btn:
			saveImage();
			break;
		default:
			break;
		}
	}

	// 保存图片
	private void saveImage() {
		try {
			// Only the url is checked here, not whether a bitmap has been loaded yet.
			if (TextUtils.isEmpty(url)) {
				HLog.showToast(ShowImageActivity.this, R.string.error_image_url, Toast.LENGTH_LONG);
			} else {
				HLog.showToast(ShowImageActivity.this, R.string.start_download_please_wait, Toast.LENGTH_LONG);
				new Thread(new Runnable() {
					public void run() {
						// The file is named after the current time in milliseconds. A null or
						// empty returned path is taken as a failed save.
						final String filename = FileUtils.saveBitmapBackPath(bitmap, String.valueOf(System.currentTimeMillis()));
						if (TextUtils.isEmpty(filename)) {
							ShowImageActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									HLog.showToast(ShowImageActivity.this, R.string.save_failed, Toast.LENGTH_LONG);
								}
							});
						} else {
							ShowImageActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									HLog.showToast(ShowImageActivity.this, R.string.saved_image_can_be_see_in_sys_brower, Toast.LENGTH_LONG);
									// 刷新相册
									try {
										// The scan broadcast makes the saved file show up in the
										// system gallery.
										ShowImageActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filename))));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
