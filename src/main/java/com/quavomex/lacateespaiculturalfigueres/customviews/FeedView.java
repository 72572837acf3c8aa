/*
 * Shows a horizontal, date-sorted feed in a RecyclerView under a "Recent Posts" title row.
 * instantiate shows the given entries; if there are none, it starts three asynchronous parsers (a
 * news XML feed, an Instagram JSON feed and a YouTube XML feed) and shows four placeholder entries
 * meanwhile. Each parser result goes to addFeedCategory, which appends it to the shared data list
 * and counts it; once three results have arrived, the adapter is rebuilt with everything.
 * instantiate must run before any setAdapter call, because it creates recyclerView.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.adapters.FeedAdapter;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.FeedXmlParser;
import com.quavomex.lacateespaiculturalfigueres.utils.InstagramFeedJSONParserAsyncTask;
import com.quavomex.lacateespaiculturalfigueres.utils.YoutubeFeedXmlParser;
import com.quavomex.lacateespaiculturalfigueres.views.RegularTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FeedView extends RelativeLayout {
	RecyclerView recyclerView;
	ArrayList<FeedInput> data;
	/**
	 * Counts parser results received since the last instantiate; compared against MAIN_FEED, the
	 * number of sources awaited.
	 */
	private int CURRENT_FEED;
	private int MAIN_FEED = 3;

	public FeedView(Context context) {
		super(context);
		init();
	}

	public FeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FeedView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	public void init() {
		data = new ArrayList<>();

		// The context is cast to Activity, so building this view from any other context throws
		// ClassCastException.
		int width = DeviceUtils.getScreenSize((Activity) getContext())
				.fullWidth;
		int height = (int) getResources().getDimension(
				R.dimen.feed_layout_height);

		// The width is the full screen width and the height is the feed_layout_height dimension,
		// using AbsListView layout params.
		this.setLayoutParams(new AbsListView.LayoutParams(width, height));
	}

	public void instantiate(ArrayList<FeedInput> feed_data) {
		// parsed feeds are appended to data, so it must not be null
		this.data = feed_data != null ? feed_data : new ArrayList<FeedInput>();
		// Resetting the counter makes the next three callbacks be counted from zero.
		CURRENT_FEED = 0;

		recyclerView = new RecyclerView(getContext());
		recyclerView.setHasFixedSize(true);
		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		if (feed_data == null || feed_data.size() == 0) {
			FeedXmlParser FxmlP = new FeedXmlParser(getContext(),
					new FeedXmlParser.OnFeedParsed() {
						@Override
						public void feedParsed(ArrayList<FeedInput> xmlParsed) {
							addFeedCategory(xmlParsed);
						}
					});
			FxmlP.execute("https://news.example/feed/");

			InstagramFeedJSONParserAsyncTask IGjSONP = new InstagramFeedJSONParserAsyncTask(
					getContext(),
					new InstagramFeedJSONParserAsyncTask.JSONParserListener() {
						@Override
						public void receiveJSONParser(
								ArrayList<FeedInput> jSONParsed) {
							addFeedCategory(jSONParsed);
						}
					});
			IGjSONP.execute("https://www.instapi.io/u/sampleuser");

			YoutubeFeedXmlParser YxmlP = new YoutubeFeedXmlParser(getContext(),
					new FeedXmlParser.OnFeedParsed() {
						@Override
						public void feedParsed(ArrayList<FeedInput> xmlParsed) {
							addFeedCategory(xmlParsed);
						}
					});
			YxmlP.execute("https://www.youtube.com/feeds/videos.xml?channel_id=UCdbiI9SgC8fRZkZ7r9aS4cg");
			// The four placeholders are passed to the adapter but never added to data, so they
			// disappear when addFeedCategory replaces the adapter.
			ArrayList<FeedInput> fakeData = new ArrayList<>();
			fakeData.add(new FeedInput(true));
			fakeData.add(new FeedInput(true));
			fakeData.add(new FeedInput(true));
			fakeData.add(new FeedInput(true));
			setAdapter(fakeData);
		} else
			setAdapter(this.data);

		LinearLayout titleLayout = new LinearLayout(getContext());
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		RegularTextView feed_title = new RegularTextView(this.getContext());
		feed_title.setFontFamily("replica_bold");
		titleLayout.addView(feed_title);
		feed_title.setText("Recent Posts" + " " + "\u2192");
		feed_title.setAllCaps(true);
		feed_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.feed_recent_posts_size));

		RelativeLayout.LayoutParams recycler_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		recycler_params.topMargin = getResources().getDimensionPixelSize(
				R.dimen.feed_layout_height_tit_height);
		// The top margin equals the title row's height, which places the list just below the
		// title.
		this.addView(recyclerView, recycler_params);

		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(
								R.dimen.feed_layout_height_tit_height));
		// The title row is pinned to the top-left corner and inset by the shadow dimension on the
		// top and left.
		layout_params.addRule(ALIGN_PARENT_TOP, TRUE);
		layout_params.addRule(ALIGN_PARENT_LEFT, TRUE);
		layout_params.topMargin = getResources().getDimensionPixelSize(
				R.dimen.feed_layout_shadow);
		layout_params.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.feed_layout_shadow);

		this.addView(titleLayout, layout_params);
	}

	/**
	 * Each callback raises the count. For example, counts 1 and 2 leave the placeholders visible,
	 * and at 3 the test 3 > 2 passes and all collected entries are shown. Any later callback
	 * rebuilds the adapter again.
	 */
	public void addFeedCategory(ArrayList<FeedInput> data) {
		CURRENT_FEED++;
		this.data.addAll(data);
		if (CURRENT_FEED > (MAIN_FEED - 1))
			setAdapter(this.data);
	}

	public void setAdapter(ArrayList<FeedInput> data) {

		// Sorts the given list in place with the newest first: an earlier o1 returns 1, which
		// moves it after o2. Every entry needs a non-null date.
		Collections.sort(data, new Comparator<FeedInput>() {
			public int compare(FeedInput o1, FeedInput o2) {
				if (o1.date.before(o2.date))
					return 1;
				if (o1.date.equals(o2.date))
					return 0;
				return -1;
			}

		});
		// A new adapter is made on every call and replaces the previous one.
		FeedAdapter adapter = new FeedAdapter(this.getContext(), data);
		adapter.setHasStableIds(true);
		recyclerView.setAdapter(adapter);
	}
}
