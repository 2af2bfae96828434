package com.zalvavex.scale.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment implements View.OnClickListener{
    private String mImageUrl;
    private SmoothImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private RequestManager glideRequest;
    private int mLocationX;
    private int mLocationY;
    private int mWidth;
    private int mHeight;
    private ProgressBar show_progess;
    private boolean firstopen;
    
    private Resources res;
    
    public ImageDetailFragment() {
    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when there are no arguments; onCreateView reads the bundle again without this
        // check.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Bundle bundle = getArguments();
    	res = getResources();
    	// glideRequest stays null without an activity, and the loads then throw into their catch
    	// blocks.
    	if(getActivity()!= null)
    		glideRequest = Glide.with(getActivity());
    	mImageUrl = bundle.getString("url");
    	firstopen = bundle.getBoolean("open");
        View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (SmoothImageView) v.findViewById(R.id.image);
        show_progess = (ProgressBar) v.findViewById(R.id.show_progess);
        
        mLocationX = bundle.getInt("locationX");
        mLocationY = bundle.getInt("locationY");
        mWidth = bundle.getInt("width");
        mHeight = bundle.getInt("height");
        
        // Gives the thumbnail's size and screen position, which the transform animations start
        // from or return to.
        mImageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
        
        // The enter animation runs only when "open" is true.
        if(firstopen)
        mImageView.transformIn();
        
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The listener is set at tap time, and the activity finishes only once the
                // out-transform completes.
                mImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
                    @Override
                    public void onTransformComplete(int mode) {       
                        if(mode==SmoothImageView.STATE_TRANSFORM_OUT){
                        	if(getActivity() != null)
                            getActivity().finish();
                        }
                    }
                });
                mImageView.transformOut();
            }

        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		if (mImageUrl.contains("http://")) {
			try {
				glideRequest.load(mImageUrl)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.site).into(mImageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			showLocalImage();
		}

        if (mImageUrl.contains("http")) {
			try {
				glideRequest.load(mImageUrl)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.site)
						.into(new GlideDrawableImageViewTarget(mImageView) {

							@Override
							public void onResourceReady(GlideDrawable arg0,
									GlideAnimation arg1) {
								super.onResourceReady(arg0, arg1);
								show_progess.setVisibility(View.GONE);
								mAttacher.update();
								try {
									// If the drawable is not a GlideBitmapDrawable, the cast
									// throws and bitmap keeps its earlier value, null at first.
									bitmap = ((GlideBitmapDrawable) arg0)
											.getBitmap();
								} catch (Exception e) {
									e.printStackTrace();
								}
							};

							@Override
							public void onLoadFailed(Exception e,
									Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								// The spinner is hidden on failure too, while the parent call
								// shows the error drawable.
								show_progess.setVisibility(View.GONE);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				glideRequest.load("file://" + mImageUrl)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.site)
						.into(new GlideDrawableImageViewTarget(mImageView) {
							@Override
							public void onResourceReady(GlideDrawable arg0,
									GlideAnimation arg1) {
								super.onResourceReady(arg0, arg1);
								show_progess.setVisibility(View.GONE);
								mAttacher.update();
								try {
									bitmap = ((GlideBitmapDrawable) arg0)
											.getBitmap();
								} catch (Exception e) {
									e.printStackTrace();
								}
							};

							@Override
							public void onLoadFailed(Exception e,
									Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								show_progess.setVisibility(View.GONE);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs when the request is issued; the callback above updates again once the image
			// has loaded.
			mAttacher.update();
		}
    }
	private void showLocalImage() {
		try {
			glideRequest.load("file://" + mImageUrl)
					.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
					.error(R.drawable.site).into(mImageView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		// Only save_btn does anything; other ids are ignored.
		switch (v.getId()) {
		case R.id.save_btn:
			saveImage();
			break;

		default:
			break;
		}
	}
	/**
	 * Set only by the load callbacks, so it stays null until an image has decoded as a bitmap.
	 */
	private Bitmap bitmap;
	private void saveImage() {
		try {
			// An empty URL shows an error toast and nothing is saved.
			if (TextUtils.isEmpty(mImageUrl)) {
				HLog.showToast(getActivity(), R.string.error_image_url,
						Toast.LENGTH_LONG);
			} else {
				HLog.showToast(getActivity(),
						R.string.start_download_please_wait,
						Toast.LENGTH_LONG);
				// Captured before the thread starts, so the worker and its UI callbacks use this
				// activity even if the fragment detaches.
				final FragmentActivity activity = getActivity();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The file name is the current time in milliseconds, and an empty returned
						// path is treated as a failed save.
						final String filename = FileUtils.saveBitmapBackPath(bitmap,
								String.valueOf(System.currentTimeMillis()));
						if (TextUtils.isEmpty(filename)) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									HLog.showToast(
											activity,
											R.string.save_failed,
											Toast.LENGTH_LONG);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									HLog.showToast(
											activity,
											R.string.saved_image_can_be_see_in_sys_brower,
											Toast.LENGTH_LONG);
									try {
										// Asks the media scanner to index the new file so the
										// system gallery can list it; a failure here is caught and
										// only printed.
										activity
												.sendBroadcast(
														new Intent(
																Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
																Uri.fromFile(new File(
																		filename))));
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
