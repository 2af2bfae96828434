/*
 * Shows one user's posts in a pull-to-refresh list with load-more paging: the signed-in user's own
 * posts or another user's, chosen by the host intent's fromMine flag. On start, the last saved
 * page 1 for that list is drawn from the local Jsonresutlstring table, and then the server is
 * asked again. Each fetch that returns a result goes through analysisData, which turns the JSON
 * into row maps held by the adapter. The shared page field drives paging: refresh sets it to 1,
 * load-more raises it, and a network failure lowers it again. Row actions (like, collect, delete,
 * share, open comments) post to the same server address and, on success, update the list, the
 * local database or other screens by broadcast.
 */
package com.zalvavex.scale.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.DiscoveryDynamicInfoActivity;
import com.zalvavex.scale.activity.MyDiscoveryActivity;
import com.zalvavex.scale.activity.ShowImageActivity;
import com.zalvavex.scale.bean.Articles;
import com.zalvavex.scale.bean.Articlesconcern;
import com.zalvavex.scale.bean.Jsonresutlstring;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.AlertDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.StringUtil;
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh and load listener, so RefreshLayout's pull gesture lands in onRefresh
 * and its load-more gesture in onLoad. Both of them feed the same fetch method that initView
 * picked.
 */
public class MydiscoveryDynamicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Pull-to-refresh layout with a load-more hook. The fetch callbacks and showListLoadFailed
     * switch both its indicators off, whichever one was running.
     */
    private RefreshLayout swipeRefreshLayout;
    /**
     * Glide request manager tied to the host activity, shared by both adapters for post pictures
     * and round avatars.
     */
    private RequestManager glideRequest;
    private ListView listview;
    /**
     * Declared as the base adapter but always holding a ListAdapter or ListAdapter2. Every
     * getList, setList and clearData call therefore reaches the subclass override and its own
     * list, not the base list.
     */
    private MydiscoveryDynamicsFragment.MyBaseAdapter listAdapter;
    /**
     * Filled in onCreateView only while the fragment is attached. Later string and color lookups
     * depend on that having happened.
     */
    private Resources res;
    /**
     * Empty-state text, reused for the server's error message when a list fetch reports one.
     */
    private TextView no_lab;
    private LinearLayout no_lab_layout;
    /**
     * method is the cache key under which page 1 of this list is saved and looked up; userid is
     * the other user's id taken from the intent's "id" extra.
     */
    private String method, userid;
    /**
     * One-based page number shared by my, listOtherUserInfo, analysisData and the failure
     * callbacks; analysisData treats page 1 as a full replacement and any higher page as an
     * append.
     */
    private int page = 1;
    /**
     * True when the host was opened with fromMine, which selects the own-posts fetch and the
     * adapter with a delete button.
     */
    private boolean fromMine = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            res = getResources();
            glideRequest = Glide.with(getActivity());
            // The extras are read before initView runs, because initView picks the adapter, the
            // fetch method and the cache key from fromMine and userid.
            fromMine = getActivity().getIntent().getBooleanExtra("fromMine", false);
            userid = getActivity().getIntent().getStringExtra("id");
        }
        View view = inflater.inflate(R.layout.fragment_mydiscovery_dynamic, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires the list and refresh layout, then draws cached data or starts a fetch right away.
     * Everything is skipped when the fragment has no host activity, which leaves the views unset.
     */
    private void initView(View view) {
        if (getActivity() != null) {
            swipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setOnLoadListener(this);
            no_lab = (TextView) view.findViewById(R.id.no_lab);
            no_lab_layout = (LinearLayout) view.findViewById(R.id.no_lab_layout);
            listview = (ListView) view.findViewById(R.id.listview);
            // ListAdapter2 shows the user's own posts with a delete button; ListAdapter shows
            // someone else's posts with a collect toggle.
            if (fromMine) {
                listAdapter = new ListAdapter2();
            } else {
                listAdapter = new ListAdapter();
            }
            listview.setAdapter(listAdapter);
            // Opens the post detail screen for the tapped row. The list has no header views, so
            // the click position indexes the adapter's list directly.
            AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listAdapter != null) {
                        try {
                            // A stale position or a row map without "id" cannot get past this
                            // block: an index error is caught and printed, and a missing id simply
                            // opens nothing.
                            ArrayList<HashMap> list = listAdapter.getList();
                            HashMap map = list.get(position);
                            if (getActivity() != null && map != null && map.get("id") != null) {
                                String idS = map.get("id").toString();
                                Intent intent = new Intent(getActivity(), DiscoveryDynamicInfoActivity.class);
                                intent.putExtra("id", idS);
                                startActivity(intent);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            };
            listview.setOnItemClickListener(itemListener);
            // page must be 1 before analysisFromDB, so that analysisData treats the cached rows as
            // the first page and replaces the list instead of appending.
            page = 1;
            if (fromMine) {
                method = "my";
                // On a cache hit the saved page is drawn at once and a quiet refetch (no spinner,
                // flag false) follows 500 ms later. On a miss the fetch starts now with the
                // spinner shown.
                boolean result = analysisFromDB();
                if (!result) {
                    my(true);
                } else {
                    // The Handler is bound to the looper of the thread running onCreateView, the
                    // main thread, so the delayed fetch starts there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            my(false);
                        }
                    }, 500);
                }
            } else {
                // Each other user gets a separate cache key. For example, userid "42" gives
                // "listOtherUserInfo42", and a missing id extra gives "listOtherUserInfonull"
                // through string concatenation.
                method = "listOtherUserInfo" + userid;
                boolean result = analysisFromDB();
                if (!result) {
                    listOtherUserInfo(true);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listOtherUserInfo(false);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting the post with the given id at the given list position.
     * The listener ignores the int it receives and always goes on to deleteDiscover.
     */
    private void deleteThis(final String id, final int position) {
        if (getActivity() != null) {
            AlertDialog.AlertListener alertListener = new AlertDialog.AlertListener() {
                @Override
                public void alert(int i) {
                    deleteDiscover(id, position);
                }
            };
            AlertDialog alert = new AlertDialog(getActivity(), alertListener, res.getString(R.string.are_you_sure_to_delete) + "?", res.getString(R.string.delete), 0);
            alert.show();
        }
    }

    /**
     * Deletes a post on the server and, on success, removes its row locally. Tourists get a login
     * toast; when the stored token is empty, nothing is sent and nothing is shown.
     */
    private void deleteDiscover(final String id, final int position) {
        try {
            if (PreferenceUtil.getBoolean(getActivity(),"isTourist",false))
            {
                HLog.showToast(getActivity(), R.string.you_can_not_user_before_login,Toast.LENGTH_LONG);
            }
            else {
                String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
                if (getActivity() != null && !TextUtils.isEmpty(msgToken)) {
                    String requestId = HkApplication.application.getAppId();
                    String imei = HkApplication.getIMEI(getActivity());
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    builder.add("requestId", requestId);
                    builder.add("msgToken", msgToken);
                    builder.add("deviceId", imei);
                    builder.add("platType", "Android");
                    builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                    builder.add("method", "deleteDiscover");
                    builder.add("id", id);
                    // Every action in this fragment posts to the same Urls.address, and the
                    // "method" form field names the operation. Here it is "deleteDiscover" with
                    // the post id.
                    Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
                    HLog.v(TAG, "request", request.urlString());
                    // The failure path only logs and toasts; the list is left untouched, so the
                    // row stays until a later refresh.
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            HLog.v(TAG, "request", request.urlString());
                            e.printStackTrace();
                            if (getActivity() != null) {
                                HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                if (getActivity() != null) {
                                    // All list and view work is moved onto the main thread with
                                    // runOnUiThread, because views may only be changed there.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject mJSONObject = jsonObject.optJSONObject("result");
                                            String error = jsonObject.optString("error");
                                            // An error text containing "500" is only logged. Any
                                            // other reply, including an empty or different error,
                                            // runs the removal branch.
                                            if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                HLog.i(TAG, "deleteDiscover/setRequestURI", error);
                                            } else {
                                                // The photo grid holds only the pictures: the deleted post's photo follows those of
                                                // the posts above it; a post without a picture has none there (-1).
                                                int photo = -1;
                                                if (listview != null) {
                                                    try {
                                                        ArrayList<HashMap> list = listAdapter.getList();
                                                        // Worked example: rows [A with picture, B without, C
                                                        // with picture], deleting C at position 2, gives
                                                        // photo = 0 + 1 (A) + 0 (B) = 1, so the host's
                                                        // second photo is removed.
                                                        if (list.get(position).containsKey("highImgPath")) {
                                                            photo = 0;
                                                            for (int i = 0; i < position; i++) {
                                                                photo += list.get(i).containsKey("highImgPath") ? 1 : 0;
                                                            }
                                                        }
                                                        // setList re-renders the rows, which rebinds every
                                                        // delete listener with its new position, so later
                                                        // deletes index the shortened list correctly.
                                                        list.remove(position);
                                                        listAdapter.setList(list);
                                                        // When the last post is gone, the empty-state text
                                                        // is shown; clearData does nothing more here, since
                                                        // the list is already empty.
                                                        if (list.size() == 0) {
                                                            listAdapter.clearData();
                                                            no_lab_layout.setVisibility(View.VISIBLE);
                                                            no_lab.setText(res.getString(R.string.this_one_has_no_news));
                                                        }
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                                try {
                                                    // The host must be MyDiscoveryActivity so that its
                                                    // photo list drops that photo. Any other host
                                                    // throws a ClassCastException, which is caught, and
                                                    // that step is skipped.
                                                    MyDiscoveryActivity activity = (MyDiscoveryActivity) getActivity();
                                                    if (photo >= 0) {
                                                        activity.deletePhoto(photo);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The update broadcasts go out one second later
                                                // through mhandler. The message's what value, 0, is
                                                // not read.
                                                mhandler.sendEmptyMessageDelayed(0, 1000);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    OkHttpUtil.post(request, callback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created at field initialization, so it is bound to the looper of the thread that built the
     * fragment. Each message, whatever its what, sends two update broadcasts, one action per
     * screen name. When the fragment is detached, getActivity() is null and the resulting
     * exception is caught and printed.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Intent intent = new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment");
                getActivity().sendBroadcast(intent);
                Intent intent2 = new Intent("com.zalvavex.scale.UPDATE_ACTION.MenuMineFragment");
                getActivity().sendBroadcast(intent2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Toggles a like on the server; view is the row's floating like image, and praise selects the
     * direction of its animation. An empty id does nothing; tourists and an empty token get a
     * toast instead of a request.
     */
    private void praiseDiscover(String id, final View view, final boolean praise) {
        if (getActivity() != null) {
            try {
                if (!TextUtils.isEmpty(id)) {
                    if (PreferenceUtil.getBoolean(getActivity(),"isTourist",false))
                    {
                        HLog.showToast(getActivity(), R.string.you_can_not_user_before_login,Toast.LENGTH_LONG);
                    }
                    else {
                        String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
                        if (TextUtils.isEmpty(msgToken)) {
                            HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
                        } else {
                            final String finalId = id;
                            String requestId = HkApplication.application.getAppId();
                            String imei = HkApplication.getIMEI(getActivity());
                            FormEncodingBuilder builder = new FormEncodingBuilder();
                            builder.add("requestId", requestId);
                            builder.add("msgToken", msgToken);
                            builder.add("deviceId", imei);
                            builder.add("platType", "Android");
                            builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                            builder.add("method", "praiseDiscover");
                            builder.add("id", id);
                            Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
                            HLog.v(TAG, "request", request.urlString());
                            Callback callback = new Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    HLog.v(TAG, "request", request.urlString());
                                    e.printStackTrace();
                                    if (getActivity() != null) {
                                        HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onResponse(Response response) throws IOException {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(response.body().string());
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JSONObject mJSONObject = jsonObject.optJSONObject("result");
                                                    String error = jsonObject.optString("error");
                                                    if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                        HLog.i(TAG, "praiseDiscover/setRequestURI", error);
                                                    } else {
                                                        // The floating image is shown and slid 200 px up
                                                        // when liking, or 200 px down when unliking, over
                                                        // one second. TranslateAnimation's four-float form
                                                        // takes absolute pixel offsets.
                                                        view.setVisibility(View.VISIBLE);
                                                        int toY = -200;
                                                        if (!praise) {
                                                            toY = 200;
                                                        }
                                                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toY);
                                                        animation.setDuration(1000);
                                                        animation.setRepeatMode(Animation.INFINITE);
                                                        Animation.AnimationListener animListener = new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The image is hidden again when the slide ends, so
                                                                // it only shows for the one-second animation.
                                                                if (view.getVisibility() == View.VISIBLE) {
                                                                    view.setVisibility(View.GONE);
                                                                }
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {
                                                            }
                                                        };
                                                        animation.setAnimationListener(animListener);
                                                        view.startAnimation(animation);
                                                        try {
                                                            // The local rows for this post are flipped from
                                                            // their stored state, not from the praise argument.
                                                            // For example, a stored isPraise false with ups 4
                                                            // becomes true with 5, and true with 4 becomes false
                                                            // with 3.
                                                            ArrayList<Articlesconcern> mArticlesconcernList = (ArrayList<Articlesconcern>) Articlesconcern.findWithQuery(Articlesconcern.class, "select * from Articlesconcern where infoid=?", finalId);
                                                            int size = mArticlesconcernList.size();
                                                            for (int i = 0; i < size; i++) {
                                                                Articlesconcern mArticlesconcern = mArticlesconcernList.get(i);
                                                                boolean isPraise = mArticlesconcern.isPraise();
                                                                int likesnum = mArticlesconcern.getUps();
                                                                if (isPraise) {
                                                                    likesnum--;
                                                                } else {
                                                                    likesnum++;
                                                                }
                                                                if (!isPraise) {
                                                                    isPraise = true;
                                                                } else {
                                                                    isPraise = false;
                                                                }
                                                                mArticlesconcern.setPraise(isPraise);
                                                                mArticlesconcern.setUps(likesnum);
                                                                mArticlesconcern.save();
                                                                try {
                                                                    // For each matching Articlesconcern row, the first
                                                                    // Articles row with the same infoid gets the same
                                                                    // flag and count. When there is none, get(0) throws
                                                                    // and only that step is skipped.
                                                                    ArrayList<Articles> mArticlesList = (ArrayList<Articles>) Articles.findWithQuery(Articles.class, "select * from Articles where infoid=?", finalId);
                                                                    Articles mArticles = mArticlesList.get(0);
                                                                    mArticles.setPraise(isPraise);
                                                                    mArticles.setUps(likesnum);
                                                                    mArticles.save();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (getActivity() != null) {
                                                            // Sent after the local rows are saved, so a receiver
                                                            // of this action reads the updated values.
                                                            getActivity().sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION_TO_DB.MenuDiscoveryFragment"));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            OkHttpUtil.post(request, callback);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Marks a post as collected on the server. On success onRefresh reloads page 1 with the
     * spinner, so the row's collect state comes back from the server, and the update broadcast is
     * sent. Tourists and an empty token get a toast instead.
     */
    private void addDiscoverCollection(final String id) {
        if (getActivity() != null) {
            try {
                if (PreferenceUtil.getBoolean(getActivity(),"isTourist",false))
                {
                    HLog.showToast(getActivity(), R.string.you_can_not_user_before_login,Toast.LENGTH_LONG);
                }
                else {
                    String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
                    if (TextUtils.isEmpty(msgToken)) {
                        HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
                    } else {
                        String requestId = HkApplication.application.getAppId();
                        String imei = HkApplication.getIMEI(getActivity());
                        FormEncodingBuilder builder = new FormEncodingBuilder();
                        builder.add("requestId", requestId);
                        builder.add("msgToken", msgToken);
                        builder.add("deviceId", imei);
                        builder.add("platType", "Android");
                        builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                        builder.add("method", "addDiscoverCollection");
                        builder.add("id", id);
                        Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
                        HLog.v(TAG, "request", request.urlString());
                        Callback callback = new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                HLog.v(TAG, "request", request.urlString());
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                JSONObject mJSONObject = jsonObject.optJSONObject("result");
                                                String error = jsonObject.optString("error");
                                                if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                    HLog.i(TAG, "addDiscoverCollection/setRequestURI", error);
                                                } else {
                                                    onRefresh();
                                                    if (getActivity() != null) {
                                                        getActivity().sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        OkHttpUtil.post(request, callback);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Mirror of addDiscoverCollection with method "removeDiscoverCollection": same checks and same
     * refresh and broadcast on success.
     */
    private void removeDiscoverCollection(final String id) {
        if (getActivity() != null) {
            try {
                if (PreferenceUtil.getBoolean(getActivity(),"isTourist",false))
                {
                    HLog.showToast(getActivity(), R.string.you_can_not_user_before_login,Toast.LENGTH_LONG);
                }
                else {
                    String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
                    if (TextUtils.isEmpty(msgToken)) {
                        HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
                    } else {
                        String requestId = HkApplication.application.getAppId();
                        String imei = HkApplication.getIMEI(getActivity());
                        FormEncodingBuilder builder = new FormEncodingBuilder();
                        builder.add("requestId", requestId);
                        builder.add("msgToken", msgToken);
                        builder.add("deviceId", imei);
                        builder.add("platType", "Android");
                        builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                        builder.add("method", "removeDiscoverCollection");
                        builder.add("id", id);
                        Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
                        HLog.v(TAG, "request", request.urlString());
                        Callback callback = new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                HLog.v(TAG, "request", request.urlString());
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                JSONObject mJSONObject = jsonObject.optJSONObject("result");
                                                String error = jsonObject.optString("error");
                                                if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                    HLog.i(TAG, "removeDiscoverCollection/setRequestURI", error);
                                                } else {
                                                    onRefresh();
                                                    if (getActivity() != null) {
                                                        getActivity().sendBroadcast(new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment"));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        OkHttpUtil.post(request, callback);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取他人发现列表
     */
    private void listOtherUserInfo(boolean flag) {
        if (getActivity() != null) {
            try {
                String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
                if (TextUtils.isEmpty(msgToken)) {
                    HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setLoading(false);
                } else {
                    if (1 == page && flag) {
                        swipeRefreshLayout.measure(0, 0);
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    String requestId = HkApplication.application.getAppId();
                    String imei = HkApplication.getIMEI(getActivity());
                    // A LinkedHashMap keeps insertion order, so the parameters reach
                    // attachHttpGetParams in the order they are put here.
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("requestId", requestId);
                    params.put("msgToken", msgToken);
                    params.put("deviceId", imei);
                    params.put("platType", "Android");
                    params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                    params.put("method", "listOtherUserInfo");
                    // userid is the other user's id from the intent; page is the current shared
                    // page number.
                    params.put("id", userid);
                    params.put("page", String.valueOf(page));
                    String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
                    // the full URL carries the token, so only the base address is logged
                    HLog.v(TAG, "discoverList", Urls.address);
                    Request request = new Request.Builder().url(requestUrl).build();
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Runs the page rollback and the indicator reset on the main thread.
                            // For example, a failed load of page 3 sets page back to 2, so the
                            // next load-more asks for page 3 again; page 1 is never lowered.
                            e.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (page > 1) {
                                            page--;
                                        }
                                        if (getActivity() != null) {
                                            HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                                        }
                                        if (swipeRefreshLayout != null) {
                                            try {
                                                swipeRefreshLayout.setLoading(false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                swipeRefreshLayout.setRefreshing(false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both indicators stop before the reply is examined,
                                            // so they end whether the reply is an error, empty or
                                            // a list.
                                            if (swipeRefreshLayout != null) {
                                                try {
                                                    swipeRefreshLayout.setLoading(false);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                try {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            String error = jsonObject.optString("error");
                                            // The server's error text replaces the empty-state
                                            // message and all rows are cleared, whichever page was
                                            // asked for.
                                            if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                HLog.i(TAG, "listOtherUserInfo/setRequestURI", error);
                                                no_lab_layout.setVisibility(View.VISIBLE);
                                                no_lab.setText(error);
                                                if (listAdapter != null) {
                                                    listAdapter.clearData();
                                                }
                                            } else {
                                                // When "result" is missing, the empty-state label
                                                // stays hidden and the current rows are kept.
                                                no_lab_layout.setVisibility(View.GONE);
                                                JSONObject result = jsonObject.optJSONObject("result");
                                                if (result != null) {
                                                    analysisData(result);
                                                    // The return leaves only this Runnable; later pages
                                                    // are shown but not cached.
                                                    if (1 != page) {
                                                        return;
                                                    }
                                                    try {
                                                        // Only page 1 is written under this key, so a
                                                        // cache hit renders page 1.
                                                        Jsonresutlstring.deleteAll(Jsonresutlstring.class, "methodname=?", method);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    // The old row for this key is deleted before the new
                                                    // one is saved, so analysisFromDB's get(0) finds the
                                                    // latest page 1.
                                                    try {
                                                        Jsonresutlstring jsonresutlstring = new Jsonresutlstring();
                                                        jsonresutlstring.setMethodname(method);
                                                        jsonresutlstring.setJsonobject(result.toString());
                                                        jsonresutlstring.save();
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showListLoadFailed();
                            }
                        }
                    };
                    OkHttpUtil.get(request, callback);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Same flow as listOtherUserInfo for the signed-in user's own posts: method "my", no id
     * parameter and no outer try block. Its page 1 is cached under the "my" key.
     */
    private void my(boolean flag) {
        if (getActivity() != null) {
            String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
            if (TextUtils.isEmpty(msgToken)) {
                HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false);
            } else {
                // As in listOtherUserInfo, the spinner appears only for a first-page fetch that
                // asked for it; load-more relies on the layout's own loading state.
                if (1 == page && flag) {
                    swipeRefreshLayout.measure(0, 0);
                    swipeRefreshLayout.setRefreshing(true);
                }
                String requestId = HkApplication.application.getAppId();
                String imei = HkApplication.getIMEI(getActivity());
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("requestId", requestId);
                params.put("msgToken", msgToken);
                params.put("deviceId", imei);
                params.put("method", "my");
                params.put("platType", "Android");
                params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                params.put("page", String.valueOf(page));
                // Only the token identifies whose posts come back, since no id is sent for this
                // method.
                String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
                // the full URL carries the token, so only the base address is logged
                HLog.v(TAG, "discoverList", Urls.address);
                Request request = new Request.Builder().url(requestUrl).build();
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same rollback as in listOtherUserInfo: a failed later page
                                    // lowers page by one so that load-more retries it.
                                    if (page > 1) {
                                        page--;
                                    }
                                    if (getActivity() != null) {
                                        HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                                    }
                                    if (swipeRefreshLayout != null) {
                                        try {
                                            swipeRefreshLayout.setLoading(false);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        try {
                                            swipeRefreshLayout.setRefreshing(false);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (swipeRefreshLayout != null) {
                                            try {
                                                swipeRefreshLayout.setLoading(false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                swipeRefreshLayout.setRefreshing(false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        String error = jsonObject.optString("error");
                                        // An error containing "500" clears the rows and shows the
                                        // error text as the empty-state message.
                                        if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                            HLog.i(TAG, "my/setRequestURI", error);
                                            no_lab_layout.setVisibility(View.VISIBLE);
                                            no_lab.setText(error);
                                            if (listAdapter != null) {
                                                listAdapter.clearData();
                                            }
                                        } else {
                                            no_lab_layout.setVisibility(View.GONE);
                                            JSONObject result = jsonObject.optJSONObject("result");
                                            // Same caching rule as listOtherUserInfo: only page 1
                                            // is saved, replacing the previous row for "my".
                                            if (result != null) {
                                                analysisData(result);
                                                if (1 != page) {
                                                    return;
                                                }
                                                try {
                                                    Jsonresutlstring.deleteAll(Jsonresutlstring.class, "methodname=?", method);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                try {
                                                    Jsonresutlstring jsonresutlstring = new Jsonresutlstring();
                                                    jsonresutlstring.setMethodname(method);
                                                    jsonresutlstring.setJsonobject(result.toString());
                                                    jsonresutlstring.save();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showListLoadFailed();
                        }
                    }
                };
                OkHttpUtil.get(request, callback);
            }
        }
    }

    /**
     * Called from the response thread, so the toast and the indicator reset are posted to the main
     * thread.
     */
    private void showListLoadFailed() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                    }
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Turns a "result" object into row maps and hands them to the adapter; the current page
     * decides between replacing and appending. A missing "listArticle" array clears the rows and
     * shows the no-news text on any page. An empty array does that only on page 1; on a later page
     * nothing is added.
     */
    private void analysisData(JSONObject result) {
        if (result != null) {
            JSONArray jsonArray = result.optJSONArray("listArticle");
            if (jsonArray == null) {
                no_lab_layout.setVisibility(View.VISIBLE);
                no_lab.setText(res.getString(R.string.this_one_has_no_news));
                if (listAdapter != null) {
                    listAdapter.clearData();
                }
            } else {
                no_lab_layout.setVisibility(View.GONE);
                int jsonArrayLen = jsonArray.length();
                if (1 == page) {
                    if (jsonArrayLen == 0) {
                        no_lab_layout.setVisibility(View.VISIBLE);
                        no_lab.setText(res.getString(R.string.this_one_has_no_news));
                        if (listAdapter != null) {
                            listAdapter.clearData();
                        }
                        return;
                    } else {
                        no_lab_layout.setVisibility(View.GONE);
                    }
                }
                if (listAdapter != null) {
                    ArrayList<HashMap> list = listAdapter.getList();
                    // Page 1 empties the list in place before filling it, so refresh replaces the
                    // rows while later pages append to them.
                    if (page == 1 && getActivity() != null) {
                        list.clear();
                    }
                    for (int i = 0; i < jsonArrayLen; i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        JSONArray contentPictures = jsonObject.optJSONArray("contentPictures");
                        // Each row is a map: isPraise is stored as a Boolean, false when missing,
                        // and the other post fields as strings from optString. A JSON null becomes
                        // the text "null", which getView filters out.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("id", jsonObject.optString("id"));
                        map.put("txt", jsonObject.optString("txt"));
                        map.put("city", jsonObject.optString("city"));
                        map.put("createDate", jsonObject.optString("createDate"));
                        map.put("isCollection", jsonObject.optString("isCollection"));
                        map.put("commentCounts", jsonObject.optString("commentCounts"));
                        map.put("ups", jsonObject.optString("ups"));
                        map.put("isPraise", jsonObject.optBoolean("isPraise"));
                        // The avatar, nickname, token and user id come from the top level of
                        // "result", so every row on the page carries the same user.
                        map.put("userImg", result.optString("userImg"));
                        map.put("nickName", result.optString("nickName"));
                        map.put("msgToken", result.optString("msgToken"));
                        map.put("userid", result.optString("id"));
                        // Only the first picture of a post is kept. Posts without pictures get no
                        // imgPath or highImgPath key at all, which is how the delete logic and the
                        // views tell picture posts apart.
                        if (contentPictures != null && contentPictures.length() > 0) {
                            JSONObject jObject = (JSONObject) contentPictures.opt(0);
                            map.put("imgPath", jObject.optString("imgPath"));
                            map.put("highImgPath", jObject.optString("highImgPath"));
                        }
                        list.add(map);
                    }
                    // The list is the adapter's own instance, so setList here mainly triggers
                    // notifyDataSetChanged to redraw.
                    listAdapter.setList(list);
                }
            }
        }
    }

    /**
     * Base adapter holding the row maps. Its getView returns null, and initView only ever creates
     * the two subclasses, which redeclare list and override every data method so that all reads
     * and writes go to their own field.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private ArrayList<HashMap> list = new ArrayList<>();

        /**
         * Empties the list in place and redraws only when it had rows, so callers that hold the
         * same list instance see it emptied too.
         */
        public void clearData() {
            if (list != null && list.size() > 0) {
                list.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Keeps the given list instance instead of copying it, so later changes the caller makes
         * to that list show up after the next notify.
         */
        public void setList(ArrayList<HashMap> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public ArrayList<HashMap> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        /**
         * Returns null for a position past the end, which getView checks before binding.
         */
        @Override
        public HashMap getItem(int position) {
            HashMap map = null;
            if (list != null && list.size() > position) {
                map = list.get(position);
            }
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Adapter for another user's posts. Rows offer like, collect, comment and share; liking and
     * collecting update the row at once and then call the server.
     */
    private class ListAdapter extends MyBaseAdapter {
        /**
         * Shadows the base list; getList, setList, clearData, getCount and getItem below all use
         * this field.
         */
        private ArrayList<HashMap> list = new ArrayList<>();

        public class ViewHolder {
            public ImageView head_icon, collect_box, content_image;
            public TextView nickname, time, content, likes_num, reply_num;
            public LinearLayout like_click, share_click, reply_click, city_layout;
            public ImageView like_icon_image, comments_icon, discovery_share_icon;
            public ImageView like_icon;
            public TextView city_lab;
        }

        @Override
        public void clearData() {
            if (list != null && list.size() > 0) {
                list.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public void setList(ArrayList<HashMap> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public ArrayList<HashMap> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public HashMap getItem(int position) {
            HashMap map = null;
            if (list != null && list.size() > position) {
                map = list.get(position);
            }
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row with the view-holder pattern: views are looked up once per inflated row
         * and reused for recycled rows. When the fragment is detached, a new row returns the null
         * convertView.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ListAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new ListAdapter.ViewHolder();
                if (getActivity() == null) return convertView;
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery_concern, parent, false);
                holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content_image = (ImageView) convertView.findViewById(R.id.content_image);
                holder.collect_box = (ImageView) convertView.findViewById(R.id.collect_box);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.like_click = (LinearLayout) convertView.findViewById(R.id.like_click);
                holder.likes_num = (TextView) convertView.findViewById(R.id.likes_num);
                holder.share_click = (LinearLayout) convertView.findViewById(R.id.share_click);
                holder.reply_click = (LinearLayout) convertView.findViewById(R.id.reply_click);
                holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
                holder.like_icon_image = (ImageView) convertView.findViewById(R.id.like_icon_image);
                holder.like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
                holder.comments_icon = (ImageView) convertView.findViewById(R.id.comments_icon);
                holder.discovery_share_icon = (ImageView) convertView.findViewById(R.id.discovery_share_icon);
                holder.city_layout = (LinearLayout) convertView.findViewById(R.id.city_layout);
                holder.city_lab = (TextView) convertView.findViewById(R.id.city_lab);
                // The default images are set once per inflated row. Recycled rows keep whatever
                // was loaded into them before, except the post image, which is reset for a post
                // without a picture.
                try {
                    holder.content_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.site));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.like_icon_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.likes_clicked_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.comments_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.comments_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.discovery_share_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.discovery_share_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                convertView.setTag(holder);
            } else {
                holder = (ListAdapter.ViewHolder) convertView.getTag();
            }
            HashMap map = getItem(position);
            if (map != null) {
                // The city is shown unless it is missing, empty or contains the marker text.
                // INVISIBLE keeps the space the city takes, so rows keep the same layout.
                if (map.get("city") != null && !TextUtils.isEmpty(map.get("city").toString()) && !map.get("city").toString().contains("未知")) {
                    holder.city_layout.setVisibility(View.VISIBLE);
                    holder.city_lab.setText(map.get("city").toString());
                } else {
                    holder.city_layout.setVisibility(View.INVISIBLE);
                }
                // A picture post loads its high-resolution image and makes it open the image
                // viewer; a post without a picture gets the placeholder and no click.
                if (map.get("highImgPath") != null) {
                    final String imgPath = map.get("highImgPath").toString();
                    try {
                        glideRequest
                                .load(imgPath)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.site)
                                .error(R.drawable.site)
                                .into(holder.content_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sends the thumbnail's on-screen x, y, width and height with the image URL,
                    // and overridePendingTransition(0, 0) turns off the default window transition.
                    View.OnClickListener imageClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                                intent.putExtra("url", imgPath);
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                intent.putExtra("locationX", location[0]);
                                intent.putExtra("locationY", location[1]);
                                intent.putExtra("width", v.getWidth());
                                intent.putExtra("height", v.getHeight());
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    };
                    holder.content_image.setOnClickListener(imageClickListener);
                } else {
                    // Glide.clear cancels any load still pending for this recycled view, so an
                    // earlier post's picture cannot arrive after the placeholder is set.
                    Glide.clear(holder.content_image);
                    holder.content_image.setImageResource(R.drawable.site);
                    holder.content_image.setOnClickListener(null);
                    holder.content_image.setClickable(false);
                }
                if (map.get("userImg") != null) {
                    final String userImg = map.get("userImg").toString();
                    try {
                        // The avatar URL comes from the list's user fields and is drawn through
                        // GlideCircleTransform, with the default avatar while loading or on error.
                        glideRequest
                                .load(userImg)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.user_default)
                                .error(R.drawable.user_default)
                                .transform(new GlideCircleTransform(getActivity()))
                                .into(holder.head_icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (map.get("nickName") != null) {
                    String nickName = map.get("nickName").toString();
                    holder.nickname.setText(nickName);
                }
                if (map.get("createDate") != null) {
                    Date startTimeDate = TimeUtil.stringToDate(map.get("createDate").toString());
                    Date now = new Date();
                    // The branches read index 0 as days, 1 as hours and 2 as minutes. For example,
                    // 2 days gives the plural day text and 1 hour the singular hour text. 3
                    // minutes or fewer shows "just now", because minutes must exceed 3.
                    long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);
                    if (timeDiff[0] > 1) {
                        holder.time.setText(timeDiff[0] + res.getString(R.string.days_before));
                    } else if (1 == timeDiff[0]) {
                        holder.time.setText(timeDiff[0] + res.getString(R.string.day_before));
                    } else if (timeDiff[1] > 1) {
                        holder.time.setText(timeDiff[1] + res.getString(R.string.hours_before));
                    } else if (1 == timeDiff[1]) {
                        holder.time.setText(timeDiff[1] + res.getString(R.string.hour_before));
                    } else if (timeDiff[2] > 3) {
                        holder.time.setText(timeDiff[2] + res.getString(R.string.minutes_before));
                    } else {
                        holder.time.setText(res.getString(R.string.just_now));//刚刚
                    }
                }
                // Empty text and the literal "null" that optString gives for a JSON null both show
                // as blank.
                if (map.get("txt") != null && !TextUtils.isEmpty(map.get("txt").toString()) && !"null".equals(map.get("txt"))) {
                    String txt = map.get("txt").toString();
                    holder.content.setText(txt);
                } else {
                    holder.content.setText("");
                }
                if (map.get("ups") != null && !"null".equals(map.get("ups"))) {
                    String ups = map.get("ups").toString();
                    holder.likes_num.setText(ups);
                }
                // The Boolean is stored as the like icon's tag, which the like listener reads and
                // flips; without it the cast in the listener would fail.
                if (map.get("isPraise") != null && !"null".equals(map.get("isPraise"))) {
                    boolean isPraise = (boolean) map.get("isPraise");
                    if (isPraise) {
                        holder.like_icon.setTag(true);
                        holder.like_icon.setImageResource(R.drawable.like_pressed_icon);
                    } else {
                        holder.like_icon.setTag(false);
                        holder.like_icon.setImageResource(R.drawable.like_icon);
                    }
                }
                if (map.get("commentCounts") != null && !"null".equals(map.get("commentCounts"))) {
                    String commentCounts = map.get("commentCounts").toString();
                    holder.reply_num.setText(commentCounts);
                }
                if (map.get("isCollection") != null) {
                    // Boolean.parseBoolean is true only for "true", ignoring case, so a missing or
                    // "null" value counts as not collected. The flag is also stored as the tag
                    // that the click listener flips.
                    boolean isCollection = Boolean.parseBoolean(map.get("isCollection").toString());
                    if (isCollection) {
                        holder.collect_box.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.collected_icon));
                    } else {
                        holder.collect_box.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.uncollect_icon));
                    }
                    holder.collect_box.setTag(isCollection);
                }
                if (map.get("id") != null) {
                    final String id = map.get("id").toString();
                    // Flips the stored flag and the icon at once, then calls the add or remove
                    // request. On success, that request's onRefresh reloads page 1 and redraws
                    // this row from server data.
                    View.OnClickListener checkListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isCollection = (boolean) v.getTag();
                            if (!isCollection) {
                                isCollection = true;
                            } else {
                                isCollection = false;
                            }
                            v.setTag(isCollection);
                            ImageView img = (ImageView) v;
                            if (isCollection) {
                                addDiscoverCollection(id);
                                img.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.collected_icon));
                            } else {
                                removeDiscoverCollection(id);
                                img.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.uncollect_icon));
                            }
                        }
                    };
                    holder.collect_box.setOnClickListener(checkListener);
                }
                final ImageView like_icon = holder.like_icon;
                if (map.get("id") != null) {
                    final String id_ = map.get("id").toString();
                    // Updates the row first and then tells the server. The like area's child at
                    // index 1 must be the count TextView; a non-numeric count starts from 0. For
                    // example, a count of "7" on a liked post becomes "6" with the plain icon, and
                    // praiseDiscover runs with praise false.
                    View.OnClickListener likeListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout layout = (LinearLayout) v;
                            TextView likes_num = (TextView) layout.getChildAt(1);
                            int nums = 0;
                            if (StringUtil.isNumeric(likes_num.getText().toString())) {
                                nums = Integer.parseInt(likes_num.getText().toString());
                            }
                            ImageView like_icon_image = (ImageView) v.getTag();
                            boolean liked = (boolean) like_icon.getTag();
                            if (liked) {
                                if (getActivity() != null) {
                                    like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(),R.drawable.like_icon));
                                }
                                like_icon.setTag(false);
                                nums--;
                                praiseDiscover(id_, like_icon_image, false);
                            } else {
                                if (getActivity() != null) {
                                    like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(),R.drawable.like_pressed_icon));
                                }
                                like_icon.setTag(true);
                                nums++;
                                praiseDiscover(id_, like_icon_image, true);
                            }
                            likes_num.setText(String.valueOf(nums));
                        }
                    };
                    // The like area's tag carries the floating like image, which the listener
                    // passes to praiseDiscover to animate.
                    holder.like_click.setTag(holder.like_icon_image);
                    holder.like_click.setOnClickListener(likeListener);

                    // Opens the post detail screen with the "comment" extra set to true.
                    View.OnClickListener commentListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DiscoveryDynamicInfoActivity.class);
                            intent.putExtra("id", id_);
                            intent.putExtra("comment", true);
                            startActivity(intent);
                        }
                    };
                    holder.reply_click.setOnClickListener(commentListener);
                }
                // The share area's tag holds the row position, which the listener reads back to
                // find the row map in this adapter's list.
                holder.share_click.setTag(position);
                View.OnClickListener shareListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int positionTag = 0;
                        try {
                            positionTag = (int) view.getTag();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HashMap map = list.get(positionTag);
                        if (getActivity() != null) {
                            // Sets up the share sheet with the app name as title, the url resource
                            // as the title link, the post text and, when the post has a picture,
                            // its imgPath. For this adapter the whole window is passed as the view
                            // to share.
                            OnekeyShare oks = new OnekeyShare();
                            View windowView = getActivity().getWindow().getDecorView();
                            oks.disableSSOWhenAuthorize();
                            oks.setViewToShare(windowView);
                            oks.setTitle(res.getString(R.string.app_name));
                            oks.setTitleUrl(res.getString(R.string.url));
                            oks.setText(map.get("txt").toString());
                            if (map.get("imgPath") != null) {
                                oks.setImageUrl(map.get("imgPath").toString());
                            }
                            // 启动分享GUI
                            oks.show(getActivity());
                        }
                    }
                };
                holder.share_click.setOnClickListener(shareListener);
            }
            return convertView;
        }
    }


    /**
     * Adapter for the signed-in user's own posts. It matches ListAdapter except for a delete
     * button instead of the collect toggle, the smaller imgPath picture loaded without a
     * placeholder, and sharing the post's image view.
     */
    private class ListAdapter2 extends MyBaseAdapter {
        /**
         * Shadows the base list, as in ListAdapter; the overrides below read and write only this
         * field.
         */
        private ArrayList<HashMap> list = new ArrayList<>();

        public class ViewHolder {
            public ImageView head_icon, delete_btn, content_image;
            public TextView nickname, time, content, likes_num, reply_num;
            public LinearLayout like_click, share_click, reply_click, city_layout;
            public ImageView like_icon_image, comments_icon, discovery_share_icon;
            public ImageView like_icon;
            public TextView city_lab;
        }

        @Override
        public void clearData() {
            if (list != null && list.size() > 0) {
                list.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public void setList(ArrayList<HashMap> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public ArrayList<HashMap> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public HashMap getItem(int position) {
            HashMap map = null;
            if (list != null && list.size() > position) {
                map = list.get(position);
            }
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ListAdapter2.ViewHolder holder;
            if (convertView == null) {
                holder = new ListAdapter2.ViewHolder();
                if (getActivity() == null) return convertView;
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery_concern2, parent, false);
                holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content_image = (ImageView) convertView.findViewById(R.id.content_image);
                holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.like_click = (LinearLayout) convertView.findViewById(R.id.like_click);
                holder.likes_num = (TextView) convertView.findViewById(R.id.likes_num);
                holder.share_click = (LinearLayout) convertView.findViewById(R.id.share_click);
                holder.reply_click = (LinearLayout) convertView.findViewById(R.id.reply_click);
                holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
                holder.like_icon_image = (ImageView) convertView.findViewById(R.id.like_icon_image);
                holder.like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
                holder.comments_icon = (ImageView) convertView.findViewById(R.id.comments_icon);
                holder.discovery_share_icon = (ImageView) convertView.findViewById(R.id.discovery_share_icon);
                holder.city_layout = (LinearLayout) convertView.findViewById(R.id.city_layout);
                holder.city_lab = (TextView) convertView.findViewById(R.id.city_lab);
                try {
                    holder.content_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.site));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.like_icon_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.likes_clicked_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.comments_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.comments_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    holder.discovery_share_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.discovery_share_icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                convertView.setTag(holder);
            } else {
                holder = (ListAdapter2.ViewHolder) convertView.getTag();
            }
            HashMap map = getItem(position);
            if (map != null) {
                if (map.get("city") != null && !TextUtils.isEmpty(map.get("city").toString()) && !map.get("city").toString().contains("未知")) {
                    holder.city_layout.setVisibility(View.VISIBLE);
                    holder.city_lab.setText(map.get("city").toString());
                } else {
                    holder.city_layout.setVisibility(View.INVISIBLE);
                }
                // Picture posts are detected by imgPath here, which analysisData sets together
                // with highImgPath.
                if (map.get("imgPath") != null) {
                    final String imgPath = map.get("imgPath").toString();
                    try {
                        glideRequest
                                .load(imgPath)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.site)
                                .into(holder.content_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    View.OnClickListener imageClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                                intent.putExtra("url", imgPath);
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                intent.putExtra("locationX", location[0]);
                                intent.putExtra("locationY", location[1]);
                                intent.putExtra("width", v.getWidth());
                                intent.putExtra("height", v.getHeight());
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    };
                    holder.content_image.setOnClickListener(imageClickListener);
                } else {
                    // As in ListAdapter, the pending load is cancelled and the placeholder set, so
                    // a recycled row does not keep another post's picture.
                    Glide.clear(holder.content_image);
                    holder.content_image.setImageResource(R.drawable.site);
                    holder.content_image.setOnClickListener(null);
                    holder.content_image.setClickable(false);
                }
                if (map.get("userImg") != null) {
                    final String userImg = map.get("userImg").toString();
                    try {
                        glideRequest
                                .load(userImg)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.user_default)
                                .transform(new GlideCircleTransform(getActivity()))
                                .into(holder.head_icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (map.get("nickName") != null) {
                    String nickName = map.get("nickName").toString();
                    holder.nickname.setText(nickName);
                }
                if (map.get("createDate") != null) {
                    Date startTimeDate = TimeUtil.stringToDate(map.get("createDate").toString());
                    Date now = new Date();
                    long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);
                    if (timeDiff[0] > 1) {
                        holder.time.setText(timeDiff[0] + res.getString(R.string.days_before));
                    } else if (1 == timeDiff[0]) {
                        holder.time.setText(timeDiff[0] + res.getString(R.string.day_before));
                    } else if (timeDiff[1] > 1) {
                        holder.time.setText(timeDiff[1] + res.getString(R.string.hours_before));
                    } else if (1 == timeDiff[1]) {
                        holder.time.setText(timeDiff[1] + res.getString(R.string.hour_before));
                    } else if (timeDiff[2] > 3) {
                        holder.time.setText(timeDiff[2] + res.getString(R.string.minutes_before));
                    } else {
                        holder.time.setText(res.getString(R.string.just_now));//刚刚
                    }
                }
                if (map.get("txt") != null && !TextUtils.isEmpty(map.get("txt").toString()) && !"null".equals(map.get("txt").toString())) {
                    String txt = map.get("txt").toString();
                    holder.content.setText(txt);
                } else {
                    holder.content.setText("");
                }
                if (map.get("ups") != null && !"null".equals(map.get("ups"))) {
                    String ups = map.get("ups").toString();
                    holder.likes_num.setText(ups);
                }
                if (map.get("isPraise") != null && !"null".equals(map.get("isPraise"))) {
                    boolean isPraise = (boolean) map.get("isPraise");
                    if (isPraise) {
                        holder.like_icon.setTag(true);
                        holder.like_icon.setImageResource(R.drawable.like_pressed_icon);
                    } else {
                        holder.like_icon.setTag(false);
                        holder.like_icon.setImageResource(R.drawable.like_icon);
                    }
                }
                if (map.get("commentCounts") != null && !"null".equals(map.get("commentCounts"))) {
                    String commentCounts = map.get("commentCounts").toString();
                    holder.reply_num.setText(commentCounts);
                }
                // The delete listener keeps the position from this bind. A successful delete calls
                // setList, which redraws and rebinds every row, so the kept positions match the
                // list again.
                if (map.get("id") != null) {
                    final String id = map.get("id").toString();
                    final int position_ = position;
                    View.OnClickListener checkListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteThis(id, position_);
                        }
                    };
                    holder.delete_btn.setOnClickListener(checkListener);
                }
                final ImageView like_icon = holder.like_icon;
                if (map.get("id") != null) {
                    final String id_ = map.get("id").toString();
                    // Same optimistic like toggle as in ListAdapter: the icon, tag and count
                    // change at once, then praiseDiscover runs with the floating image taken from
                    // the like area's tag.
                    View.OnClickListener likeListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout layout = (LinearLayout) v;
                            TextView likes_num = (TextView) layout.getChildAt(1);
                            int nums = 0;
                            if (StringUtil.isNumeric(likes_num.getText().toString())) {
                                nums = Integer.parseInt(likes_num.getText().toString());
                            }
                            ImageView like_icon_image = (ImageView) v.getTag();
                            boolean liked = (boolean) like_icon.getTag();
                            if (liked) {
                                if (getActivity() != null) {
                                    like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(),R.drawable.like_icon));
                                }
                                like_icon.setTag(false);
                                nums--;
                                praiseDiscover(id_, like_icon_image, false);
                            } else {
                                if (getActivity() != null) {
                                    like_icon.setImageBitmap(BitmapUtil.readBitMap(getActivity(),R.drawable.like_pressed_icon));
                                }
                                like_icon.setTag(true);
                                nums++;
                                praiseDiscover(id_, like_icon_image, true);
                            }
                            likes_num.setText(String.valueOf(nums));
                        }
                    };
                    holder.like_click.setTag(holder.like_icon_image);
                    holder.like_click.setOnClickListener(likeListener);

                    View.OnClickListener commentListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DiscoveryDynamicInfoActivity.class);
                            intent.putExtra("id", id_);
                            intent.putExtra("comment", true);
                            startActivity(intent);
                        }
                    };
                    holder.reply_click.setOnClickListener(commentListener);
                }
                holder.share_click.setTag(position);
                // The row's picture view is kept so the share listener passes only that image as
                // the view to share, not the whole window.
                final ImageView content_image_ = holder.content_image;
                View.OnClickListener shareListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int positionTag = 0;
                        try {
                            positionTag = (int) view.getTag();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The row map comes from this adapter's list at the tagged position; the
                        // post text and any imgPath feed the share sheet as in ListAdapter.
                        HashMap map = list.get(positionTag);
                        if (getActivity() != null) {
                            OnekeyShare oks = new OnekeyShare();
                            oks.disableSSOWhenAuthorize();
                            oks.setViewToShare(content_image_);
                            oks.setTitle(res.getString(R.string.app_name));
                            oks.setTitleUrl(res.getString(R.string.url));
                            oks.setText(map.get("txt").toString());
                            if (map.get("imgPath") != null) {
                                oks.setImageUrl(map.get("imgPath").toString());
                            }
                            // 启动分享GUI
                            oks.show(getActivity());
                        }
                    }
                };
                holder.share_click.setOnClickListener(shareListener);
            }
            return convertView;
        }
    }

    /**
     * Load-more raises the page number before the fetch. A network failure of that fetch lowers
     * it again.
     */
    @Override
    public void onLoad() {
        // page has no upper limit here; once the server returns an empty array for a later page,
        // analysisData adds nothing and the rows stay as they are.
        page++;
        if (fromMine) {
            my(false);
        } else {
            listOtherUserInfo(false);
        }
    }

    /**
     * Restarts at page 1 with the spinner, replacing all rows. It also runs after a successful
     * collect or uncollect so that the rows match the server.
     */
    @Override
    public void onRefresh() {
        page = 1;
        if (fromMine) {
            my(true);
        } else {
            listOtherUserInfo(true);
        }
    }

    /**
     * Draws the cached page 1 for the current method key and reports whether that worked. When no
     * row matches, get(0) throws and the result is false; text that does not parse as JSON also
     * gives false. A saved result without "listArticle" still counts as a hit and shows the
     * no-news text. method and page must be set before this call, as initView does.
     */
    public boolean analysisFromDB() {
        boolean hasData = true;
        try {
            Jsonresutlstring jsonresutlstring = Jsonresutlstring.find(Jsonresutlstring.class, "methodname=?", method).get(0);
            JSONObject jsonObject = new JSONObject(jsonresutlstring.getJsonobject());
            if (jsonObject != null) {
                analysisData(jsonObject);
            } else {
                hasData = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasData = false;
        }
        return hasData;
    }
}
