/*
 * Holds process-wide state for the shop app as static fields: location, store, user, store number,
 * company info and the price format. Also holds the activity and request code constants and the
 * server endpoint names, plus a fixed pool of four threads for network work. Android runs onCreate
 * before any activity, and onCreate builds the pool, reads the version, and sets aboutUs, df and
 * thisApp. The static helpers check for a logged-in user before they submit cart or favourite
 * requests to that pool. HttpUtils then delivers each response to the caller's HandlerUtils tagged
 * with the request code. The other helpers build photo paths, format dates, test for external
 * storage, prompt for login and apply the user's discount.
 */
package com.zalsatix.mmm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zalsatix.mmm.entity.AboutUs;
import com.zalsatix.mmm.entity.Global;
import com.zalsatix.mmm.entity.Store;
import com.zalsatix.mmm.entity.User;
import com.zalsatix.mmm.ui.LoginActivity;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.LocationUtils;
import com.zalsatix.mmm.utils.ProgressUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	/**
	 * TEXT, TEXT_NUMBER and TEXT_PASSWORD are kept as given; nothing in this class reads them.
	 */
	public static final int TEXT = 0x00000001;
	public static final int TEXT_NUMBER = 0x00000002;
	public static final int TEXT_PASSWORD = 0x00000081;
	public static final int DEFAULT_PHOTO = R.drawable.ic_launcher;
	/**
	 * The constants below form separate groups whose values overlap, e.g. SHOPPING_CART and
	 * CHOOSE_STORE_RESULT are both 2, so a code only has meaning within its own group.
	 */
	public static final int HOME_PAGE = 0;// 首页
	public static final int SHOPPING_CART = 2;// 购物车
	public static final int PERSONAL_CENTER = 3;// 个人中心
	public static final int CREATE_STORE = 4;
	/**
	 * Values in this group run 1 to 26 with no repeats (23 and 24 come before 21 and 22), so a new
	 * code should take an unused number.
	 */
	public static final int CHOOSE_STORE_REQUEST = 1;// 选择门店
	public static final int CHOOSE_STORE_RESULT = 2;// 选择门店
	public static final int SCAN_REQUEST = 3;// 扫描条形码
	public static final int CHOOSE_ADDRESS_REQUEST = 4;// 选择地址
	public static final int CHOOSE_ADDRESS_RESULT = 5;// 选择地址
	public static final int CREATE_ADDRESS_REQUEST = 6;// 新建地址
	public static final int CREATE_ADDRESS_RESULT = 7;// 新建地址
	public static final int CHOOSE_IN_AREA_REQUEST = 8;// 选择所在地址
	public static final int CHOOSE_IN_AREA_RESULT = 9;// 选择所在地址
	public static final int SETTING_REQUEST = 10;// 设置
	public static final int SETTING_RESULT = 11;// 设置
	public static final int ADDRESS_ADMINISTRATION_REQUEST = 12;// 地址管理
	public static final int ADDRESS_ADMINISTRATION_RESULT = 13;// 地址管理
	public static final int ALTER_ADDRESS_REQUEST = 14;// 修改地址
	public static final int ALTER_ADDRESS_RESULT = 15;// 修改地址
	public static final int MY_COLLECTED_REQUEST = 16;// 我的收藏
	public static final int ORDER_FOR_GOODS = 17;// 代发货订单
	public static final int ORDER_IS_DONE = 18;// 已发货订单
	public static final int YOUR_POSITION_REQUEST = 19;// 扫描二维码中定位
	public static final int YOUR_POSITION_RESULT = 20;// 扫描二维码中定位
	public static final int VERIFY_ORDERS_REQUEST = 23;// 验证自提订单编号
	public static final int VERIFY_ORDERS_RESULT = 24;// 验证自提订单编号
	public static final int EVALUATE_CARGO_REQUEST = 21;// 评价
	public static final int EVALUATE_CARGO_RESULT = 22;// 评价
	public static final int FORGET_PASSWORD = 25;// 忘记密码
	public static final int NAV_CALL_CARGOS = 26;// 导航中打车
	/**
	 * Request codes come back as msg.arg1, and handlers such as MainActivity.actionOne switch on
	 * them, so each code must stay unique within 1 to 53.
	 */
	public static final int REQUESTCODE_LOGIN = 1;// 登录
	public static final int REQUESTCODE_REGISTE = 2;// 注册
	public static final int REQUESTCODE_GET_VERFCODE = 3;// 获取验证码
	public static final int REQUESTCODE_SMS_TIME = 4;// 短信验证等待时间
	public static final int REQUESTCODE_GET_NEAR_STORE_REFRESH = 5;// 获取附近门店（刷新）
	public static final int REQUESTCODE_GET_NEAR_STORE_LOADMORE = 6;// 获取附近门店（加载更多）
	public static final int REQUESTCODE_VERF_STORE_NUMBER = 7;// 检验门店编号是否可用
	public static final int REQUESTCODE_GET_STORE_INFO = 8;// 获取门店轮播图
	public static final int REQUESTCODE_CHANGE_TOP_HOT = 9;// 获取改变热门标签
	public static final int REQUESTCODE_SEARCH_CARGO = 10;// 搜索商品
	public static final int REQUESTCODE_SEARCH_CARGO_REFRESH = 11;// 搜索商品（刷新）
	public static final int REQUESTCODE_SEARCH_CARGO_LOADMORE = 12;// 搜索商品（加载更多）
	public static final int REQUESTCODE_GET_CLASSIFY = 13;// 获取分类
	public static final int REQUESTCODE_COLLECT_CARGO = 14;// 加入收藏
	public static final int REQUESTCODE_CANCEL_COLLECT_CARGO = 15;// 取消收藏
	public static final int REQUESTCODE_ADD_SHOPPING_CART = 16;// 购物车添加商品
	public static final int REQUESTCODE_GET_CARGO_DETAILS = 17;// 获得商品详情
	public static final int REQUESTCODE_TO_SHOPPING_CART = 18;// 转到购物车
	public static final int REQUESTCODE_GET_SHOPPING_CART = 19;// 获取购物车商品
	public static final int REQUESTCODE_MAKE_ORDERS = 20;// 生成订单
	public static final int REQUESTCODE_GET_DEFAULT_ADDRESS = 21;// 获取默认地址
	public static final int REQUESTCODE_DEL_CARGO_FROM_SHOPPING_CART = 22;// 删除购物车中商品
	public static final int REQUESTCODE_DEL_ADDRESS = 23;// 删除地址
	public static final int REQUESTCODE_GET_ADDRESS_LIST = 24;// 获取地址列表
	public static final int REQUESTCODE_CREATE_ADDRESS = 25;// 新增地址
	public static final int REQUESTCODE_GET_PROVINCE_LIST = 26;// 获取省列表
	public static final int REQUESTCODE_GET_CITY_LIST = 27;// 获取市列表
	public static final int REQUESTCODE_GET_AREA_LIST = 28;// 获取区列表
	public static final int REQUESTCODE_ABOUT_US = 29;// 获取门店关于我们
	public static final int REQUESTCODE_UPLOAD_PHOTO = 30;// 修改个人头像
	public static final int REQUESTCODE_ALTER_PASSWORD = 31;// 修改密码
	public static final int REQUESTCODE_ALTER_ADDRESS = 32;// 修改地址
	public static final int REQUESTCODE_MY_COLLECTED = 33;// 我的收藏
	public static final int REQUESTCODE_MY_COLLECTED_REFRESH = 34;// 我的收藏（刷新）
	public static final int REQUESTCODE_MY_COLLECTED_LOADMORE = 35;// 我的收藏（加载更多）
	public static final int REQUESTCODE_GET_FOR_GOODS_ORDERS = 36;// 获取代发货订单
	public static final int REQUESTCODE_GET_FOR_GOODS_ORDERS_REFRESH = 37;// 获取代发货订单（刷新）
	public static final int REQUESTCODE_GET_FOR_GOODS_ORDERS_LOADMORE = 38;// 获取代发货订单（加载更多）
	public static final int REQUESTCODE_GET_IS_DONE_ORDERS = 39;// 获取已发货订单
	public static final int REQUESTCODE_GET_IS_DONE_ORDERS_REFRESH = 40;// 获取已发货订单（刷新）
	public static final int REQUESTCODE_GET_IS_DONE_ORDERS_LOADMORE = 41;// 获取已发货订单（加载更多）
	public static final int REQUESTCODE_DEL_ORDER = 42;// 删除订单
	public static final int REQUESTCODE_CANCEL_ORDER = 43;// 取消订单
	public static final int REQUESTCODE_CREATE_SHOP = 44;// 开店
	public static final int REQUESTCODE_EVALUATE_CARGO = 45;// 评论商品
	public static final int REQUESTCODE_EVALUATE_LIST = 46;// 获取评论列表
	public static final int REQUESTCODE_EVALUATE_LIST_REFRESH = 47;// 获取评论列表（刷新）
	public static final int REQUESTCODE_EVALUATE_LIST_LOADMORE = 48;// 获取评论列表（加载更多）
	public static final int REQUESTCODE_ALTER_USER_NAME = 49;// 修改用户昵称
	public static final int REQUESTCODE_VIP_USER_INFO = 50;// vip向导会员信息
	public static final int REQUESTCODE_CHANGE_NOTICE = 51;// 修改通知消息接收状态
	public static final int REQUESTCODE_VERSION_UPDATE = 52;// 版本更新
	public static final int REQUESTCODE_GET_SMALL_CLASSIFY = 53;// 获取商品小分类
	public static final int CLASSIFY= 1;// 分类
	/**
	 * Read once when the class loads; IMAGE_PATH and LOG_PATH are fragments that start with a
	 * slash and are appended to it.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();//SDCard的路径
	public static final String IMAGE_PATH = "/mememi/image/";// 头像图片保存路径
	public static final String LOG_PATH = "/mememi/log/";// 日志保存路径
	/**
	 * 版本名称
	 * */
	public static String localVersionName;
	/**
	 * 版本号
	 * */
	public static int localVersionCode;
	/**
	 * thisApp, aboutUs and df stay null until onCreate runs; the other statics are filled in by
	 * the code that uses them.
	 */
	public static Context thisApp;
	public static BDLocation bdLocation;
	public static Store store;
	public static User user;
	public static String storeNumber;// 门店编号
	public static AboutUs aboutUs;
	public static DecimalFormat df;
	/**
	 * Created in onCreate and shared by every caller of getPool; it runs at most four tasks at
	 * once and queues the rest.
	 */
	private ExecutorService pool;

	/**
	 * 不同接口
	 * */
	// The shop server's base address; the system property mmm.server points it elsewhere.
	public static final String SERVER_IP = System.getProperty("mmm.server", "http://203.0.113.10/sc/");
	/**
	 * The INTERFACE_* names below are passed to HttpUtils.connectHttp as the endpoint to call,
	 * next to a REQUESTCODE_* that tags the response.
	 */
	public static final String INTERFACE = "api.php/Index/";
	public static final String INTERFACE_LOGIN = "login_info";
	public static final String INTERFACE_REGISTE = "register";
	public static final String INTERFACE_GET_VERFCODE = "verf";
	public static final String INTERFACE_GET_NEAR_STORE = "fujindpList";
	public static final String INTERFACE_VERF_STORE_NUMBER = "checkDp";
	public static final String INTERFACE_GET_STORE_INFO = "dianpuInfo";
	public static final String INTERFACE_SEARCH_CARGO = "search";
	public static final String INTERFACE_GET_CALSSIFY = "spflList";
	public static final String INTERFACE_COLLECT_CARGO = "addShoucang";
	public static final String INTERFACE_CANCEL_COLLECT_CARGO = "delShoucang";
	public static final String INTERFACE_ADD_SHOPPING_CART = "addGwc";
	public static final String INTERFACE_GET_SHOPPING_CART = "gwcList";
	public static final String INTERFACE_DEL_CARGO_FROM_SHOPPING_CART = "delGwc";
	public static final String INTERFACE_GET_CARGO_DETAILS = "spInfo";
	public static final String INTERFACE_MAKE_ORDERS = "createOrders";
	public static final String INTERFACE_GET_DEFAULT_ADDRESS = "addressMorenInfo";
	public static final String INTERFACE_GET_ADDRESS_LIST = "addressList";
	public static final String INTERFACE_CREATE_ADDRESS = "addAddress";
	public static final String INTERFACE_GET_PROVINCE_LIST = "provinceList";
	public static final String INTERFACE_GET_CITY_LIST = "cityList";
	public static final String INTERFACE_GET_AREA_LIST = "areaList";
	public static final String INTERFACE_DEL_ADDRESS = "deleteAddress";
	public static final String INTERFACE_ABOUT_US = "companyInfo";
	public static final String INTERFACE_UPLOAD_PHOTO = "setUserHeader";
	public static final String INTERFACE_ALTER_PASSWORD = "setPassword";
	public static final String INTERFACE_ALTER_ADDRESS = "setAddress";
	public static final String INTERFACE_MY_COLLECTED = "shoucangList";
	public static final String INTERFACE_GET_ORDERS = "ordersList";
	public static final String INTERFACE_DEL_ORDER = "delOrders";
	public static final String INTERFACE_CANCEL_ORDER = "unsetOrders";
	public static final String INTERFACE_CREATE_SHOP = "ly";
	public static final String INTERFACE_EVALUATE_CARGO = "pjsp";
	public static final String INTERFACE_EVALUATE_LIST = "spPjlist";
	public static final String INTERFACE_GET_USERINFO = "userInfo";
	public static final String INTERFACE_ALTER_USER_NAME = "setUserInfo";
	public static final String INTERFACE_VIP_USER_INFO = "userContents";
	public static final String INTERFACE_VERSION_UPDATE = "vers";
	public static final String INTERFACE_GET_SMALL_CLASSIFY = "cflList";
	public static final String INTERFACE_FORGET_PASSWORD = "forgetpassword";


	@Override
	public void onCreate() {
		super.onCreate();
		pool = Executors.newFixedThreadPool(4);
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {// 获取程序版本信息
			// If the lookup fails, localVersionName stays null and localVersionCode stays 0.
			info = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			localVersionName = info.versionName;
			localVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A default object, so code reading aboutUs before the company-info response arrives gets
		// no null; MainActivity.actionOne replaces it when the response is parsed.
		aboutUs = new AboutUs();
		// A point for the decimals whatever the phone's language: discount() parses what it formats.
		df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Application.onCreate runs before any activity's onCreate, so this constructor runs
		// before MainActivity calls LocationUtils.requestLocation.
		new LocationUtils(getApplicationContext());
		MyApplication.thisApp = this;
		Global.downloadDir = SDCARD_PATH + "/mememi/download/";// 安装包放置目录
	}

	public ExecutorService getPool() {
		return pool;
	}

	/**
	 * Swaps the pool that later getPool calls return; tasks already submitted stay on the old one.
	 */
	public void setPool(ExecutorService pool) {
		this.pool = pool;
	}
	
	/**
	 * 添加商品到购物车
	 * @param myApplication
	 * @param context
	 * @param handlerUtils
	 * @param cargoId 商品id
	 * @param num 添加数量
	 */
	public static void addShoppingCart(final MyApplication myApplication, final Context context, final HandlerUtils handlerUtils, final int cargoId, final int num) {
		// A null user means nobody is logged in: a toast is shown, and no progress indicator or
		// request is started.
		if (MyApplication.user == null) {// 判断是否登录
			Toast.makeText(context, "请先登录",
					Toast.LENGTH_SHORT).show();
		} else {// 已经登录
			// The progress indicator is shown on the caller's thread before the request is queued,
			// so it is visible while the task waits for a pool thread.
			ProgressUtils.showProgress(context);
			myApplication.getPool().submit(new Runnable() {
				@Override
				public void run() {
					try {
						// Sends a body like {"id":42,"num":3} to add three of item 42; the
						// response arrives on handlerUtils tagged REQUESTCODE_ADD_SHOPPING_CART.
						new HttpUtils(handlerUtils).connectHttp(
								MyApplication.INTERFACE_ADD_SHOPPING_CART,
								new JSONObject().put("id", cargoId).put("num", num),
								MyApplication.REQUESTCODE_ADD_SHOPPING_CART);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * 收藏商品
	 * @param myApplication
	 * @param context
	 * @param handlerUtils
	 * @param cargoId 商品id
	 * @param isChecked 添加或取消
	 */
	public static void collectCargo(final MyApplication myApplication, final Context context, final HandlerUtils handlerUtils, final int cargoId, boolean isChecked) {
		if (MyApplication.user == null) {// 判断是否登录
			Toast.makeText(context, "请先登录",
					Toast.LENGTH_SHORT).show();
		} else {// 已经登录
			ProgressUtils.showProgress(context);
			// isChecked true sends addShoucang with code 14, and false sends delShoucang with code
			// 15, so the handler can tell an add from a removal.
			final String interfaceName = isChecked ? INTERFACE_COLLECT_CARGO
					: INTERFACE_CANCEL_COLLECT_CARGO;
			final int requestCode = isChecked ? REQUESTCODE_COLLECT_CARGO
					: REQUESTCODE_CANCEL_COLLECT_CARGO;
			myApplication.getPool().submit(new Runnable() {
				@Override
				public void run() {
					try {
						new HttpUtils(handlerUtils).connectHttp(interfaceName,
								new JSONObject().put("id", cargoId), requestCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * 获取头像在SDCard中的路径
	 * 
	 * @return
	 */
	public static File getImageTempFile() {
		// The result is SDCARD_PATH followed by /mememi/image/ and a name of the form
		// yyyyMMdd_HHmmss.jpg; the directory is not created here.
		File file = new File(SDCARD_PATH, IMAGE_PATH + getPhotoFileName());
		return file;
	}
/**
 * 
 * @return 以日期命名照片名称
 */
	private static String getPhotoFileName() {
		// The name has one-second resolution, so two photos named within the same second get the
		// same file name.
		String fileName = DateFormat.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.CHINA)) + ".jpg";
		return fileName;
	}
	
	/**
	 * long->String
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateToString(long time) {
		 // time is in seconds and is widened to milliseconds, e.g. 86400 becomes 86,400,000, one
		 // day after the epoch, formatted in the device's default time zone.
		 Date d=new Date(time*1000);
	       SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
	return sf.format(d);    
	}
	
	/**
	 * 检测系统中是否有SDCard
	 * @return true:有SDCard false:未检索到SDCard
	 */
    public static boolean ExistSDCard() {  
        // Returns true only for the MEDIA_MOUNTED state, so storage that is mounted read-only or
        // unmounted counts as absent.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);  
    } 
    /**
     * 未登录也可以操作的功能被抑制时点击提示需要登录
     * @param context
     */
	public static void loginFirst(final Context context) {
		// The first button only closes the dialog, since its listener is null; the second starts
		// LoginActivity from the given context.
		ProgressUtils.showDialog(context, "提示", "该功能需要您先登陆",
				true, "继续逛", null, true, "现在注册或登陆",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				});
	}
	public static double discount(double oPrice){
		// Needs a logged-in user, since it reads user.getDiscount(). The price is scaled, rounded
		// to two decimals through df and parsed back. E.g. 0.9 × 10.5 gives "9.45" and then 9.45.
		// A result below 1 such as 0.4 is formatted as ".40", which parseDouble reads as 0.4.
		return Double.parseDouble(MyApplication.dfFormat(MyApplication.user.getDiscount()*oPrice));
	}
	public static String dfFormat(double num){
		// Requires onCreate to have run, because df is null before then; the pattern always gives
		// exactly two decimals.
		return MyApplication.df.format(num);
	}
}
