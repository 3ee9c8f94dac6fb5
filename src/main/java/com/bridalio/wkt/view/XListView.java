/*
 * Extends ListView with a pull-down header that starts a refresh and a footer that starts loading
 * more rows, and reports both to an IXListViewListener. onTouchEvent resizes the header by
 * changing the layout height of the inner header view. Lifting past the header content's height
 * sets mPullRefreshing, pins the header open and calls onRefresh; stopRefresh later collapses it.
 * setAdapter attaches the footer, and setPullLoadEnable shows it and makes it clickable.
 * onLoadMore fires on a footer click or when scrolling stops on the last row, and stopLoadMore
 * ends it; no load starts while a refresh is running.
 */
package com.bridalio.wkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridalio.wkt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header (always the first header row) and a load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Callbacks come from touch, click or scroll handling. Each one must be ended with stopRefresh
	 * or stopLoadMore, because no new refresh or load starts while its flag is set.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	// drag distance is divided by this, so the header follows the finger slower
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * -1 means no touch is being tracked. The first event sets it, and up or cancel resets it.
	 */
	private float mLastY = -1;

	// header: the wrapper is the list row, mHeaderView's height is the visible part
	private View mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Pull threshold, read from the header content's layout height, so that layout must declare a
	 * fixed pixel height.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Stops the footer being added twice across setAdapter calls, and tells onScrollStateChanged
	 * that the last row is the footer.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Off by default: the footer content stays hidden and startLoadMore returns at once until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The view is registered as its own scroll listener, so the footer's scroll trigger works
		// without the caller setting one.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerWrapper = new LinearLayout(context);
		// Inflated against the wrapper so it gets LinearLayout params, then added with height 0.
		// The header starts collapsed, and the wrapper, not mHeaderView, is the list row.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, headerWrapper, false);
		headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		addHeaderView(headerWrapper);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Only the content is hidden; the footer row itself stays in the list.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer is added once, before the first adapter
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// isSelectable false keeps the footer row out of selection and item clicks; its
			// content's own click listener still fires.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses a header that may be partly pulled; touch handling stops growing it once
			// the flag is false.
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Drops any load in flight and shows the hint text instead of the spinner.
			mPullLoading = false;
			setFooterLoading(false);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends the refresh and hides the header; no-op when not refreshing. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Stamps the hint's time line with the hour and minute the refresh ended.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/** Ends loading more; no-op when not loading. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		// One load at a time and none during a refresh; a refused call leaves the footer
		// unchanged.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamps at zero, since a fast upward drag can make the new height negative.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Returns early on repeated calls during a drag, so texts and rotation change only when
		// the state does.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// the arrow points up when releasing will refresh
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds from this event when no DOWN was seen, so the first MOVE gives a delta of zero
		// instead of a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes only while the first row is on screen. Once the header shows, upward moves
			// shrink it too. Example: a 90 px downward move adds 90 / 1.8 = 50 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// Crossing mHeaderHeight switches the hint and arrow to ready; dropping back below
				// restores normal.
				setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list scrolled to the header while it resizes.
				setSelection(0);
			}
			break;
		default:
			// up or cancel: refresh when pulled past the header height
			mLastY = -1;
			// Any other action, up and cancel included, ends the drag. A pull past mHeaderHeight
			// snaps the header to exactly that height while refreshing; a shorter pull, or any
			// pull with refresh disabled, collapses it to 0.
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// The list still handles every event, so ordinary scrolling and clicks work alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * getCount includes the header and footer rows, so the last position is the footer row. The
	 * check runs only when scrolling comes to rest.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrolled to the footer: load more
		if (scrollState == SCROLL_STATE_IDLE && mIsFooterReady
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Scroll positions are not tracked here; onScrollStateChanged reads them through
	 * getLastVisiblePosition instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
