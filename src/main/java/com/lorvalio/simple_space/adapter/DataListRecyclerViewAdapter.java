/*
 * Lists records on the main screen, each row showing title, description, date, time and a nested
 * three-column grid of its pictures. Every row holder owns its own PictureAdapter, which receives
 * the record's picture list on each bind. Row clicks, picture clicks and delete clicks all pass
 * through click, which reports the type, the row position and the picture index to one listener.
 * The caller's list object is kept, so removals through deleteItem change the caller's list too.
 */
package com.lorvalio.simple_space.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.bean.DataList;
import com.lorvalio.simple_space.bean.FileList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面记录列表适配器
 */
public class DataListRecyclerViewAdapter extends RecyclerView.Adapter<DataListRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<DataList> dataLists; //外部传入的数据集合（同一个对象）
    private OnItemClickListener onItemClickListener;

    public DataListRecyclerViewAdapter(Context context, List<DataList> dataLists) {
        this.context = context;
        this.dataLists = dataLists;
    }

    /**
     * 点击回调
     * type：1 点击Item（clickPhotoIndex 为 0），2 点击图片（clickPhotoIndex 为图片下标），3 点击右上角删除（clickPhotoIndex 为 0）
     */
    public interface OnItemClickListener {
        /**
         * Both positions are adapter positions read at click time; click filters out NO_POSITION,
         * so listeners never receive it.
         */
        void onItemClick(int type, int fatherItemPositon, int clickPhotoIndex);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 删除指定位置的一条数据
     *
     * @param position 位置
     */
    public void deleteItem(int position) {
        // position must be a valid index, or List.remove throws; e.g. deleting position 2 of 5
        // leaves 4 rows, then rebinds the 4 - 2 = 2 rows at positions 2 and 3 that moved up.
        dataLists.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataLists.size() - position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_data_list, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The layout manager and picture adapter are set once per holder; later binds only swap
        // the picture list.
        holder.rvPicture.setLayoutManager(new GridLayoutManager(context, 3));
        holder.rvPicture.setAdapter(holder.pictureAdapter);
        //点击Item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row and delete clicks pass 0 as the picture index, so listeners must use type,
                // not the index, to tell them apart.
                click(1, holder.getAdapterPosition(), 0);
            }
        });
        //点击右上角删除
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(3, holder.getAdapterPosition(), 0);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataList dataList = dataLists.get(position);
        holder.tvTitle.setText(dataList.getTitle());
        holder.tvDesc.setText(dataList.getDesc());
        holder.tvDate.setText(dataList.getDate());
        holder.tvTime.setText(dataList.getTime());
        // A null picture list is allowed; setFileLists turns it into an empty list so the grid
        // shows nothing.
        holder.pictureAdapter.setFileLists(dataList.getFileList());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataLists == null ? 0 : dataLists.size();
    }

    /**
     * 回调点击事件（位置无效时不回调）
     */
    private void click(int type, int fatherItemPositon, int clickPhotoIndex) {
        // Both positions are checked because a picture click can arrive while its row has no
        // position, for example during the row's removal.
        if (onItemClickListener != null && fatherItemPositon != RecyclerView.NO_POSITION
                && clickPhotoIndex != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(type, fatherItemPositon, clickPhotoIndex);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDesc, tvDate, tvTime;
        View ivDelete;
        RecyclerView rvPicture;
        PictureAdapter pictureAdapter;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            rvPicture = itemView.findViewById(R.id.rv_picture);
            // The holder passes itself so picture clicks can look up the row's current position.
            pictureAdapter = new PictureAdapter(this);
        }
    }

    /**
     * 一条记录中的图片适配器
     */
    class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

        /**
         * Read at click time rather than storing a row index, since the same holder is rebound to
         * other rows.
         */
        private ViewHolder fatherHolder; //所在的记录Item
        private List<FileList> fileLists = new ArrayList<>();

        PictureAdapter(ViewHolder fatherHolder) {
            this.fatherHolder = fatherHolder;
        }

        /**
         * Replaces the list reference and redraws every picture cell; the list is not copied.
         */
        void setFileLists(List<FileList> fileLists) {
            this.fileLists = fileLists == null ? new ArrayList<FileList>() : fileLists;
            notifyDataSetChanged();
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false);
            final PictureViewHolder holder = new PictureViewHolder(view);
            //点击图片
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 carries both the row position and the picture's position inside that
                    // row.
                    click(2, fatherHolder.getAdapterPosition(), holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            String url = fileLists.get(position).getPictureUrl();
            if (TextUtils.isEmpty(url)) {
                // Clears any load still pending from an earlier binding of this recycled view
                // before blanking it.
                Picasso.with(context).cancelRequest(holder.ivPicture);
                holder.ivPicture.setImageDrawable(null);
            } else {
                Picasso.with(context).load(url).into(holder.ivPicture);
            }
        }

        @Override
        public int getItemCount() {
            return fileLists.size();
        }

        class PictureViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPicture;

            PictureViewHolder(View itemView) {
                super(itemView);
                ivPicture = itemView.findViewById(R.id.iv_picture);
            }
        }
    }
}
