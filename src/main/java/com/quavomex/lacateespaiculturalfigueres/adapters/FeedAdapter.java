/*
 * Binds a list of FeedInput items to RecyclerView rows in four shapes chosen by each item's
 * feed_type: 0 a plain title row, 1 an RSS article, 2 an Instagram post, 3 a YouTube embed.
 * getItemViewType returns feed_type. onCreateViewHolder uses that value to pick the layout and
 * holder subclass, and onBindViewHolder switches on the same value to cast both the item and the
 * holder. Every holder extends ViewHolder, which holds cardView and articleName.
 */
package com.quavomex.lacateespaiculturalfigueres.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.auxclasses.YoutubeWebFragment;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedInstagramInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedRSSInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedYoutubeInput;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    /*****************************************************************************
     *                                                   Members
     ****************************************************************************/
    private ArrayList<FeedInput> mData;
    private LayoutInflater mInflater;

    public FeedAdapter(Context context, ArrayList<FeedInput> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // Must be set before the adapter is attached; RecyclerView does not allow changing it
        // while observers are registered.
        setHasStableIds(true);
    }


    /*****************************************************************************
     *                                                  Inflate Layout Methods
     ****************************************************************************/

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder vh = null;
        // viewType is the feed_type from getItemViewType. A value outside 0 to 3 leaves vh null.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.feed_input_layout, parent, false);
                vh = new ViewHolder(view);
                break;
            case 1:
                view = mInflater.inflate(R.layout.rss_feed_input_layout, parent, false);
                vh = new RSSViewHolder(view);
                break;
            case 2:
                view = mInflater.inflate(R.layout.instagram_feed_input_layout, parent, false);
                vh = new InstagramViewHolder(view);
                break;
            case 3:
                view = mInflater.inflate(R.layout.youtube_feed_input_layout, parent, false);
                vh = new YoutubeViewHolder(view);
                break;

            default:
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder was created for this same feed_type, so the casts below hold as long as items
        // of type 1, 2 and 3 are FeedRSSInput, FeedInstagramInput and FeedYoutubeInput.
        switch (mData.get(position).feed_type) {
            case 0:
                holder.articleName.setText(mData.get(position).title);
                break;
            case 1:
                final FeedRSSInput feedRSSInput = (FeedRSSInput) mData.get(position);
                RSSViewHolder rssHolder = (RSSViewHolder)holder;
                rssHolder.instagramImageFeed.setAdjustViewBounds(true);
                // CENTER_CROP fills the image view and crops whatever overflows, so article images
                // of any shape share one frame.
                rssHolder.instagramImageFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.loadUrlImageIntoImageView(feedRSSInput.imageUrl,rssHolder.instagramImageFeed);
                rssHolder.articleName.setText(feedRSSInput.title);
                rssHolder.articleDescription.setText(feedRSSInput.description);
                // Categories are joined with single spaces, so ["music","theatre"] shows "music
                // theatre".
                rssHolder.articleTags.setText(TextUtils.join(" ", feedRSSInput.categories));
                rssHolder.regularButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                rssHolder.articleDate.setText(getFeedRSSDate(feedRSSInput.date));
                break;
            case 2:
                FeedInstagramInput feedInstagramInput = (FeedInstagramInput) mData.get(position);
                InstagramViewHolder instagramHolder = (InstagramViewHolder) holder;
                instagramHolder.instagramImageFeed.setAdjustViewBounds(true);
                instagramHolder.instagramImageFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);
                instagramHolder.articleName.setText(feedInstagramInput.title);
                // A like count of 12 shows as "12 likes".
                instagramHolder.articleLike.setText(feedInstagramInput.getFeedLikes() + " likes");
                instagramHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                ViewUtils.loadUrlImageIntoImageView(feedInstagramInput.imageUrl,instagramHolder.instagramImageFeed);
                ViewUtils.loadUrlImageIntoImageView(feedInstagramInput.profilePic,instagramHolder.profilePic);
                break;
            case 3:
                FeedYoutubeInput feedYoutubeInput = (FeedYoutubeInput) mData.get(position);
                YoutubeViewHolder youtubeHolder = (YoutubeViewHolder) holder;
                youtubeHolder.instagramImageFeed.setAdjustViewBounds(true);
                youtubeHolder.instagramImageFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A new YoutubeWebFragment is created on every bind and puts the embed URL into
                // webViewContainer, in place of the player of the post bound before.
                youtubeHolder.webViewContainer.removeAllViews();
                YoutubeWebFragment youtubeFeedFragment = new YoutubeWebFragment();
                youtubeFeedFragment.getWebView(youtubeHolder.webViewContainer, feedYoutubeInput.getEmbedUrl(),"",true,false,false,false);
                break;
            default:
                break;
        }
    }

    /**
     * Pattern "MMMM dd yyyy" in the default locale gives the full month name, a zero-padded day (5
     * becomes 05) and a four-digit year. A new formatter is made on each call, so no
     * SimpleDateFormat instance is shared between calls.
     */
    public String getFeedRSSDate(Date date) {
        final String DATE_FORMAT = "MMMM dd yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        return dateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        // One row for each element of the held list, with no header or footer rows.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).feed_type;
    }

    /**
     * Returns the position it is given, not the FeedInput at that position.
     */
    public int getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /***************************************************************************
     *                                                     ViewHolders
     *************************************************************************/

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView articleName;

        ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_id);
            articleName = view.findViewById(R.id.articleName);
        }
    }

    /**
     * Views of rss_feed_input_layout; instagramImageFeed here shows the article image.
     */
    public class RSSViewHolder extends ViewHolder {
        TextView articleDate;
        TextView articleTags;
        TextView articleDescription;
        TextView regularButton;
        ImageView instagramImageFeed;

        RSSViewHolder(View view) {
            super(view);
            articleDate = view.findViewById(R.id.articleDate);
            articleTags = view.findViewById(R.id.article_tags);
            articleDescription = (TextView) view.findViewById(R.id.articleDescription);
            regularButton = (TextView) view.findViewById(R.id.read_btn);
            instagramImageFeed = (ImageView) view.findViewById(R.id.instagram_image_feed);
        }
    }

    /**
     * Views of instagram_feed_input_layout: the post image, the poster's profile picture, the like
     * count and a like button.
     */
    public class InstagramViewHolder extends ViewHolder {
        TextView feedSocialMedia;
        TextView likeButton;
        TextView articleLike;
        ImageView profilePic;
        ImageView instagramImageFeed;


        InstagramViewHolder(View view) {
            super(view);
            feedSocialMedia = view.findViewById(R.id.feedSocialMedia);
            likeButton = (TextView) view.findViewById(R.id.like_btn);
            articleLike = (TextView) view.findViewById(R.id.articleLike);
            profilePic = (ImageView) view.findViewById(R.id.profile_pic);
            instagramImageFeed = (ImageView) view.findViewById(R.id.instagram_image_feed);
        }
    }

    /**
     * webViewContainer receives the embedded player on each bind. cardView is looked up again here
     * with the same id the base constructor uses.
     */
    public class YoutubeViewHolder extends ViewHolder {
        TextView regularButton;
        ImageView instagramImageFeed;
        LinearLayout webViewContainer;

        YoutubeViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_id);
            regularButton = (TextView) view.findViewById(R.id.read_btn);
            instagramImageFeed = (ImageView) view.findViewById(R.id.instagram_image_feed);
            webViewContainer = (LinearLayout) view.findViewById(R.id.youtube_feed_webview);
        }
    }

}
