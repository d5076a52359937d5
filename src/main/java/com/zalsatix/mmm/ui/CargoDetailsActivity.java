/*
 * Product detail screen. It reads the cargoId extra, requests that item for the current store, and
 * fills the views when the reply arrives. Requests go out on the application's thread pool through
 * HttpUtils, and HandlerUtils routes each reply by request code to actionOne or to the error
 * callbacks. Once the data is shown, the collect checkbox sends collect or cancel requests. Other
 * buttons lead to the cart, the HTML details page, the evaluation list and a share sheet. Opening
 * the cart and collecting require a signed-in user.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class CargoDetailsActivity extends Activity implements OnClickListener, HandlerUtilsListener, OnCheckedChangeListener{

	private CustomTitleBar titleBar;
	private ImageView cargoPic;		//商品图片
	private TextView cargoName;		//商品名称
	private TextView originalPrice;	//商品原价
	private TextView discountPrice;	//商品优惠价
	private TextView cargoNorms;		//商品规格
	private TextView cargoDetails;	//商品详情
	private CheckBox collect;	//收藏
	private TextView cargoEvaluate;	// 商品评价
	
	private HandlerUtils handlerUtils;
	private AQueryUtils aQueryUtils;
	private MyApplication myApplication;
	private int cargoId;
	private String cargoDetailsUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cargo_details);
		init();
	}
	
	private void init(){
		// Defaults to 0 when the extra is missing, and that 0 is then sent as the item id.
		cargoId=getIntent().getIntExtra("cargoId", 0);
		myApplication=(MyApplication) getApplication();
		handlerUtils=new HandlerUtils(this);
		aQueryUtils=new AQueryUtils(this, R.drawable.ic_launcher);
		titleBar=(CustomTitleBar) findViewById(R.id.cargo_details_titlebar);
		cargoPic=(ImageView) findViewById(R.id.cargo_details_cargo_pic);
		cargoName=(TextView) findViewById(R.id.cargo_details_cargo_name);
		originalPrice=(TextView) findViewById(R.id.cargo_details_original_price);
		discountPrice=(TextView) findViewById(R.id.cargo_details_discount_price);
		cargoNorms=(TextView) findViewById(R.id.cargo_details_norms);
		cargoDetails=(TextView) findViewById(R.id.cargo_details_cargo_details);
		collect=(CheckBox) findViewById(R.id.cargo_details_collect);
		cargoEvaluate=(TextView) findViewById(R.id.cargo_details_cargo_evaluate);
		
		//标题栏设置
		titleBar.setTitleName("商品详情");
		titleBar.setLeftBtnOnClickListener(this);
		// Turns the title bar's right button into a cart button, handled in onClick's right_btn
		// branch.
		titleBar.setRightBtnBackGround(R.drawable.right_btn_shopping_cart);
		titleBar.setRigthBtnVisibility(View.VISIBLE);
		titleBar.setRightBtnOnClickListener(this);
		
		cargoDetails.setOnClickListener(this);
		cargoEvaluate.setOnClickListener(this);
		//获取商品详情
		getCargoInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:	//返回
			finish();
			break;
		case R.id.right_btn: //进入购物车
			// Without a signed-in user, the login prompt replaces the cart page.
			if (MyApplication.user == null) {
				MyApplication.loginFirst(this);
			}else {
				Intent intent = new Intent(this, HomePageActivity.class);
				// Opens HomePageActivity with the "which" extra set to the shopping-cart constant,
				// so that page is selected.
				intent.putExtra("which", MyApplication.SHOPPING_CART);
				startActivity(intent);
			}
			break;
		case R.id.cargo_details_add_shopping_cart: //加入购物车
			// Adds one unit of this item; the reply comes back to actionOne under the add-to-cart
			// request code.
			MyApplication.addShoppingCart(myApplication, this, handlerUtils, cargoId, 1);
			break;
		case R.id.cargo_details_cargo_details: //商品详情
			Intent detailsIntent = new Intent(CargoDetailsActivity.this,
					WebHTMLActivity.class);
			// cargoDetailsUrl is assigned only in initData, so a tap before the details reply
			// arrives passes null.
			detailsIntent.putExtra("url", cargoDetailsUrl);
			detailsIntent.putExtra("title", "商品详情");
			startActivity(detailsIntent);
			break;
		case R.id.cargo_details_cargo_evaluate://商品评论
			Intent evaluateIntent=new Intent(this, EvaluateListActivity.class);
			evaluateIntent.putExtra("cargoId", cargoId);
			startActivity(evaluateIntent);
			break;
		case R.id.cargo_details_shared: //分享
			showShare();
			break;
		}
	}
	//分享
	private void showShare() {
		 // The sharing library is initialised before the share sheet is built. The shared text is
		 // fixed and does not include this item's name or picture.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 // 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.app_icon, getString(R.string.app_name));
		 // 分享文本
		 oks.setText("【示例商城】—便利店结合O2O模式,引领零售业新风潮!");
		// 启动分享GUI
		 oks.show(this);
		 }
	/**
	 * 获取商品详情
	 */
	private void getCargoInfo(){
		ProgressUtils.showProgress(this);
		myApplication.getPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Sends the item id together with the static store's id, so
					// MyApplication.store must already be set when this screen runs.
					JSONObject json=new JSONObject()
					.put("id", cargoId)
					.put("dianpu_id", MyApplication.store.getId());
					new HttpUtils(handlerUtils).connectHttp("spInfo", json, MyApplication.REQUESTCODE_GET_CARGO_DETAILS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 初始化商品详情
	 * @param cargo
	 */
	private void initData(Cargo cargo){
		//图片
		aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), cargoPic, cargo.getPic_url());
		//名称
		cargoName.setText(cargo.getName());
		//商品详情
		cargoDetailsUrl=cargo.getContent();
		//收藏
		collect.setChecked(cargo.isCollected());
		
		//原价
		originalPrice.setText("¥" + cargo.getOriginalPrice());
		// ORs the strike-through bit into the existing paint flags, keeping any flags already set,
		// so the original price shows crossed out.
		originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		//优惠价
		discountPrice.setText("¥" + cargo.getDiscountPrice());
		//规格
		cargoNorms.setText(cargo.getNorms());
		// Attached only after setChecked above, so showing the saved collect state does not itself
		// send a collect request.
		collect.setOnCheckedChangeListener(this);
		
	}

	@Override
	public void actionOne(Message msg) {
		switch (msg.arg1) {

		case MyApplication.REQUESTCODE_GET_CARGO_DETAILS: //获取商品详情
			// Parsing the reply and calling initData is the only place where the views and
			// cargoDetailsUrl get filled.
			Cargo cargo=JsonUtils.getCargo(msg.obj.toString());
			initData(cargo);
			break;
		// Collect, cancel-collect and add-to-cart replies share one path: show the message text
		// from the reply.
		case MyApplication.REQUESTCODE_COLLECT_CARGO: //商品收藏
		case MyApplication.REQUESTCODE_CANCEL_COLLECT_CARGO:
		case MyApplication.REQUESTCODE_ADD_SHOPPING_CART://添加购物车
			Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void actionTwo(Message msg) {
		// Server-reported errors for any request code share this single toast.
		Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionThree(Message msg) {
		// Connection failure shows a fixed resource string, whichever request failed.
		Toast.makeText(this, getString(R.string.connect_faild), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void actionDefault(Message msg) {
		// Other outcomes are reported with the timeout message.
		Toast.makeText(this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
	}

	//商品收藏或取消收藏
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A guest's tick is undone so the box never shows a collect that was not sent, and then
		// the login prompt appears.
		if (MyApplication.user == null) {
			buttonView.setChecked(false);
			MyApplication.loginFirst(this);
		}else {
			// isChecked decides between collecting and cancelling; the reply arrives in actionOne
			// under the matching request code.
			MyApplication.collectCargo(myApplication, this, handlerUtils, cargoId, isChecked);
		}
	}
}
