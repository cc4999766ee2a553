/*
 * Adds a load-more footer to a ListView and runs it as a small state machine. Reaching the end of
 * the list, or tapping the footer text in manual mode, calls start(), which shows the spinner and
 * asks the OnLoadMoreListener for data. The caller must then call complete() to reset the footer
 * and say whether more remains. hasMore starts false, so nothing loads until complete(true) has
 * been called once.
 */
package com.example.administrator.zhongyi.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;

public class More implements View.OnClickListener, AbsListView.OnScrollListener {

	private boolean autoRefresh = true;
	private boolean tempAutoRefresh = true;

	private boolean hasMore;
	private TextView loadMoreTextView;
	private ProgressBar progressBar;
	private View footerView;

	private OnLoadMoreListener onLoadMoreListener;

	public More(ListView listView) {
		footerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.layout_more, null);
		footerView.setOnClickListener(this);

		// If the list already has a footer, this one is not attached, though getView still returns
		// it.
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}

		progressBar = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
		loadMoreTextView = (TextView) footerView.findViewById(R.id.tv_load_more);
		loadMoreTextView.setOnClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen, e.g. first 12 plus 8 visible equals 20 total; it is
		// also true when all rows fit on screen. Clearing autoRefresh keeps further scroll
		// callbacks from starting a second load before complete() runs.
		if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore && autoRefresh) {
			if (onLoadMoreListener != null) {
				autoRefresh = false;
				start();
			}
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public View getView() {
		return footerView;
	}

	@Override
	public void onClick(View v) {
		// After complete(), autoRefresh is false only in manual mode set by setAutoRefresh(false);
		// during a load the text is disabled. Clicks on the footer itself are ignored, because
		// only the text view passes the check.
		if (!autoRefresh && onLoadMoreListener != null && v == loadMoreTextView) {
			start();
		}
	}

	private void start() {
		loadMoreTextView.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		loadMoreTextView.setText("正在加载中…");

		onLoadMoreListener.onLoadMore();
	}

	/**
	 * tempAutoRefresh remembers the chosen mode, so complete() can switch auto loading back on
	 * after start() cleared it.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		this.tempAutoRefresh = this.autoRefresh;
	}

	public void complete(boolean hasMore) {
		this.hasMore = hasMore;
		if (this.tempAutoRefresh) {
			this.autoRefresh = this.tempAutoRefresh;
		}

		footerView.setBackgroundResource(android.R.color.transparent);
		loadMoreTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (hasMore) {
			loadMoreTextView.setEnabled(true);
			loadMoreTextView.setText("点击加载更多");
		} else {
			loadMoreTextView.setEnabled(false);
			loadMoreTextView.setText("没有更多数据了");
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
