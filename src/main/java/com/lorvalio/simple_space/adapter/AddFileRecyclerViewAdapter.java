/*
 * Shows the pictures of a record being added or edited, plus one extra add-button cell after them
 * while fewer than maxCount are present. The adapter reads the caller's list directly, so the
 * caller changes that list and then notifies the adapter. Clicks on a cell or on its delete icon
 * become a type code plus the current adapter position, and go to one listener.
 */
package com.lorvalio.simple_space.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.bean.FileList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 添加 / 编辑记录界面的图片适配器（图片不足 maxCount 张时最后一格是添加按钮）
 */
public class AddFileRecyclerViewAdapter extends RecyclerView.Adapter<AddFileRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<FileList> fileLists;
    /**
     * Once fileLists.size() reaches this value the add cell disappears; e.g. with maxCount 9, 8
     * pictures give 9 cells (8 + add) and 9 pictures also give 9 cells (no add).
     */
    private int maxCount; //最多图片数量
    private OnItemClickListener onItemClickListener;

    public AddFileRecyclerViewAdapter(Context context, List<FileList> fileLists, int maxCount) {
        this.context = context;
        this.fileLists = fileLists;
        this.maxCount = maxCount;
    }

    /**
     * 点击回调
     * type：1 点击图片或添加按钮，2 点击图片的删除
     */
    public interface OnItemClickListener {
        /**
         * For type 1, position equals fileLists.size() when the add cell was clicked, which is how
         * a listener tells the add button from a picture.
         */
        void onItemClick(int type, View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per holder rather than on every bind, and they read
        // holder.getAdapterPosition() at click time so a recycled holder reports its current
        // position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_file, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        //点击图片或添加按钮
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(1, v, holder.getAdapterPosition());
            }
        });
        //点击删除
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(2, v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The add cell always sits at index fileLists.size(), and getItemCount only creates that
        // index while the list is below maxCount.
        if (position == fileLists.size()) {
            //添加按钮
            Picasso.with(context).cancelRequest(holder.ivPicture);
            holder.ivPicture.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.VISIBLE);
        } else {
            //图片
            holder.tvAdd.setVisibility(View.GONE);
            holder.ivPicture.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            String url = fileLists.get(position).getPictureUrl();
            if (TextUtils.isEmpty(url)) {
                // Without cancelling, a load started for an earlier binding of this recycled view
                // could still land in it.
                Picasso.with(context).cancelRequest(holder.ivPicture);
                holder.ivPicture.setImageDrawable(null);
            } else {
                Picasso.with(context).load(url).into(holder.ivPicture);
            }
        }
    }

    @Override
    public int getItemCount() {
        //不足最多数量时多一格添加按钮
        return fileLists.size() < maxCount ? fileLists.size() + 1 : fileLists.size();
    }

    /**
     * 回调点击事件（位置无效时不回调）
     */
    private void click(int type, View v, int position) {
        // NO_POSITION is reported while an item is being removed or before layout, so such clicks
        // are dropped.
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(type, v, position);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;
        View tvAdd, ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.iv_picture);
            tvAdd = itemView.findViewById(R.id.tv_add);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
