/*
 * The header's visible height is the height in its LayoutParams. onTouchEvent changes it as the
 * finger moves, and stopRefresh resets it. The refreshing and loading flags block a second
 * onRefresh or onLoadMore until the owner calls stopRefresh or stopLoadMore. The footer only
 * exists after the first setAdapter call. A pull that moved beyond the touch slop turns its
 * release into ACTION_CANCEL, so the row under the finger gets no click.
 */
package com.bralatro.user.ui.pulltoreflesh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralatro.user.R;

/**
 * A ListView with pull-to-refresh and load-more. The header is the list's first row: pulling it
 * down past its full height and letting go calls onRefresh. The footer, while load is enabled,
 * calls onLoadMore on a tap, or on reaching the end of the list when auto load is on.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** The header follows the finger at this fraction of the pull. */
	private static final float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHintText;
	private ProgressBar headerProgressBar;
	private View footerView;
	private View footerLayout;
	private TextView footerHintText;
	private ProgressBar footerProgressBar;
	private int headerHeight;
	/**
	 * -1 means no move has been seen since the last release. The first MOVE then sets a baseline
	 * instead of jumping.
	 */
	private float lastY = -1;
	private float downY;
	/** True once the finger has pulled the header past the touch slop: that gesture is no click. */
	private boolean pulled = false;
	/**
	 * Instance initializers run after the super constructor, so getContext is already set here.
	 */
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean autoLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// super.setOnScrollListener registers this class directly, so onScroll can drive auto
		// load.
		super.setOnScrollListener(this);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		View header = LayoutInflater.from(context).inflate(R.layout.vw_header, null);
		headerContent = header.findViewById(R.id.header_content);
		headerHintText = (TextView) header.findViewById(R.id.header_hint_text);
		headerProgressBar = (ProgressBar) header.findViewById(R.id.header_progressbar);
		// The header starts collapsed, before it is added as the first row.
		setVisibleHeight(0);
		addHeaderView(header);

		footerView = LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
		footerLayout = footerView.findViewById(R.id.footer_layout);
		footerHintText = (TextView) footerView.findViewById(R.id.footer_hint_text);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_progressbar);
		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Starts with load disabled: the footer layout stays GONE until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footerAdded keeps repeated setAdapter calls from adding the footer twice.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE keeps the header in the layout but hides its content. The pull itself is
		// blocked by pullRefreshEnable.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Also resets the hint and hides the spinner, whatever the footer was showing.
		footerHintText.setText(R.string.footer_hint_load_normal);
		footerProgressBar.setVisibility(View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgressBar.setVisibility(View.GONE);
		headerHintText.setText(R.string.header_hint_refresh_normal);
		// Collapsing to 0 lets the next pull start from nothing.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgressBar.setVisibility(View.GONE);
		footerHintText.setText(R.string.footer_hint_load_normal);
	}

	private void startLoadMore() {
		// The loading flag makes taps and scroll callbacks during a load do nothing until
		// stopLoadMore.
		if (pullLoadEnable && !loading) {
			loading = true;
			footerProgressBar.setVisibility(View.VISIBLE);
			footerHintText.setText(R.string.footer_hint_load_ready);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		if (lp == null) {
			// Before layout the header may have no LayoutParams, so a full-width one is made.
			// Negative heights clamp to 0.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used so that the list's own scrolling does not distort the delta.
			lastY = downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the move only when the list is at its top and the header is already
			// showing or the finger moves down. An upward move therefore shrinks a shown header
			// before the list scrolls.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// With OFFSET_RADIO 1.8, a 90-pixel move grows the header by 50 pixels. The int
				// cast drops fractions, so a move under 1.8 pixels adds nothing.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				headerHintText.setText(getVisibleHeight() > headerHeight ? R.string.header_hint_refresh_ready
						: R.string.header_hint_refresh_normal);
				pulled |= ev.getRawY() - downY > touchSlop;
				// Returning true without calling super keeps the list from scrolling while the
				// header takes the move.
				return true;
			}
			break;
		// Every action other than DOWN and MOVE ends the gesture here.
		default:
			lastY = -1;
			// A strict greater-than decides the release: with headerHeight 60, a visible 75 starts
			// a refresh and settles at 60, while a visible 60 collapses.
			if (pullRefreshEnable && !refreshing && getVisibleHeight() > headerHeight) {
				refreshing = true;
				setVisibleHeight(headerHeight);
				headerProgressBar.setVisibility(View.VISIBLE);
				headerHintText.setText(R.string.header_hint_refresh_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setVisibleHeight(0);
			}
			if (pulled) {
				pulled = false;
				// Changing the event to CANCEL before super sees it stops the pressed row from
				// getting a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires whenever the last row is visible, and startLoadMore's own checks stop repeats.
		// totalItemCount includes the header and footer rows, so an adapter with no items still
		// triggers it.
		if (autoLoadEnable && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
