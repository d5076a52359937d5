/*
 * Handles the touch events of one gesture in three steps. On ACTION_DOWN it records the start
 * point and the row under it. The first move past the touch slop decides between horizontal and
 * vertical, and a horizontal move scrolls only that row's content. On release the row snaps open
 * if more than half of the delete area shows, otherwise it closes. At most one row is open at a
 * time, held in mShownView, and a touch that starts elsewhere only closes it.
 */
package com.zalsatix.mmm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zalsatix.mmm.R;

/**
 * 可侧滑删除的ListView：向左滑动一行，该行左移right_width，露出行右侧的删除区（item_right）；
 * 向右滑回或点击别处时收起。适配器按getRightViewWidth()设置item_right的宽度。
 */
public class SwipeListView extends ListView {

	private int mRightViewWidth;	//右侧删除区的宽度
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private View mTouchedView;	//按下时所在的行
	private View mShownView;	//已露出删除区的行
	private boolean mDecided;	//是否已判断出滑动方向
	private boolean mSwiping;	//正在横向滑动
	private boolean mSwallow;	//本次触摸只用于收起删除区
	private int mStartScroll;	//开始横向滑动时该行的偏移

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipe);
		mRightViewWidth = a.getDimensionPixelSize(R.styleable.swipe_right_width, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDecided = false;
			mSwiping = false;
			mSwallow = false;
			// Off any row, pointToPosition gives INVALID_POSITION (-1), so getChildAt gets a
			// negative index and returns null; judgeSwipe then never starts a swipe.
			mTouchedView = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			// 已有露出的删除区：除点在删除区上外，本次触摸只收起它
			if (mShownView != null && (mTouchedView != mShownView || mDownX < getWidth() - mRightViewWidth)) {
				hideRight();
				mSwallow = true;
				// Returning true takes the whole gesture from the children, and mSwallow makes
				// onTouchEvent consume the rest of it.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a swipe starts, intercepting takes the remaining events from the row's own
			// child views.
			if (judgeSwipe(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 点了删除区后收起
			if (mShownView != null && !mSwiping) {
				hideRight();
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (mSwallow) {
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && !mSwiping && judgeSwipe(ev)) {
			// 横向滑动开始，取消ListView自己的点击和滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		// With mRightViewWidth 120 and a start scroll of 0, a finger 80 px to the left gives 80.
		// From an open row at 120, a move 90 px to the right gives 30. The result is then clamped
		// to 0..120.
		int scroll = mStartScroll + (int) (mDownX - ev.getX());
		if (scroll < 0) {
			scroll = 0;
		} else if (scroll > mRightViewWidth) {
			scroll = mRightViewWidth;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			mTouchedView.scrollTo(scroll, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// The row snaps at the halfway point: 80 > 60 opens it, and 30 closes it.
			if (scroll > mRightViewWidth / 2) {
				mTouchedView.scrollTo(mRightViewWidth, 0);
				mShownView = mTouchedView;
			} else {
				mTouchedView.scrollTo(0, 0);
				if (mShownView == mTouchedView) {
					mShownView = null;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 按下后第一次移动超过mTouchSlop时判断方向，横向时开始侧滑
	 * @return 是否正在横向滑动
	 */
	private boolean judgeSwipe(MotionEvent ev) {
		if (!mDecided) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// A move counts as horizontal only when it is past the slop and wider than it is tall.
			// A vertical move past the slop also settles the direction, so the list scrolls and
			// this gesture never swipes.
			if (dx > mTouchSlop && dx > dy) {
				mDecided = true;
				mSwiping = mTouchedView != null;
				if (mSwiping) {
					mStartScroll = mTouchedView.getScrollX();
				}
			} else if (dy > mTouchSlop) {
				mDecided = true;
			}
		}
		return mSwiping;
	}

	/**
	 * 收起已露出的删除区
	 */
	private void hideRight() {
		// Callers check that mShownView is not null first.
		mShownView.scrollTo(0, 0);
		mShownView = null;
	}
}
