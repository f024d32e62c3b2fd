/*
 * Lists image paths, each drawn through the Universal Image Loader singleton, followed by one add
 * tile that disappears once six paths are held. Item count and view type are both derived from the
 * size of the shared list, so the add tile always sits at position size. Add-tile taps go to the
 * caller's listener, while delete taps edit the list here and post the matching change
 * notifications.
 */
package com.belrotec.qlgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrotec.qlgshop.R;

import java.util.List;

public class UploadAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so removals made by the delete button also change the list the caller
     * passed in.
     */
    private List<String> mData;
    private OnItemClickListener<View> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<View> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public UploadAdapter(List<String> data) {
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType==0?new AddHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_add, parent, false)):new ImgHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_hdfk, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only image rows need binding; the add tile's layout has nothing per-row to fill.
        if(getItemViewType(position)!=0){
            ImgHolder imgHolder= (ImgHolder) holder;
            ImageLoader.getInstance().displayImage(mData.get(position),imgHolder.iv_img);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three paths, positions 0 to 2 are images (type 1) and position 3 is the add tile
        // (type 0).
        return position==mData.size()?0:1;
    }

    @Override
    public int getItemCount() {
        // Three paths give four rows; six give exactly six, so position 6 never exists and the add
        // tile is dropped.
        return mData.size()==6?mData.size():mData.size()+1;
    }

    class AddHolder extends RecyclerView.ViewHolder{

        AddHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.add).setOnClickListener(v -> {
                if(onItemClickListener!=null) onItemClickListener.onItemClick(v,getLayoutPosition());
            });
        }
    }

    class ImgHolder extends RecyclerView.ViewHolder{

        private ImageView iv_img;
        private TextView tv_del;
        ImgHolder(View itemView) {
            super(itemView);
            iv_img= (ImageView) itemView.findViewById(R.id.iv_img);
            tv_del= (TextView) itemView.findViewById(R.id.tv_del);
            tv_del.setOnClickListener(v -> {
                // The position is read at tap time, so the index removed matches the list as it is
                // now, not as it was when bound.
                mData.remove(getLayoutPosition());
                notifyItemRemoved(getLayoutPosition());
                // Going from six paths to five brings the add tile back as the last row.
                if (mData.size() == 5) notifyItemInserted(mData.size());
            });
        }
    }
}
