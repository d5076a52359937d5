/*
 * A button made of an image and a label, inflated from a layout into this view, which callers fill
 * through the two getters. Only the constructor that takes attributes inflates the layout; the
 * single-argument one leaves both fields null.
 */
package com.zalsatix.mmm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsatix.mmm.R;

public class CustomClassifyBtn extends RelativeLayout {

	private ImageView pic;
	private TextView name;

	public CustomClassifyBtn(Context context) {
		super(context);
	}

	public CustomClassifyBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing true attaches the inflated children to this view, which is why findViewById can
		// find them just after.
		LayoutInflater.from(context).inflate(
				R.layout.layout_custom_classify_button, this, true);
		pic = (ImageView) findViewById(R.id.custom_classify_pic);
		name = (TextView) findViewById(R.id.custom_classify_name);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public ImageView getImageView() {
		return pic;
	}

	public TextView getTextView() {
		return name;
	}

}
