/*
 * A quantity stepper whose minus and plus buttons move count between 1 and 99, show it in the text
 * view and tell an optional listener the old and new values. Both buttons send their clicks to
 * this class's onClick. Only the constructor that takes attributes inflates the layout and wires
 * the buttons.
 */
package com.zalsatix.mmm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatix.mmm.R;

public class CustomCounter extends LinearLayout implements View.OnClickListener{

	private TextView num;
	private Button add;
	private Button minus;
	private int count = 1;//商品的数量，初始化为1
	private int countMax = 99;//设置数量的最大值
	private int countMin = 1;//数量最小值
	private OnCountNumChangeListener onCountNumChangeListener;
	
	public CustomCounter(Context context) {
		super(context);
	}
	
	public CustomCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_counter, this, true);
		num = (TextView)findViewById(R.id.counter_num);
		num.setText(count+"");
		minus = (Button)findViewById(R.id.counter_minus);
		add = (Button)findViewById(R.id.counter_add);
		minus.setOnClickListener(this);
		add.setOnClickListener(this);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public int getCount() {
		return count;
	}

	/**
	 * Sets the number directly, with no bounds check and no listener call.
	 */
	public void setCount(int count) {
		this.count = count;
		num.setText(count+"");
	}

	public void setOnCountNumChangeListener(OnCountNumChangeListener onCountNumChangeListener){
		this.onCountNumChangeListener = onCountNumChangeListener;
	}

	@Override
	public void onClick(View v) {
		int beforeChange = count;
		switch (v.getId()) {
		case R.id.counter_minus:
			//减按钮
			if(count!=countMin){
				// The pre-decrement makes the text show the new value, for example 2 becomes 1.
				num.setText(--count+"");
			}else{
				return;
			}
			break;
		case R.id.counter_add:
			//加按钮
			if(count!=countMax){
				num.setText(++count+"");
			}else{
				return;
			}
			break;
		default:
			// Clicks from any other view leave count unchanged and notify nobody.
			return;
		}
		int afterChange = count;
		// The listener is optional and is called only after a real change, for example (3, 4)
		// after a plus click.
		if(onCountNumChangeListener!=null){
			onCountNumChangeListener.onCountChange(beforeChange, afterChange);
		}
	}
	/**
	 * 当数量发生改变时候进行的回调事件onCountChange 里面带有改变前后的值 进行额外的逻辑处理
	 */
	public interface OnCountNumChangeListener{
		/**
		 * 
		 * @param beforeChange 改变前的值
		 * @param afterChange 改变后最新的值
		 */
		public void onCountChange(int beforeChange, int afterChange);
	}
	
	public void setMinusBackground(int resid){
		minus.setBackgroundResource(resid);
	}
	
	public void setAddBackground(int resid){
		add.setBackgroundResource(resid);
	}
	
	public void setNumBackground(int resid){
		num.setBackgroundResource(resid);
	}
}
