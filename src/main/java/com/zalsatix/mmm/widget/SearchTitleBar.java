/*
 * A search header with an input field, a clear button, a search button, a back button and a cart
 * button, whose click listeners come from the caller. initSearch must be called after construction
 * to hook up the clear button and the text watcher. Until then the clear button does nothing and
 * its visibility does not follow the text. After that, the clear button is visible while the field
 * has text, and clicking it empties the field, which hides it again.
 */
package com.zalsatix.mmm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsatix.mmm.R;

public class SearchTitleBar extends LinearLayout implements TextWatcher,View.OnClickListener{

	private EditText searchEditText;
	private Button searchClean;
	private Button searchButton;
	private Button backButton;
	private Button shoppingCart;
	
	public SearchTitleBar(Context context) {
		super(context);
	}
	
	public SearchTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.search_title_bar, this,true );
		searchEditText = (EditText)findViewById(R.id.search_edit_text);
		searchClean = (Button)findViewById(R.id.search_edit_clean);
		searchButton = (Button)findViewById(R.id.search_button);
		backButton = (Button)findViewById(R.id.back_button);
		shoppingCart = (Button)findViewById(R.id.shopping_cart_button);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	/**
	 * 初始化点击事件
	 */
	public void initSearch(){
		// Each call adds one more text watcher; the extra watchers only repeat the same visibility
		// change.
		searchClean.setOnClickListener(this);
		searchEditText.addTextChangedListener(this);
	}
	
	/**
	 * 设置返回按钮是否显示
	 * @param visibility
	 */
	public void setBackBtnVisibility(int visibility){
		backButton.setVisibility(visibility);
	}
	/**
	 * 设置购物车按钮是否显示
	 * @param visibility
	 */
	public void setShoppingCartBtnVisibility(int visibility){
		shoppingCart.setVisibility(visibility);
	}
	public void setBackBtnOnClickListener(OnClickListener onClickListener){
		backButton.setOnClickListener(onClickListener);
	}
	public void setShoppingCartBtnOnClickListener(OnClickListener onClickListener){
		shoppingCart.setOnClickListener(onClickListener);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing "x" shows the clear button, and an empty field hides it with GONE so it takes no
		// space.
		if(s.length()>0){//清除按钮
			searchClean.setVisibility(View.VISIBLE);
		}else{
			searchClean.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is not checked, since in this class only the clear button gets this
		// listener; emptying the text also hides that button through afterTextChanged.
		searchEditText.setText("");//清空编辑框中的内容
	}
	/**
	 * 设置搜索按钮监听事件
	 * @param onClickListener
	 */
	public void setSearchButtonOnClickListener(OnClickListener onClickListener){
		searchButton.setOnClickListener(onClickListener);
	}
	/**
	 * 设置搜索框内容
	 * @param text
	 */
	public void setSearchEditTextContent(String text){
		// Once initSearch has run, text set here also updates the clear button through the
		// watcher.
		searchEditText.setText(text);
	}
	/**
	 * 设置搜索框内容
	 * @param resid
	 */
	public void setSearchEditTextContent(int resid){
		searchEditText.setText(resid);
	}
	/**
	 * 获取搜索框内容
	 * @return
	 */
	public String getSearchEditTextContent(){
		return searchEditText.getText().toString();
	}

	//*********************以下代码未加注释********************************//
	
	public EditText getSearchEditText() {
		return searchEditText;
	}

	public void setSearchEditText(EditText searchEditText) {
		// Only the field changes; listeners that initSearch put on the earlier view stay there,
		// and the new view gets them only if initSearch is called again.
		this.searchEditText = searchEditText;
	}

	public Button getSearchClean() {
		return searchClean;
	}

	public void setSearchClean(Button searchClean) {
		this.searchClean = searchClean;
	}

	public Button getSearchButton() {
		return searchButton;
	}

	public void setSearchButton(Button searchButton) {
		this.searchButton = searchButton;
	}
	
	public Button getBackButton() {
		return backButton;
	}

	public void setBackButton(Button backButton) {
		this.backButton = backButton;
	}
	public Button getShoppingCart() {
		return shoppingCart;
	}

	public void setShoppingCart(Button shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
	
	
}
