/*
 * Extends ListView with two overlays. The pinned section header is measured and laid out with the
 * children and drawn last; configureHeaderView asks a PinnedHeaderAdapter where to place it and
 * how opaque to make it. The pull-to-refresh head is the first header view, hidden by negative top
 * padding. onTouchEvent moves it through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING,
 * and onRefreshComplete returns it to DONE and stores the refresh time for a type. Touch handling
 * for refresh starts only after setOnRefreshListener.
 */
package com.bririrex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririrex.R;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView whose adapter pins the current section's header at the top, with pull-to-refresh.
 * The refresh head is the list's first header view, so adapters shift positions by one.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * getPinnedHeaderState returns one of the three constants for a first visible position;
	 * configurePinnedHeader fills the header's content for that position and gets an alpha from 0
	 * to 255.
	 */
	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int MAX_ALPHA = 255;
	/**
	 * Finger travel is divided by this: a 300-pixel drag moves the head down 100 pixels.
	 */
	private static final int RATIO = 3;
	/**
	 * Refresh head states. state starts at DONE, and only onTouchEvent and onRefreshComplete
	 * change it.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured once in init. Top padding of minus this value hides the head, and a pull of at
	 * least this value arms the release.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * True while the current gesture is being tracked from startY, which is taken when the list
	 * shows its first row.
	 */
	private boolean isRecored;
	/**
	 * Set on entering the release state, so the next change back to pull plays the reverse arrow
	 * turn.
	 */
	private boolean isBack;
	private int state = DONE;
	private boolean isRefreshable;
	private OnRefreshListener refreshListener;

	public PinnedHeaderListView(Context context) {
		super(context);
		init(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with UNSPECIFIED specs while still unattached, which gives the head its natural
		// height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added in the constructor, so it is in place before any adapter is set, as ListView on
		// older platforms requires; false keeps it from being selected.
		addHeaderView(headView, null, false);

		// The arrow turns 180 degrees about its centre in 250 ms, and fillAfter keeps it turned.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		// Starts in DONE, so the head is hidden and the arrow reset.
		changeHeaderViewByState();
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// The pinned header is drawn over the list, so a fading edge would show through it.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// If the adapter does not implement the interface, pinning is off and configureHeaderView
		// returns at once.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The pinned header is not a child, so it has to be measured by hand here.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// After every layout the header is placed again for the current first visible
			// position, which counts the refresh head as 0.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// The header is only laid out again when it has moved, so repeated calls do no layout
			// work.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The last row of a section pushes the header up as the next section's title comes.
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				// Example: with a header 40 high and the first row's bottom at 30, y is -10 and
				// alpha is 255*30/40, which is 191. A bottom at or below the header height leaves
				// y at 0 and full alpha.
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				}
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the children so it sits on top; this works without adding it as a child
			// because it was measured and laid out by hand.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			int tempY = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture is tracked only when the first visible position is 0, that is, when
				// the refresh head is the first row.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = tempY;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Letting go in pull state cancels. Letting go in release state starts the refresh
				// and notifies the listener once. While REFRESHING, touches change nothing until
				// onRefreshComplete.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that reaches the top partway through starts tracking from there.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Example: startY 100 and tempY 400 give a pull of 100. With headContentHeight
					// 80 this arms the release, and the padding becomes 20.
					int pull = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// setSelection(0) keeps the list at its top while the head stretches.
						setSelection(0);
						if (pull < headContentHeight && tempY > startY) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY <= startY) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pull >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY <= startY) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE && tempY > startY) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// The padding goes from -headContentHeight, which is hidden, at pull 0 to
						// positive values past the threshold.
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// Every event still reaches super.onTouchEvent, so normal scrolling carries on.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Coming back from release state the arrow turns down again.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			showLastUpdated();
			break;
		case REFRESHING:
			// Zero padding shows the head at exactly its natural height while loading.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	// The list's tag is the type the fragment gives; each type keeps its own last refresh time.
	private void showLastUpdated() {
		String time = PerfHelper.getStringData("refresh_time_" + getTag());
		if (time != null && !"".equals(time)) {
			lastUpdatedTextView.setText(getResources().getString(R.string.pull_to_refresh_update) + time);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
		} else {
			lastUpdatedTextView.setVisibility(View.GONE);
		}
	}

	public void onRefreshComplete(String type) {
		// showLastUpdated reads refresh_time_ plus getTag(), so the stored time shows only when
		// this list's tag string equals type.
		PerfHelper.setInfo("refresh_time_" + type,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		state = DONE;
		changeHeaderViewByState();
		showLastUpdated();
	}
}
