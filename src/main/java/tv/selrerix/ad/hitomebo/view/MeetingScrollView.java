/*
 * ScrollView that tells a listener whenever a scroll change brings the visible bottom edge within
 * scrollBottomMargin pixels of the first child's bottom. The check runs on every scroll change, so
 * the listener can fire many times while the view stays near the bottom and must cope with
 * repeated calls.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import timber.log.Timber;

public class MeetingScrollView extends ScrollView
{
	public MeetingScrollView(Context context) {
		super(context);
	}

	public MeetingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeetingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface ScrollToBottomListener {
		void onScrollToBottom(MeetingScrollView scrollView);
	}

	private ScrollToBottomListener scrollToBottomListener;
	/**
	 * Pixels before the end that still count as the bottom; 0 means the exact end.
	 */
	private int scrollBottomMargin = 0;

	public void setScrollToBottomListener(ScrollToBottomListener listener) {
		scrollToBottomListener = listener;
	}

	public void setScrollBottomMargin(int margin) {
		scrollBottomMargin = margin;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		View view = getChildAt(0);
		// With no listener or no child, the method returns after the superclass update.
		if (scrollToBottomListener == null) return;
		if (view == null) return;

		// For example, with view height 800, t 1150, child height 2000 and margin 100, 1950 >=
		// 1900, so the listener fires. At t 1000, 1800 < 1900, so it does not.
		if ((this.getHeight() + t) >= (view.getHeight() - scrollBottomMargin)) {
			// an action to be performed when the scrollview has reached to the bottom
			Timber.d("====aaaaa" + (t + this.getHeight()) + "/" + view.getHeight() + "/" + scrollBottomMargin);
			scrollToBottomListener.onScrollToBottom(this);
		} else {
			Timber.d("====bbbbb" + (t + this.getHeight()) + "/" + view.getHeight() + "/" + scrollBottomMargin);
		}
	}
}
