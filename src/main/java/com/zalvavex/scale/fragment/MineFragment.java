/*
 * Shows the signed-in account's avatar and nickname plus a list of the other family members, both
 * read from the shared GVariable.memberList, where index 0 is the account itself and later entries
 * are extra members. onCreateView binds the views, builds the adapter, fills both sections from
 * the shared list, and opens the login screen when no "key_token" is stored. Every child screen is
 * started with request code 100, and when one returns, onActivityResult calls queryUserInfo.
 * queryUserInfo fetches the user array from the server, rebuilds GVariable.memberList and
 * refreshes both sections. A reply whose error text contains "500" clears the token and the list
 * and sends the user back to login.
 */
package com.zalvavex.scale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.AddFamilyMemberActivity;
import com.zalvavex.scale.activity.SettingActivityNew;
import com.zalvavex.scale.activity.ThirdLoginActivity;
import com.zalvavex.scale.adapter.MemberListAdapter;
import com.zalvavex.scale.bean.MemberInfo;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.HttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.HLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	protected static final String TAG = "MineFragment";
	private ImageView account_photo;
	private TextView account_nick;
	private ListView member_listview;
	private MemberListAdapter mMemberListAdapter;
	/**
	 * Backing list of the adapter built in initUI; it is only cleared and refilled in place, never
	 * reassigned, so the adapter keeps seeing the same object.
	 */
	private ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
	private RelativeLayout layout_account_info;
	private LinearLayout layout_member_list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment, container, false);
		account_photo = (ImageView) view.findViewById(R.id.account_photo);
		account_nick = (TextView) view.findViewById(R.id.account_nick);
		
		member_listview = (ListView) view.findViewById(R.id.member_listview);
		ImageView button_setting = (ImageView) view.findViewById(R.id.button_setting);
		button_setting.setOnClickListener(this);
		layout_account_info = (RelativeLayout) view.findViewById(R.id.layout_account_info);
		layout_account_info.setOnClickListener(this);
		layout_member_list = (LinearLayout) view.findViewById(R.id.layout_member_list);
		// initUI has to run before updateMemberList, because updateMemberList calls
		// notifyDataSetChanged on the adapter that initUI creates; in the other order that adapter
		// is still null.
		initUI();
		updateAccountLayout();
		updateMemberList();
		// An empty stored token means no account is logged in, so the login screen opens right
		// away; it uses request code 100 so that coming back from it triggers queryUserInfo.
		String msgToken = PreferenceUtil.getString(getActivity(), "key_token", "");
		if(TextUtils.isEmpty(msgToken)) {
			Intent intent = new Intent(getActivity(), ThirdLoginActivity.class);
			intent.putExtra("isResult", true);
			startActivityForResult(intent, 100);
		}
		return view;
	}
	
	private void initUI() {
		mMemberListAdapter = new MemberListAdapter(getActivity(), mMemberList);
		member_listview.setAdapter(mMemberListAdapter);
		member_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//调用添加成员页面
				Intent intent = new Intent(getActivity(), AddFamilyMemberActivity.class);
				// position indexes mMemberList, which leaves out the account entry, so position 0
				// here is GVariable.memberList index 1; the cast selects the Parcelable overload
				// of putExtra.
				intent.putExtra("memberInfo", (Parcelable) mMemberList.get(position));
				intent.putExtra("isAddMember", false);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	/**
	 * Uses only entry 0 of the shared list; when the list is empty the photo and nickname views
	 * keep whatever they showed before.
	 */
	public void updateAccountLayout(){
		MemberInfo info = null;
		if (GVariable.memberList.size() > 0) {
			info = GVariable.memberList.get(0);
		}
		if (info != null) {
			String url = info.getAvatar();
			// The drawable passed to HkApplication.options is the image used for this avatar
			// request, and the nickname comes from the same entry.
			ImageLoader.getInstance().displayImage(url, account_photo, HkApplication.options(R.drawable.user_defult_photo));
			account_nick.setText(info.getNick());
		}
	}
	
	/**
	 * Rebuilds the member section from the shared list without its first entry. Example: shared
	 * list [owner, A, B] gives [A, B] and the section is shown; [owner] or an empty list gives no
	 * entries and the section is hidden.
	 */
	public void updateMemberList() {
		mMemberList.clear();
		//将除了用户本人的其他用户添加到末尾
		if (GVariable.memberList.size() > 1) {
			for (int i = 0; i < GVariable.memberList.size(); i++) {
				//将user过滤
				if(i == 0) {
					continue;
				}
				MemberInfo info = GVariable.memberList.get(i);
				mMemberList.add(info);
			}
		}
		// An empty list hides the whole member block instead of showing an empty list view.
		if(mMemberList.size() == 0) {//如果用户没有添加次用户界面的家庭成员信息就不显示，小化
			layout_member_list.setVisibility(View.GONE);
		} else {
			layout_member_list.setVisibility(View.VISIBLE);
		}
		mMemberListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not checked, so the server query runs even when the child screen
		// was cancelled.
		if(requestCode == 100) {//更新家庭成员界面
			queryUserInfo();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The token is read again on every click, so a login finished in another screen takes
		// effect without recreating the fragment.
		String msgToken = PreferenceUtil.getString(getActivity(), "key_token", "");
		switch (v.getId()) {
		case R.id.layout_account_info:
			//点击用户的头像
			if (TextUtils.isEmpty(msgToken)) {
				Intent intent = new Intent(getActivity(), ThirdLoginActivity.class);
				intent.putExtra("isResult", true);
				startActivityForResult(intent, 100);
				// Leaves the switch after starting login, so the detail screen is not opened while
				// logged out.
				break;
			}
			MemberInfo info = null;
			if (GVariable.memberList.size() > 0) {
				info = GVariable.memberList.get(0);
			}
			//进入详情页面
			Intent intent = new Intent(getActivity(), AddFamilyMemberActivity.class);
			intent.putExtra("isAddMember", false);
			intent.putExtra("isAdmin", true);
			// With an empty shared list the detail screen still opens as admin, just without a
			// memberInfo extra.
			if (info != null) {
				intent.putExtra("memberInfo", info);
			}
			startActivityForResult(intent, 100);
			break;
		case R.id.button_setting:
			//点击设置调用设置界面
			Intent intent0 = new Intent(getActivity(), SettingActivityNew.class);
			// "isResult" is only added for the settings screen when no token is stored.
			if (TextUtils.isEmpty(msgToken)) {
				intent0.putExtra("isResult", true);
			}
			startActivityForResult(intent0, 100);
			break;

		default:
			break;
		}
	}
	
	//查询网络数据更新用户信息
		private void queryUserInfo() {
			// Without a stored token no request is sent and the shared list stays as it is.
			String msgToken = PreferenceUtil.getString(getActivity(),
					"key_token", "");
			if (TextUtils.isEmpty(msgToken)) {
				return;
			}
			RequestParams params = new RequestParams();
			String requestId = HkApplication.application.getAppId();
			params.put("requestId", requestId);
			params.put("method", "index");
			params.put("msgToken", msgToken);
			HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
				@Override
				public void setRequestURI(URI requestURI) {
					HLog.i(TAG, "queryUserInfo/setRequestURI",
							requestURI.toString());
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The shared list is only replaced once the reply carries the user array.
					HLog.i(TAG, "queryUserInfo/onSuccess",
							response.toString());
					JSONObject result = response.optJSONObject("result");
					String error = response.optString("error");
					// org.json's optString returns an empty string for a missing key, so only an
					// error text containing "500" anywhere, such as "500" or "error 500", takes
					// this branch.
					if (error != null && error.contains("500")) {
						// The shared list is cleared before the attachment check, so the members
						// are dropped even if the fragment has already left its activity.
						GVariable.memberList.clear();
						// The reply can arrive after the fragment is detached, and getActivity is
						// then null, so the token reset and navigation are skipped.
						if (getActivity() == null) {
							return;
						}
						PreferenceUtil.setString(getActivity(),
								"key_token", "");
						Intent intent = new Intent(getActivity(),
								ThirdLoginActivity.class);
						startActivity(intent);
						getActivity().finish();
						return;
					}
					if (result == null) {
						return;
					}
					JSONArray userListJsonArr = result.optJSONArray("appUserInfoResults");
					if (userListJsonArr == null) {
						return;
					}
					// The shared list is cleared only here, after the array is known to exist, and
					// each element then becomes one MemberInfo in reply order, so element 0
					// becomes the account entry.
					GVariable.memberList.clear();
					for (int i = 0; i < userListJsonArr.length(); i++) {
						JSONObject userJSONObject = userListJsonArr.optJSONObject(i);
						MemberInfo info = new MemberInfo();
						// A member's id is taken from that element's "msgToken" field; all fields
						// are kept as strings.
						info.setId(userJSONObject.optString("msgToken"));
						info.setNick(userJSONObject.optString("nickName"));
						info.setAge(userJSONObject.optString("age"));
						info.setAvatar(userJSONObject.optString("userImg"));
						info.setHeight(userJSONObject.optString("height"));
						info.setWeight(userJSONObject.optString("weight"));
						info.setLastWeight(userJSONObject.optString("lastWeight"));
						info.setSex(userJSONObject.optString("gender"));
						info.setWaistline(userJSONObject.optString("waistline"));
						info.setHipline(userJSONObject.optString("hipline"));
						info.setTarget(userJSONObject.optString("targetWeight"));
						GVariable.memberList.add(info);
					}
					// Both sections are redrawn from the new list: the account header from entry
					// 0, then the member list from the rest.
					updateAccountLayout();
					updateMemberList();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Failures only show a toast and leave the shared list unchanged; the toast is
					// skipped when the fragment is detached.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "获取信息失败，请检查网络是否可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
}
