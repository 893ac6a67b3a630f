package com.norvenor.livewallpaper.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.c.b.p;
import com.a.a.c_2;
import com.a.a.g.a.h;
import com.a.a.g.d;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norvenor.livewallpaper.ParallaxImageView;
import com.norvenor.livewallpaper.R;

import java.util.ArrayList;

/**
 * Each row shows three images built from one url prefix, plus a spinner that the wall1 callback
 * hides.
 */
public class WallpaperAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Each entry is a prefix. File names are appended with no separator, so "base/" yields
     * "base/wall1.png".
     */
    ArrayList<String> urls;
    /**
     * Starts at 0 and changes only when some row's wall3 is clicked.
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
            String data = urls.get(position);

            Log.e("position",""+position);

            final WallpaperViewHolder wallHolder = holder;

            c_2.b(context).a(data + "wall2.png").a(holder.wall2);

            c_2.b(context).a(data + "wall3.png").a(holder.wall3);

            c_2.b(context)
                    .a(data + "wall1.png")
                    .a(new d<Drawable>() {
                        @Override
                        public boolean a(p e, Object model, h<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // The spinner is hidden only here, when the wall1 drawable arrives. The
                        // other override leaves it visible, and both return false.
                        @Override
                        public boolean a(Drawable resource, Object model, h<Drawable> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                            wallHolder.loadingSpinner.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .a(holder.wall1);

            holder.wall3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This position was captured at bind time, so it lags if items move without
                    // being rebound.
                    selectedPosition = position;
                    c();
                }
            });
        }catch (Exception e){}
    }

    public WallpaperViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
        return new WallpaperViewHolder(view);
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ParallaxImageView wall1, wall2, wall3;
        public SpinKitView loadingSpinner;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            wall1 = (ParallaxImageView) itemView.findViewById(R.id.wall1);
            wall2 = (ParallaxImageView) itemView.findViewById(R.id.wall2);
            wall3 = (ParallaxImageView) itemView.findViewById(R.id.wall3);

            loadingSpinner = (SpinKitView) itemView.findViewById(R.id.loadingg);
        }
    }
}
