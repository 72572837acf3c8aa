/*
 * Describes a zoomable image element. returnView creates a ZoomView laid out from the origin at
 * the overlay's size, hands this overlay to the view for setup and gives the view its id. levels,
 * image size and extension go through a Parcel after the superclass fields. articlePath is not
 * parceled, so setArticlePath must be called again on an unparceled copy.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.ZoomView;

public class ZoomOverlay extends Overlay implements Parcelable
{
	public int			levels;
	public float		imgWidth;
	public float		imgHeight;
	public String		ext;
	private String      articlePath;

	public ZoomOverlay() {}

	/* GETTERS / SETTERS */
	public void setArticlePath(Article article){
		// Stores the folder with a trailing slash, or an empty string when file_string is null, so
		// callers can prepend it directly to a file name.
		if (article.file_string != null){
			articlePath = article.file_string + "/";
		} else {
			articlePath = "";
		}
	}
	
	public String getArticlePath(){
		return articlePath;
	}
	
	/**
	 * Methods derived from Overlay
	 */
	@Override
	public ZoomView returnView(Context context)
	{
		ZoomView vw = new ZoomView(context);
		
		// Places the view at the origin rather than at x and y, using only the width and height.
		vw.layout(0, 0, (int)(0+w), (int)(0+h));
		vw.initWithOverlay(this);
		vw.setId(id);

		return vw;
	}

	/**
	 * Methods derived from Parcelable
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// This order must match the Parcel constructor's reads.
		super.writeToParcel(out, flags);
		out.writeInt(levels);
		out.writeFloat(imgWidth);
		out.writeFloat(imgHeight);
		out.writeString(ext);
	}

	public static final Parcelable.Creator<ZoomOverlay> CREATOR = new Parcelable.Creator<ZoomOverlay>()
	{
		@Override
		public ZoomOverlay createFromParcel(Parcel in)
		{
			return new ZoomOverlay(in);
		}

		@Override
		public ZoomOverlay[] newArray(int size)
		{
			return new ZoomOverlay[size];
		}
	};

	protected ZoomOverlay(Parcel in)
	{
		super(in);
		levels 		= in.readInt();
		imgWidth 	= in.readFloat();
		imgHeight 	= in.readFloat();
		ext 		= in.readString();
	}
}
