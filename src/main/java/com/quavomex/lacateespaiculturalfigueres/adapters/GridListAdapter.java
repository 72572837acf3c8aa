/*
 * Adapts a list of issues to grid tiles, where grid position n shows
 * all_issues[issues_indexes[n]], so only a chosen subset of issues is shown, in a chosen order.
 * getView reuses or creates a MenuCellLayout and restyles all of its children: title, a fixed
 * "free" price, a read button and an erase button set by issue kind and download state, and the
 * cover thumbnail. The button listeners cast the button's context to MenuActivity and call into
 * it, so the tiles must be inflated from a MenuActivity. Both lists are static and shared by every
 * instance.
 */
package com.quavomex.lacateespaiculturalfigueres.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.classes.LocalIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.PreviewIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.RemoteIssue;
import com.quavomex.lacateespaiculturalfigueres.utils.Appearence;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.SharedPrefUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;
import com.quavomex.lacateespaiculturalfigueres.views.MenuCellLayout;

import java.io.File;
import java.util.ArrayList;

public class GridListAdapter extends BaseAdapter {

	/*****************************************************************************
	 *                                                   Members
	 ****************************************************************************/
	static ArrayList<Issue> all_issues = new ArrayList<Issue>();
	static ArrayList<Integer> issues_indexes = new ArrayList<Integer>();
	int tileWidth;
	int numCols;
	
	/*****************************************************************************
	 *                                                   Constructors
	 ****************************************************************************/
	public GridListAdapter(ArrayList<Issue> all_issues, ArrayList<Integer> issues_indexes, int tileWidth, int numCols){

		this.all_issues = all_issues;
		this.issues_indexes = issues_indexes;
		this.tileWidth = tileWidth;
		this.numCols = numCols;
	}
	
	/**
	 * Replaces both lists together, since each index must point into the issue list it is paired
	 * with.
	 */
	public void setNewInfo(ArrayList<Issue> all_issues, ArrayList<Integer> issues_indexes){
		this.all_issues = all_issues;
		this.issues_indexes = issues_indexes;
	}
	
	@Override
	public int getCount() {
		// Counts indexes, not issues: with 10 issues and indexes [2, 5, 7] the grid has 3 tiles,
		// and tile 1 shows all_issues[5].
		return issues_indexes.size();
	}

