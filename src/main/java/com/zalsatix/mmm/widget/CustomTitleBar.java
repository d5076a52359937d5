/*
 * A title bar with a text in the middle and a button on each side. Every public method hands text,
 * visibility, a background or a click listener to one of those three child views. Only the
 * constructor that takes attributes inflates the layout; the single-argument one leaves the fields
 * null.
 */
package com.zalsatix.mmm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatix.mmm.R;

public class CustomTitleBar extends RelativeLayout {

	private TextView titleName;
	private Button leftBtn;
	private Button rightBtn;
	
	public CustomTitleBar(Context context) {
		super(context);
	}
	
	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_title_bar, this, true);
		titleName = (TextView)findViewById(R.id.title_name);
		leftBtn = (Button)findViewById(R.id.left_btn);
		rightBtn = (Button)findViewById(R.id.right_btn);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	/**
	 * 设置标题名称
	 * @param text
	 */
	public void setTitleName(String text){
		titleName.setText(text);
	}
	/**
	 * 获取标题名称
	 * @return
	 */
	public String getTitleName(){
		return titleName.getText().toString();
	}
	/**
	 * 设置左边按钮是影藏还是显示
	 * @param visibility
	 */
	public void setLeftBtnVisibility(int visibility){
		// Takes one of View.VISIBLE, View.INVISIBLE or View.GONE.
		leftBtn.setVisibility(visibility);
	}
	/**
	 * backGround is a drawable resource id.
	 */
	public void setLeftBtnBackGround(int backGround){
		leftBtn.setBackgroundResource(backGround);
	}
	/**
	 * 设置左边按钮内容
	 * @param text
	 */
	public void setLeftBtnText(String text){
		leftBtn.setText(text);
	}
	/**
	 * 设置左边按钮内容
	 * @param resid
	 */
	public void setLeftBtnText(int resid){
		// resid is a string resource id, not a number to show.
		leftBtn.setText(resid);
	}
	public void setLeftBtnOnClickListener(OnClickListener onClickListener){
		leftBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 设置右边按钮是影藏还是显示
	 * @param visibility
	 */
	public void setRigthBtnVisibility(int visibility){
		// The method name keeps the spelling "Rigth"; callers must use it as written.
		rightBtn.setVisibility(visibility);
	}
	public void setRightBtnBackGround(int backGround){
		rightBtn.setBackgroundResource(backGround);
	}
	/**
	 * 设置右边按钮内容
	 * @param text
	 */
	public void setRightBtnText(String text){
		rightBtn.setText(text);
	}
	/**
	 * 设置右边按钮内容
	 * @param resid
	 */
	public void setRightBtnText(int resid){
		rightBtn.setText(resid);
	}
	public void setRightBtnOnClickListener(OnClickListener onClickListener){
		rightBtn.setOnClickListener(onClickListener);
	}
}
