/*
 * Application subclass that holds process-wide state. Static fields keep the application context,
 * the main thread, its id, its looper and a main-thread Handler. Instance fields keep server
 * addresses, location values, login data and a token that other code reads and writes through
 * getters and setters. onCreate fills the static fields before calling super, then initialises the
 * Baidu map SDK and the image loader with its default configuration. Code using the static getters
 * must therefore run after onCreate. Each static value has two getter spellings that return the
 * same field.
 */
package com.quarador.bjjt;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.mapapi.SDKInitializer;
import com.quarador.LEAP.Base.Encrypt.EncryptService;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	/**
	 * Static so code without a Context can reach these; onCreate assigns them, and the static
	 * setters can overwrite them later.
	 */
	private static Context mContext;
	private static Thread mMainThread;
	/**
	 * Holds android.os.Process.myTid(), the kernel thread id, which is a different number from
	 * Thread.getId() of mMainThread.
	 */
	private static long mMainTreadId;
	private static Looper mMainLooper;
	/**
	 * Created with the no-argument Handler constructor inside onCreate, so it is bound to the main
	 * thread's looper.
	 */
	private static Handler mHandler;
	/**
	 * Location address object from the location SDK, stored exactly as given to the setter.
	 */
	private Address Addressbean;

	private String serverUrl;
	private String updateUrl;
	private String areaid;
	private String longitude;
	private String latitude;
	private String address;
	private  EntityBean loginInfo;
	
	private String kckpName;
	public String getDefaultCityCode() {
		return defaultCityCode;
	}

	public void setDefaultCityCode(String defaultCityCode) {
		this.defaultCityCode = defaultCityCode;
	}

	private String defaultCityCode;
	private String kckpPass;

	public String getKckpName() {
		return kckpName;
	}

	public void setKckpName(String kckpName) {
		this.kckpName = kckpName;
	}

	public String getKckpPass() {
		return kckpPass;
	}

	public void setKckpPass(String kckpPass) {
		this.kckpPass = kckpPass;
	}

	public EntityBean getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(EntityBean loginInfo) {
		this.loginInfo = loginInfo;
	}

	public String getBaseServerUrl() {
		return baseServerUrl;
	}

	public void setBaseServerUrl(String baseServerUrl) {
		this.baseServerUrl = baseServerUrl;
	}

	private String baseServerUrl;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private  String token;

	public String getWxServerUrl() {
		return wxServerUrl;
	}

	public void setWxServerUrl(String wxServerUrl) {
		this.wxServerUrl = wxServerUrl;
	}

	private String wxServerUrl;

	public static Context getmContext() {
		return mContext;
	}

	public static Thread getmMainThread() {
		return mMainThread;
	}

	public static long getmMainTreadId() {
		return mMainTreadId;
	}

	public static Looper getmMainLooper() {
		return mMainLooper;
	}

	public static Handler getmHandler() {
		return mHandler;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}

	public static void setmContext(Context mContext) {
		BaseApplication.mContext = mContext;
	}

	public static void setmMainThread(Thread mMainThread) {
		BaseApplication.mMainThread = mMainThread;
	}

	public static void setmMainTreadId(long mMainTreadId) {
		BaseApplication.mMainTreadId = mMainTreadId;
	}

	public static void setmMainLooper(Looper mMainLooper) {
		BaseApplication.mMainLooper = mMainLooper;
	}

	public static void setmHandler(Handler mHandler) {
		BaseApplication.mHandler = mHandler;
	}


	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Address getAddressbean() {
		return Addressbean;
	}

	public void setAddressbean(Address addressbean) {
		Addressbean = addressbean;
	}

	/**
	 * Returns the same field as getmHandler.
	 */
	public static Handler getHandler() {
		return mHandler;
	}

	public static Context getContext() {
		return mContext;
	}

	public static Thread getMainThread() {
		return mMainThread;
	}

	public static long getMainTreadId() {
		return mMainTreadId;
	}

	public static Looper getMainThreadLooper() {
		return mMainLooper;
	}

	/**
	 * Builds a new bean on each call with keys username and password; both values are null if read
	 * before onCreate has run.
	 */
	public EntityBean getKckpRequestBean()
	{
		EntityBean bean = new EntityBean();
		bean.set("username", kckpName);
		bean.set("password", kckpPass);
		return bean;
	}

	@Override
	public void onCreate() {
		Log.e("============================>","onCreate()");

		PrefUtils.getString(getApplicationContext(),"loginInfo",null);
		// The name is stored as written, while the password is stored only as the result of
		// EncryptService's MD5Encrypt, and getKckpRequestBean places that hashed value in the bean
		// unchanged.
		kckpName = "KCKP_USERNAME";

		kckpPass = EncryptService.getInstance().MD5Encrypt("KCKP_PASSWORD");

		// The static fields are filled before super.onCreate and before the SDK initialisers
		// below, so they are already set when those run.
		mContext = getApplicationContext();
		mMainThread = Thread.currentThread();
		mMainTreadId = android.os.Process.myTid();
		mMainLooper = getMainLooper();
		mHandler = new Handler();

		super.onCreate();

		// 在使用 SDK 各组间之前初始化 context 信息
        SDKInitializer.initialize(this);
		
		// The image loader must be initialised before any image is loaded through it, so this runs
		// at process start with the library's default settings.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}




}
