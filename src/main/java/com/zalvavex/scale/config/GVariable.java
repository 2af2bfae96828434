/*
 * Keeps app-wide mutable state in public static fields: open activities, registered members and
 * user summaries, page and measurement positions, the bound device address and connection flag,
 * the latest weight and the kg-to-lb factor. Values last for the life of the process and are read
 * and written without locking.
 */
package com.zalvavex.scale.config;

import android.app.Activity;

import com.zalvavex.scale.bean.HomeDate;
import com.zalvavex.scale.bean.MemberInfo;

import java.util.ArrayList;

public class GVariable {
	/**
	 * 收集已创建的Activity 可用来finish()
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	
	/**
	 * 设备上登記的用戶列表
	 */
	public static ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();

	/**
	 * Holds one HomeDate per user and starts empty in each new process.
	 */
	public static ArrayList<HomeDate> userList = new ArrayList<HomeDate>();
	
	/**
	 * 首个用户编辑信息被模拟点击状态 true表示已执行
	 */
	public static boolean isShowedNoticeToEdit = false;
	
	/**
	 * MainActivity的当前ViewPager页面索引
	 */
	public static int curPageIndex = 0;
	
	/**
	 * 设备绑定的 MAC地址
	 */
	public static String deviceAddress = null;
	
	/**
	 * 设备是否已连接
	 */
	public static boolean bleConnected = false;
	/**
	 * 当前测量者的位置
	 */
	public static int currentFBPosition = 0;
	/**
	 * 设备当前测量的数据
	 */
	public static float currentWeight = 0;
	/**
	 * 单位换算kg TO lb
	 */
	public static float kgTOLB = 2.2F;
	
	/**
	 * 成功绑定过设备
	 */
	public static boolean try_to_connect_last_device = false;
}
