package com.quavomex.lacateespaiculturalfigueres.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The overview strip: one item per article, showing the article's first miniature and its label.
 * A tap hands the article's position to the listener.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final ArrayList<ArrayList<String>> miniatures;
    private final ArrayList<String> articleNameNum;
    private final ItemClickListener clickListener;

    /**
     * The context is also the click listener: the overview activity passes itself.
     */
    public MyRecyclerViewAdapter(Context context, ArrayList<ArrayList<String>> miniatures, ArrayList<String> articleNameNum) {
        this.miniatures = miniatures;
        this.articleNameNum = articleNameNum;
        this.clickListener = (ItemClickListener) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.overview_item, parent, false));
    }

    /**
     * An article whose miniature folder is empty, or could not be listed (a single null), shows
     * no image.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArrayList<String> files = miniatures.get(position);
        String first = files.isEmpty() ? null : files.get(0);
        if (first == null) {
            holder.miniature.setImageDrawable(null);
        } else {
            ViewUtils.loadImageIntoImageView(new File(first), holder.miniature);
        }
        holder.name.setText(articleNameNum.get(position));
    }

    @Override
    public int getItemCount() {
        return miniatures.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView miniature;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            miniature = (ImageView) itemView.findViewById(R.id.overview_miniature);
            name = (TextView) itemView.findViewById(R.id.overview_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
