/*
 * An input row in which a title shows the field's hint once the field has text, and is cleared
 * again when the field is empty. The background switch picks between two modes. Line mode shows an
 * arrow and makes the field non-focusable, so it works as a tap target through
 * setEditOnClickListener. The other mode restores focus and hides the arrow. Only the constructor
 * that takes attributes inflates the layout.
 */
package com.zalsatix.mmm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatix.mmm.R;

public class CustomEditText extends RelativeLayout implements TextWatcher{

	private TextView title;
	private EditText edit;
	private ImageView backGround;
	private ImageView arrow;
	private ImageView icon;
	
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_edittext, this, true);
		title = (TextView)findViewById(R.id.custom_edittext_title);
		edit = (EditText)findViewById(R.id.custom_edittext_edit);
		backGround = (ImageView)findViewById(R.id.custom_edittext_background);
		arrow = (ImageView)findViewById(R.id.custom_edittext_arrow);
		icon = (ImageView)findViewById(R.id.custom_edittext_icon);
		// Registering this view as the watcher is what drives the title updates in onTextChanged.
		edit.addTextChangedListener(this);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	/**
	 * 设置输入框提示内容
	 * @param text
	 */
	public void setEditHint(String text){
		edit.setHint(text);
	}
	/**
	 * 设置输入框提示内容
	 * @param resid
	 */
	public void setEditHint(int resid){
		edit.setHint(resid);
	}
	/**
	 * 获取输入框提示信息
	 * @return
	 */
	public String getEditHint(){
		return edit.getHint().toString();
	}
	/**
	 * 设置输入框内容
	 * @param text
	 */
	public void setEditContent(String text){
		edit.setText(text);
	}
	/**
	 * 设置输入框内容
	 * @param resid
	 */
	public void setEditContent(int resid){
		edit.setText(resid);
	}
	/**
	 * 获取输入框内容
	 * @return
	 */
	public String getEditContent(){
		return edit.getText().toString();
	}
	/**
	 * 设置输入框背景
	 * @param isLine
	 */
	public void setEditTextBackGround(boolean isLine){
		if(isLine){
			backGround.setImageResource(R.drawable.edit_text_background_line);
			arrow.setVisibility(View.VISIBLE);
			// Without focus the field takes no typing, so a tap goes only to the listener set with
			// setEditOnClickListener.
			edit.setFocusable(false);
		}else{
			backGround.setImageResource(R.drawable.edit_text_background);
			edit.setFocusable(true);
			arrow.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing "a" into a field whose hint is "Phone" shows "Phone" as the title, and deleting
		// back to empty clears it; text set through setEditContent takes the same path.
		if(s.length()>0){
			title.setText(getEditHint());
		}else{
			title.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	/**
	 * 设置输入框的输入类型
	 * @param inputType
	 */
	public void setEditInput(int inputType){
		edit.setInputType(inputType);
	}
	public void setEditOnClickListener(OnClickListener onClickListener){
		edit.setOnClickListener(onClickListener);
	}

	public ImageView getIcon() {
		return icon;
	}
	/**
	 * Only the field reference changes; the icon view already in the layout stays on screen.
	 */
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
	
}
