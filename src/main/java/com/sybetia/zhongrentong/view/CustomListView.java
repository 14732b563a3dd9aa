/*
 * Extends ListView with a pull-down header that triggers refresh and a footer that triggers
 * loading more. onTouchEvent drives the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING, and changeHeaderViewByState turns each into arrow, progress, text and top padding.
 * Scroll callbacks keep the first and last visible positions, which decide when a pull may start
 * and when the bottom counts as reached. Callers end each cycle with onRefreshComplete or
 * onLoadMoreComplete; until then a new refresh or load is refused.
 */
package com.sybetia.zhongrentong.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的列表。头部和底部不可点击，所以条目 id 仍是数据的下标。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private View progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init before it is attached; also the pull
	 * distance at which release triggers a refresh.
	 */
	private int headHeight;
	private int state = DONE;
	// 本次触摸是否已记下起点
	private boolean isRecored;
	private int startY;
	private int firstItemIndex;
	private int lastItemIndex;

	private View footView;
	private TextView loadMoreView;
	private View loadMoreProgress;
	private boolean canLoadMore = true;
	private boolean isLoadingMore;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before adding because an unattached view has no height yet, and the height is
		// needed to hide the header at the first state update.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.listfooter_more, null);
		loadMoreView = (TextView) footView.findViewById(R.id.load_more);
		loadMoreProgress = footView.findViewById(R.id.pull_to_refresh_progress);
		// A tap on the footer asks for the next page through the same guarded loadMore as reaching
		// the bottom.
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
		changeHeaderViewByState();
		resetFooter();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * false：已是最后一页，隐藏底部并不再加载
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// With false the footer text and progress hide; the footer row itself stays in the list.
		resetFooter();
	}

	@SuppressLint("SimpleDateFormat")
	public void onRefreshComplete() {
		// Returning to DONE hides the header again and lets the next pull start.
		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		resetFooter();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// Positions count the header as 0; e.g. first visible 5 with 8 visible gives 12, and with
		// 13 rows in all, header and footer included, row 12 is the footer, so the bottom is
		// reached.
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Only a scroll by the user ends in this state change, so the first layout never loads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == getCount() - 1) {
			loadMore();
		}
	}

	private void loadMore() {
		// Each guard blocks a case: no listener, last page, a load already running, or a refresh
		// in progress.
		if (loadMoreListener != null && canLoadMore && !isLoadingMore && state != REFRESHING) {
			isLoadingMore = true;
			loadMoreView.setText(R.string.p2refresh_doing_end_refresh);
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}

	private void resetFooter() {
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreView.setText(R.string.load_more);
		loadMoreView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts with the header row on top may begin a pull.
				if (firstItemIndex == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that brings the list to its top mid-gesture starts the pull from that
				// point instead.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (isRecored && state != REFRESHING) {
					// Finger travel is divided by RATIO with integer division: with headHeight 60,
					// a 120 px drag gives offset 40 and PULL_TO_REFRESH with padding -20, so 40 px
					// of header show; a 200 px drag gives 66, RELEASE_TO_REFRESH and padding 6.
					int offset = (tempY - startY) / RATIO;
					if (offset <= 0) {
						// Dragging back above the start snaps the header shut through DONE's
						// padding.
						state = DONE;
					} else {
						state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					}
					changeHeaderViewByState();
					if (state != DONE) {
						headView.setPadding(0, offset - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past the threshold pins the header open at padding 0 and calls
				// onRefresh; a shorter pull collapses; an ongoing refresh is left as is.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case DONE:
			// Negative padding equal to its height pushes the header fully above the list top.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured without constraint; height is exact only when the layout params give a
		// positive height, otherwise unspecified, which yields the natural height.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}
}
