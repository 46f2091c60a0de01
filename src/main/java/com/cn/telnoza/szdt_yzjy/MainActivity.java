/*
 * Hosts the app's tabbed main screen, and on launch runs start-up tasks: push registration, a
 * one-time device report, copying the header.png asset to disk, and storing image sizes derived
 * from the screen width. onCreate then starts three async POSTs: an update check, a
 * course-schedule status query and a blacklist check. Their callbacks fill courseBean and
 * versionBean, or open other screens. Tab changes replace the fragment in fl_main, and the first
 * tab comes from a one-shot "rb_nav" preference and then the "ctflag" intent extra. Update
 * downloads are installed only when the APK's signatures match the running package's.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.CourseBean;
import com.cn.telnoza.szdt_v2.bean.VersionBean;
import com.cn.telnoza.szdt_v2.fragment.ChildFragment;
import com.cn.telnoza.szdt_v2.fragment.CourseFragmentNoOpen;
import com.cn.telnoza.szdt_v2.fragment.DiscoverFragmentTo;
import com.cn.telnoza.szdt_v2.fragment.HomeFragment;
import com.cn.telnoza.szdt_v2.fragment.NewCourseFragment;
import com.cn.telnoza.szdt_v2.fragment.UserCenterFragment;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.util.SimCardInfoUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import com.google.gson.JsonSyntaxException;

public class MainActivity extends FragmentActivity {
	private RadioGroup rg_main;
	/**
	 * Fragment last placed in fl_main; each tab change replaces it with a new instance.
	 */
	private Fragment fragment;
	private FragmentManager supportFragmentManager;
	/**
	 * Set by processData and read again when the update dialog's button is clicked.
	 */
	private VersionBean versionBean;
	/**
	 * Read at start and again in onResume, so a login finished elsewhere shows on the child tab.
	 */
	private String userId;
	private String courseListTitle;
	/**
	 * Filled asynchronously by checkISOpen; stays null until that reply arrives or if it fails.
	 */
	private CourseBean courseBean;
	private String ctflag;
	private String stuId;
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);

		// Defaults to "0" when never saved, which makes this launch send the device info.
		String isDeviceInfoSaved = SharedPreferencesUtil.getStringData(getApplicationContext(), "isDeviceInfoSaved", "0");//防止重复发送设备信息
		boolean connectionState = JPushInterface.getConnectionState(getApplicationContext());
		// Debug logging for the push library is turned on only when it reports no connection.
		if (!connectionState) {
			JPushInterface.setDebugMode(true);
		}
		JPushInterface.init(getApplicationContext());

		String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(), "registrationID", null);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);

		// The registration ID is fetched and cached only when no stored value exists yet.
		if (TextUtils.isEmpty(registrationID)) {
			registrationID = JPushInterface.getRegistrationID(getApplicationContext());
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "registrationID", registrationID);
		}
		LogUtils.e("registrationID:" + registrationID);
		if (isDeviceInfoSaved.equals("0")) {
			sendDeviceInfo();
		}

		// The asset is copied to this path on every launch; an existing copy is deleted first.
		File file = new File(CommenUtil.headerImgPath(),"header.png");

		if(!file.exists()){
			//首先应用程序上下文环境，获取应用程序管理器
			AssetManager am = MainActivity.this.getApplication().getAssets();

			try {
				//第二步，用过AssetManager对象获取应用程序指定资源的输入流对象
				InputStream is = am.open("header.png");
				//第三步，将要存储的地址作为输出流对象
				FileOutputStream fos = new FileOutputStream(file);
				//第四步，利用输入输出流进行文件的读取
				//首先设定开辟空间，分配数组大小
				byte[] buffer = new byte[1024];
				//记录每次读取的字节长度
				int len = 0, count = 0;
				//开始读取输入流中的文件信息
				while ((len = is.read(buffer)) != -1) {
					// count is incremented per chunk but never read afterwards.
					count++;
					//把读取到的信息写到输出流中
					fos.write(buffer, 0, len);
				}
				//读取完毕后关闭输入输出流
				is.close();
				// Streams are closed only on the success path; an exception before here skips both
				// closes.
				fos.close();
			} catch (Exception e) {
				LogUtils.i("ERROR:");
				e.printStackTrace();
			}
		}else {
			// Deleting first means the copy below always writes a fresh file rather than keeping
			// an old one.
			file.delete();
			//首先应用程序上下文环境，获取应用程序管理器
			AssetManager am = MainActivity.this.getApplication().getAssets();

			try {
				//第二步，用过AssetManager对象获取应用程序指定资源的输入流对象
				InputStream is = am.open("header.png");
				//第三步，将要存储的地址作为输出流对象
				FileOutputStream fos = new FileOutputStream(file);
				//第四步，利用输入输出流进行文件的读取
				//首先设定开辟空间，分配数组大小
				byte[] buffer = new byte[1024];
				//记录每次读取的字节长度
				int len = 0, count = 0;
				//开始读取输入流中的文件信息
				while ((len = is.read(buffer)) != -1) {
					count++;
					//把读取到的信息写到输出流中

					fos.write(buffer, 0, len);
				}
				//读取完毕后关闭输入输出流
				is.close();
				// Same copy loop as the first branch, run after the old file was removed.
				fos.close();
			} catch (Exception e) {
				LogUtils.i("ERROR:");
				e.printStackTrace();
			}
		}

		supportFragmentManager = getSupportFragmentManager();

		//屏幕宽度
		WindowManager wm = getWindowManager();
		// Width in pixels of the default display, used to size tiles saved for other screens.
		int sWidth = wm.getDefaultDisplay().getWidth();
		// Widths above 1080 match no branch and keep margin 0.
		int margin = 0;
		if (sWidth <= 480){
			margin = 20;
		}else if (sWidth < 720){
			margin = 25;
		}else if (sWidth <= 1080){
			margin = 30;
		}
		// Example: width 720 gives margin 30, so imgWidth = 240 - 30 = 210 and imgHeight = 144 -
		// 30 = 114; width 480 gives 140 and 76.
		int imgWidth = ((sWidth / 3) - margin);
		int imgHeight = ((sWidth / 5) - margin);
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "imgWidth", String.valueOf(imgWidth));
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "imgHeight", String.valueOf(imgHeight));

		LogUtils.i(JPushInterface.getRegistrationID(getApplicationContext()) + "getRegistrationID-----------------");
		// These three requests are asynchronous, so their replies may come after the first tab is
		// shown.
		checkUpdate();
		checkISOpen();
		checkBlackList();

		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a button here (including rg_main.check calls below) runs this switch
				// and replaces the shown fragment.
				switch (checkedId) {
					case R.id.rb_home:
						SharedPreferencesUtil.saveStringData(MainActivity.this.getApplicationContext(), "couresejump", "1");//1：主页，2：发现，3：孩子，5：个人中心
						fragment = new HomeFragment();
						supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment).commit();
						break;

					case R.id.rb_discover:
						SharedPreferencesUtil.saveStringData(MainActivity.this.getApplicationContext(), "couresejump", "2");
						fragment = new DiscoverFragmentTo();
						supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment).commit();
						break;

					case R.id.rb_child:
						SharedPreferencesUtil.saveStringData(MainActivity.this.getApplicationContext(), "couresejump", "3");

						LogUtils.i("rb_child");
						// The child tab needs a logged-in user; otherwise LoginActivity opens with
						// "child" so it knows where the user came from.
						if (!TextUtils.isEmpty(userId)) {//已登录
							fragment = new ChildFragment();
							supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment).commit();
						} else {//未登录
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "child");
							startActivity(intent);
						}
						break;

					case R.id.rb_course:
						// A null courseBean means the status reply has not arrived or failed, and
						// the normal course screen is shown.
						if (null != courseBean) {
							// errorCode "1002" selects the "not open" course screen.
							if (courseBean.errorCode.equals(String.valueOf(1002))) {
								fragment = new CourseFragmentNoOpen();
							} else {
								fragment = new NewCourseFragment(rg_main);
							}
						} else {
							// The course tab leaves "couresejump" unchanged, unlike the other
							// tabs.
							fragment = new NewCourseFragment(rg_main);
						}

						supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment).commit();
						break;

					case R.id.rb_usercenter:
						SharedPreferencesUtil.saveStringData(MainActivity.this.getApplicationContext(), "couresejump", "5");
						fragment = new UserCenterFragment();
						supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment).commit();
						break;

					default:
						break;

				}
			}
		});

		// The stored value is parsed as an int; the default "0" selects home, and values outside 0
		// to 4 check nothing.
		switch (Integer.valueOf(SharedPreferencesUtil.getStringData(getApplicationContext(), "rb_nav", "0"))) {
			case 0:
				rg_main.check(R.id.rb_home);
				break;
			case 1:
				rg_main.check(R.id.rb_child);
				break;
			case 2:
				rg_main.check(R.id.rb_discover);
				break;
			case 3:
				rg_main.check(R.id.rb_course);
				break;
			case 4:
				rg_main.check(R.id.rb_usercenter);

				break;
			default:
				break;
		}
		// Removed after use so the saved tab applies to one launch only.
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "rb_nav");

		ctflag = getIntent().getStringExtra("ctflag");

		// ctflag from the intent is applied after rb_nav, so it wins when both are present.
		if (null != ctflag) {
			//1：孩子，2：发现，4：课程表界面，5：设置界面
			if (ctflag.equals("1")) {
				rg_main.check(R.id.rb_child);
			} else if (ctflag.equals("5")) {
				rg_main.check(R.id.rb_usercenter);
			} else if (ctflag.equals("2")) {
				rg_main.check(R.id.rb_discover);
			} else if (ctflag.equals("4")) {
				rg_main.check(R.id.rb_course);
			}

		} else if (rg_main.getCheckedRadioButtonId() == -1) {
			rg_main.check(R.id.rb_home);
		}
	}

	//检查课程表是否开启
	private void checkISOpen() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Requests the first page of the school's online list; the reply only sets courseBean.
		params.addBodyParameter("currNo", String.valueOf(1));
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("title", courseListTitle);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school.example/interface/aOnline/queryOnlineList.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				courseBean = GsonUtil.jsonToBean(result, CourseBean.class);
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * Runs only when a user is stored and userType is "23"; it sends userId, userType and stuId.
	 */
	public void checkBlackList() {
		LogUtils.e(userId + userType);
		if (userId != null && userType.equals("23")) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("stuId", stuId);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school.example/interface/auser/isBlacklistV2.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e(responseInfo.result);
					CommenBean commenBean;
					try {
						commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
					} catch (JsonSyntaxException e) {
						// An error page instead of JSON is left alone, as an empty reply is.
						commenBean = null;
					}
					if (commenBean == null) {
						return;
					}
					// msg "0" sends the user to log in again and closes this activity.
					if ("0".equals(commenBean.msg)) {
						Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						MainActivity.this.startActivity(intent);
						finish();
					} else if ("-1".equals(commenBean.msg)) {
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", null);

						Intent intent = new Intent(getApplicationContext(), BindSchoolActivity.class);
						MainActivity.this.startActivity(intent);


					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					LogUtils.e("error:" + s);
				}
			});

		}
	}

	/**
	 * Reports the device name, the SIM phone number and the school ID as an install record.
	 */
	public void sendDeviceInfo() {
		SimCardInfoUtil simCardInfoUtil = new SimCardInfoUtil(getApplicationContext());
		String phoneNumber = simCardInfoUtil.getNativePhoneNumber();
		LogUtils.i("phoneNumber:" + phoneNumber);

		String deviceName = Build.DEVICE;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");
		params.addBodyParameter("deviceName", deviceName);
		params.addBodyParameter("address", "");
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("deviceTel", phoneNumber);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school.example/interface/iappstatistics/saveInstallInfo.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				System.out.println("设备信息发送成功");
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
		// Saved right after the request is queued, not in a callback, so later launches skip this
		// whatever the reply.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDeviceInfoSaved", "1");

	}

	/**
	 * Posts the current versionName with a new random UUID on each call; the reply goes to
	 * processData.
	 */
	public void checkUpdate() {
		String version = getSysVersion();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("version", version);
		params.addBodyParameter("uuid", UUID.randomUUID().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school.example/interface/auser/checkUpdate.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------------------" + responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * Offers an update only when the reply parses and msg is the string "true".
	 */
	public void processData(String result) {
		LogUtils.i("result:" + result);
		try {
			versionBean = GsonUtil.jsonToBean(result, VersionBean.class);
		} catch (JsonSyntaxException e) {
			// An error page instead of JSON offers no update.
			versionBean = null;
		}

		if (versionBean != null && "true".equals(versionBean.msg)) {
			String isDownLoading = SharedPreferencesUtil.getStringData(getApplicationContext(), "isDownLoading", "0");
			String tempApkPath = SharedPreferencesUtil.getStringData(getApplicationContext(), "tempApkPath", null);
			// Any APK left from an earlier download is deleted each time an update is offered.
			if (tempApkPath != null) {
				File file = new File(tempApkPath);
				if (file.exists()) {
					file.delete();
				}
			}
			// isDownLoading "1" means a download started from this dialog has not yet finished or
			// failed, so only a toast is shown.
			if (!isDownLoading.equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				// Not cancelable, so the dialog closes only through one of its two buttons.
				builder.setCancelable(false);
				builder.setTitle("更新提示");
				builder.setMessage(versionBean.versionDes);
				builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before the download starts so launches during it show the
						// "downloading" toast instead of a second dialog.
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownLoading", "1");
						Toast.makeText(getApplicationContext(), "正在下载，稍后会自动安装...", Toast.LENGTH_SHORT).show();
						final String urlFileName = getUrlFileName(versionBean.url);
						// The file is saved at the root of external storage under the last path
						// segment of the URL.
						final String apkSavePath = Environment.getExternalStorageDirectory() + "/" + urlFileName;
						HttpUtils httpUtils = new HttpUtils();
						httpUtils.download(versionBean.url, apkSavePath, true, new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// The flag is cleared on both success and failure so the next
								// update check can offer the dialog again.
								SharedPreferencesUtil.removeStringData(getApplicationContext(), "isDownLoading");
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "tempApkPath", apkSavePath);
								LogUtils.i("urlFileName:" + urlFileName);
								File file = new File(apkSavePath);
								// A file whose package name or signatures differ from the
								// installed app is deleted and never passed to the installer.
								if (!hasSameSignature(apkSavePath)) {
									file.delete();
									LogUtils.i("下载失败");
									Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
									return;
								}
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// Opens the system package installer on the downloaded file.
								Uri data = Uri.fromFile(file);
								intent.setDataAndType(data, "application/vnd.android.package-archive");
								startActivity(intent);
							}

							@Override
							public void onFailure(HttpException e, String s) {
								SharedPreferencesUtil.removeStringData(getApplicationContext(), "isDownLoading");
								LogUtils.i("下载失败" + s);
								Toast.makeText(getApplicationContext(), "下载失败" + s, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				Toast.makeText(getApplicationContext(), "正在下载新版本...", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Returns the text after the last "/"; for "a/b/app.apk" that is "app.apk", and with no slash
	 * lastIndexOf gives -1, so the whole string is returned.
	 */
	public String getUrlFileName(String urlPath) {
		return urlPath.substring(urlPath.lastIndexOf("/") + 1);
	}

	/**
	 * True only when the archive parses, has signatures, has this app's package name, and its
	 * signature array equals the installed one element by element.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns the installed versionName, or null if the lookup throws.
	 */
	public String getSysVersion() {
		String sysVersion = null;
		PackageManager pManager = this.getPackageManager();
		String packageName = this.getPackageName();
		PackageInfo packInfo = null;
		try {
			packInfo = pManager.getPackageInfo(packageName, 0);
			sysVersion = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sysVersion;
	}

	@Override
	protected void onResume() {
		super.onResume();
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
	}
}
