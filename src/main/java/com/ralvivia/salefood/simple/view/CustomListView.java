/*
 * Runs two mechanisms on one ListView. A touch state machine moves a hidden header from DONE
 * through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING by changing its top padding as the
 * finger moves, and calls OnRefreshListener when the header is released far enough. Scroll-stop
 * callbacks and a footer click start a load through OnLoadListener, guarded by isLoading and
 * hasMore. The two exclude each other: no load starts while refreshing, and no pull is tracked
 * while loading. The caller ends each one with onRefreshComplete or onLoadComplete.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部加载更多的列表。
 * 列表顶部固定有一个下拉刷新头部(addHeaderView，不可点击)，所以 getHeaderViewsCount() 为 1，
 * 调用方在点击事件里用 position - getHeaderViewsCount() 取适配器里的数据。
 * 底部有一个“加载更多”脚部(不可点击为列表项)：滑到底部或点它时回调 OnLoadListener.onLoad()，
 * 调用方加载完调用 onLoadComplete()，再用 haveMore()/noHaveMore() 说明还有没有下一页；
 * 不分页的列表用 setMoreViewVisible(View.GONE) 把它隐藏。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    // 下拉头部的状态
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    // 手指移动距离与头部露出距离之比
    private static final int RATIO = 3;

    private LinearLayout headView;
    private TextView arrowView;
    private ProgressBar headProgress;
    private TextView tipsText;
    private TextView lastUpdatedText;
    /**
     * Natural height of the header, measured once in init. Drag offsets are compared with it, and
     * it sets how far the header is pushed off screen.
     */
    private int headContentHeight;

    private View moreView;
    private View moreContent;
    private ProgressBar moreProgress;
    private TextView moreText;

    private int state = DONE;
    /**
     * True once a drag start point has been recorded while the list was at its top; cleared on
     * release or cancel.
     */
    private boolean isRecored;
    private int startY;
    /**
     * Index of the first visible row, kept current by onScroll. 0 means the header row is at the
     * top, which is the only time a pull is tracked.
     */
    private int firstItemIndex;

    private boolean isRefreshable;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private boolean isLoading;
    /**
     * Starts true, so loads are allowed before the caller reports anything about pages.
     */
    private boolean hasMore = true;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.view_custom_list_head, null);
        arrowView = (TextView) headView.findViewById(R.id.view_list_head_arrow);
        headProgress = (ProgressBar) headView.findViewById(R.id.view_list_head_progress);
        tipsText = (TextView) headView.findViewById(R.id.view_list_head_tips);
        lastUpdatedText = (TextView) headView.findViewById(R.id.view_list_head_time);
        // The header has no size until it is laid out, so it is measured here to get the height
        // used to hide it.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        // 头部平时藏在列表上方
        headView.setPadding(0, -headContentHeight, 0, 0);
        headView.invalidate();
        addHeaderView(headView, null, false);

        moreView = inflater.inflate(R.layout.view_custom_list_foot, null);
        moreContent = moreView.findViewById(R.id.view_list_foot_content);
        moreProgress = (ProgressBar) moreView.findViewById(R.id.view_list_foot_progress);
        moreText = (TextView) moreView.findViewById(R.id.view_list_foot_text);
        moreContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoad();
            }
        });
        // The footer's inner content view, not the footer row, takes the click that starts a load.
        addFooterView(moreView, null, false);

        setOnScrollListener(this);
        changeHeaderViewByState();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在底部(最后一行是脚部)时自动加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes the header and footer rows, so a last visible position of
            // getCount() - 1 means the footer is on screen when scrolling stops.
            startLoad();
        }
    }

    private void startLoad() {
        // A load starts only with a listener, more pages expected, no load or refresh under way
        // and the footer content visible. The footer click and the scroll-stop check both pass
        // through here, so at most one load runs at a time.
        if (loadListener == null || !hasMore || isLoading || state == REFRESHING
                || moreContent.getVisibility() != View.VISIBLE) {
            return;
        }
        // isLoading stays true until the caller invokes onLoadComplete, blocking further loads and
        // pulls.
        isLoading = true;
        moreProgress.setVisibility(View.VISIBLE);
        moreText.setText(R.string.view_list_loading);
        loadListener.onLoad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A start point is taken only when the list is already at its top, so a drag
                    // from mid-list scrolls normally.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing short of the threshold collapses the header. Releasing past it
                    // enters REFRESHING and calls the listener once.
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
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // If the list reaches its top during this drag, the current point becomes the
                    // start, so the pull is measured from there.
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }
                    if (state != REFRESHING && isRecored && !isLoading) {
                        // With a 60 px header, 90 px of drag gives offset 30, which is
                        // PULL_TO_REFRESH with padding -30 and half the header shown. 240 px gives
                        // 80, which is RELEASE_TO_REFRESH with padding 20.
                        int offset = (tempY - startY) / RATIO;
                        if (state == RELEASE_TO_REFRESH) {
                            // Keeps the list pinned at its top row while the header grows, so the
                            // drag moves the header and not the rows.
                            setSelection(0);
                            if (offset < headContentHeight && offset > 0) {
                                state = PULL_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (offset <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state == PULL_TO_REFRESH) {
                            setSelection(0);
                            if (offset >= headContentHeight) {
                                state = RELEASE_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (offset <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state == DONE && offset > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                        // In DONE the padding is left to changeHeaderViewByState, so dragging
                        // upward does not pull the header into view.
                        if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                            headView.setPadding(0, offset - headContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    // 按状态改变头部的显示
    private void changeHeaderViewByState() {
        switch (state) {
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setText(R.string.view_list_arrow_down);
                tipsText.setText(R.string.view_list_pull_to_refresh);
                break;
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setText(R.string.view_list_arrow_up);
                tipsText.setText(R.string.view_list_release_to_refresh);
                break;
            case REFRESHING:
                // REFRESHING shows the whole header with zero padding; DONE hides it again with
                // the negative height.
                headView.setPadding(0, 0, 0, 0);
                headProgress.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                tipsText.setText(R.string.view_list_refreshing);
                break;
            case DONE:
            default:
                headView.setPadding(0, -headContentHeight, 0, 0);
                headProgress.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setText(R.string.view_list_arrow_down);
                tipsText.setText(R.string.view_list_pull_to_refresh);
                break;
        }
    }

    /** 设置下拉刷新监听，设置后列表才能下拉刷新 */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Registering a listener is the only thing that turns the pull handling on.
        isRefreshable = true;
    }

    /** 设置加载更多监听 */
    public void setonLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /** 刷新完成：收起头部，记下刷新时间 */
    public void onRefreshComplete() {
        // Call once onRefresh's work is done. Until then the state stays REFRESHING, and both
        // pulls and loads are blocked.
        state = DONE;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        lastUpdatedText.setText(getContext().getString(R.string.view_list_last_updated, time));
        changeHeaderViewByState();
    }

    /** 加载更多完成 */
    public void onLoadComplete() {
        isLoading = false;
        moreProgress.setVisibility(View.GONE);
        // The footer text follows hasMore at this moment, so calling noHaveMore before or after
        // this gives the same result.
        moreText.setText(hasMore ? R.string.view_list_load_more : R.string.view_list_no_more);
    }

    /** 还有下一页 */
    public void haveMore() {
        hasMore = true;
        // While a load runs the footer shows the loading text. onLoadComplete later picks the text
        // from hasMore.
        if (!isLoading) {
            moreText.setText(R.string.view_list_load_more);
        }
    }

    /** 没有下一页了，不再加载 */
    public void noHaveMore() {
        hasMore = false;
        if (!isLoading) {
            moreText.setText(R.string.view_list_no_more);
        }
    }

    /** 显示或隐藏底部的加载更多(View.VISIBLE / View.GONE) */
    public void setMoreViewVisible(int visibility) {
        // Hiding the inner content also stops loads, because startLoad checks this view's
        // visibility.
        moreContent.setVisibility(visibility);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
