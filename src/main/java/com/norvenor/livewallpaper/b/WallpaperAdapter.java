/*
 * Shows one row per base path in urls and loads three images per row with Glide by appending
 * wall1.png, wall2.png and wall3.png to that path. Each image goes into its own ParallaxImageView.
 * A spinner stays visible until wall1 has loaded. Tapping wall3 records the row in
 * selectedPosition and rebinds every row. Errors thrown while binding are printed and do not
 * propagate.
 */
package com.norvenor.livewallpaper.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norvenor.livewallpaper.ParallaxImageView;
import com.norvenor.livewallpaper.R;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<String> urls;
    /**
     * Index of the row whose wall3 was last tapped, or 0 before any tap.
     */
    int selectedPosition = 0;

    public WallpaperAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWallpaper((WallpaperViewHolder) holder, position);
    }

    public void bindWallpaper(WallpaperViewHolder holder, int position) {
        try {
            // The entry is used as a plain prefix with no separator added, so a base of
            // ".../set1/" yields ".../set1/wall2.png" and must end with its own separator.
            String data = urls.get(position);

            Log.e("position",""+position);

            // A recycled row shows its spinner again until the new wall1 arrives.
            holder.loadingSpinner.setVisibility(View.VISIBLE);

            Glide.with(context).load(data + "wall2.png").into(holder.wall2);

            Glide.with(context).load(data + "wall3.png").into(holder.wall3);

            // Returning false from both callbacks lets Glide still place the result into wall1.
            // The spinner is hidden only when wall1 succeeds, so a failed wall1 leaves it showing,
            // and wall2 and wall3 never affect it.
            Glide.with(context)
                    .load(data + "wall1.png")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loadingSpinner.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.wall1);

            // The listener is replaced on each bind and captures this bind's position.
            // notifyDataSetChanged then rebinds all rows, which restarts their image loads.
            holder.wall3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public WallpaperViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
        return new WallpaperViewHolder(view);
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ParallaxImageView wall1, wall2, wall3;
        public SpinKitView loadingSpinner;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            wall1 = itemView.findViewById(R.id.wall1);
            wall2 = itemView.findViewById(R.id.wall2);
            wall3 = itemView.findViewById(R.id.wall3);

            loadingSpinner = itemView.findViewById(R.id.loadingg);
        }
    }
}