	@Override
	public Object getItem(int position) {
		return all_issues.get(issues_indexes.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Every tile is of type 0, so an empty list still reports the one type a grid requires.
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		final Issue issue = all_issues.get(issues_indexes.get(position));

		MenuCellLayout tile = null;
		// There is only one view type, so any convertView came from this adapter and is a
		// MenuCellLayout.
		if (convertView == null){
			tile = new MenuCellLayout(parent.getContext());
		}
		else{
			tile = (MenuCellLayout) convertView;
		}

		// Made on every call to read whether this issue is downloaded.
		SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(parent.getContext());

		// PRICE
		TextView price = (TextView) tile.findViewById(R.id.price_id);
		// Every child is set again on each call, because a recycled tile still holds the previous
		// issue's text, buttons and listeners.
		Typeface font = Typeface.createFromAsset(parent.getResources().getAssets(), "fonts/ReplicaBold.otf");
		price.setTypeface(font);
		price.setTextColor(Appearence.getFontColor(parent.getContext()));
		// Every tile shows the same free price string, whatever the issue.
		price.setText(parent.getResources().getString(R.string.free));

		TextView tv = (TextView) tile.findViewById(R.id.issue_title);
		tv.setTextColor(Appearence.getFontColor(parent.getContext()));
		tv.setText(issue.title);

		// GET BUTTON
		final Button read_button = (Button) tile.findViewById(R.id.read_id);
		read_button.setTextColor(Appearence.getFontColor(parent.getContext()));
		// The read button's label and action depend on the issue kind and download state; see
		// setPreviewButton.
		setPreviewButton(read_button, issue, sharedPrefUtils);

		// ERASE BUTTON
		final Button erase_button = (Button) tile.findViewById(R.id.erase_id);
		erase_button.setTextColor(Appearence.getFontColor(parent.getContext()));
		setDownloadButton(erase_button, issue, sharedPrefUtils);

		// IMAGEVIEW
		RelativeLayout image_parent = (RelativeLayout) tile.findViewById(R.id.image_parent_id);
		final ImageView image_view = (ImageView) image_parent.findViewById(R.id.image_id);


		View noCover = tile.findViewById(R.id.no_cover);

		// With neither thumbnail, the spinner and image are hidden and the placeholder shown.
		// Otherwise a recycled tile's image is cleared, so the previous issue's cover does not stay
		// while this one loads or if it fails.
		if (issue.cover_thumb==null && issue.coverimage_thumb_vertical==null){
			final ProgressBar pb = (ProgressBar) tile.findViewById(R.id.tile_progress);
			pb.setVisibility(View.GONE);
			image_view.setVisibility(View.GONE);
			noCover.setVisibility(View.VISIBLE);
		}
		else{
			noCover.setVisibility(View.GONE);
			image_view.setImageDrawable(null);
			// Thumbnails are looked up in the issue's folder, and both the horizontal and vertical
			// names are passed.
			ViewUtils.loadBothOrientatedImages(image_parent.getContext(), new File(issue.getIssueFolderPath(image_parent.getContext())),
					issue.cover_thumb, issue.coverimage_thumb_vertical, image_view, new ViewUtils.ImageLoadResponse() {
				@Override
				public void onImageLoadSuccess(View imageView) {
					// The progress bar is found through the loaded view's own parent, not through
					// the tile captured when loading started.
					if(imageView != null){
						RelativeLayout image_parent =  ((RelativeLayout)imageView.getParent());
						final ProgressBar pb = (ProgressBar) image_parent.findViewById(R.id.tile_progress);
						pb.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onImageLoadFailed(ViewGroup imageContainer) {

				}
			});
		}


		return tile;

	}

	/**
	 * Checked in order. A PreviewIssue only logs, leaving the button as it was. A LocalIssue gets
	 * Install with code 3 if its zip path ends in "zip" and the file exists, and View otherwise.
	 * Any other issue gets Preview when not downloaded, Install with code 2 when downloaded and
	 * the zip file exists, and View otherwise.
	 */
	public static void setPreviewButton(Button read_button, Issue issue,
            SharedPrefUtils sharedPrefUtils) {


		if (issue instanceof PreviewIssue){
			System.out.println("setPreviewButton");
		}
		else if(issue instanceof LocalIssue){
			if ("zip".equals(FileUtils.getExtension(new File(issue.getIssueZipPath(read_button.getContext())))) &&  new File(issue.getIssueZipPath(read_button.getContext()) ).exists() ){
				MenuActivity menuActivity = ((MenuActivity)read_button.getContext());
				createInstallButton(read_button, issue, 3);
			}
			else{
				createViewButton(read_button, issue);
			}
		}
		else if (!sharedPrefUtils.isIssueDownloaded(issue)) {
			createPreviewButton(read_button, issue);
		} else if ("zip".equals(FileUtils.getExtension(new File(issue.getIssueZipPath(read_button.getContext())))) &&  new File(issue.getIssueZipPath(read_button.getContext()) ).exists()) {
			MenuActivity menuActivity = ((MenuActivity) read_button.getContext());
			createInstallButton(read_button, issue, 2);
		} else {
			createViewButton(read_button, issue);
		}
	}

	/**
	 * LocalIssue and downloaded issues get Delete; all other issues get Download.
	 */
	public static void setDownloadButton(Button erase_button, Issue issue, SharedPrefUtils sharedPrefUtils) {

		if (issue instanceof LocalIssue) {
			createDeleteButton(erase_button, issue);
		} else if (sharedPrefUtils.isIssueDownloaded(issue)) {
			createDeleteButton(erase_button, issue);
		} else {
			createDownloadButton(erase_button, issue);
		}
	}

	public static void createDownloadButton(final Button erase_button,
			final Issue issue) {


		// Both text and listener are replaced, so a recycled button loses its earlier action. The
		// click casts the context to MenuActivity.
		erase_button.setText(R.string.download);
		erase_button.setClickable(true);
		erase_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((MenuActivity) erase_button.getContext()).download_issue(
						erase_button.getContext(), issue);
			}
		});
	}

	public static void createDeleteButton(final Button erase_button,
			final Issue issue) {
		erase_button.setText(R.string.delete);
		// setOnClickListener also makes the button clickable, so no setClickable call is needed
		// here.
		erase_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MenuActivity) erase_button.getContext())
						.tryToDeleteIssue(issue);
			}
		});
	}
	
	/**
	 * The click asks MenuActivity to preview this issue.
	 */
	public static void createPreviewButton(final Button read_button, final Issue issue){
		
		read_button.setText(R.string.preview);
		read_button.setClickable(true);
		read_button.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
                ((MenuActivity) read_button.getContext()).do_preview(issue);
            }
        });
    }

	/**
	 * The click asks MenuActivity to open this issue.
	 */
	public static void createViewButton(final Button read_button, final Issue issue) {
		read_button.setText(R.string.view);
		read_button.setClickable(true);
		read_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MenuActivity) read_button.getContext()).tryToOpenIssue(issue);
			}
		});
	}


	/**
	 * returnValue is passed on unchanged: 2 from the downloaded-issue branch, 3 from the
	 * LocalIssue branch. At click time a RemoteIssue goes to do_install_remote and any other issue
	 * type goes to do_install.
	 */
	public static void createInstallButton(final Button view_button, final Issue issue, final int returnValue){


				view_button.setText(R.string.install);
				view_button.setClickable(true);
				view_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(issue instanceof RemoteIssue) {
							((MenuActivity) view_button.getContext()).do_install_remote(issue, returnValue);
						}else{
							((MenuActivity) view_button.getContext()).do_install(issue, returnValue);
						}
					}
				});

	}


	@Override
	public boolean areAllItemsEnabled() {
		// No tile is enabled as an item, so the grid sends no item clicks; the buttons inside each
		// tile handle all input.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when the index list changes.
		return false;
	}


	/**
	 * Observers are not kept, so notifyDataSetChanged on this adapter reaches no registered grid.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when issues_indexes is empty, so an AdapterView's empty view is
		// not shown.
		return false;
	}

}
