/*
 * Shows a list of ItemMedia rows in a RecyclerView, each with a check box, name, size and an
 * upload-status label. The adapter keeps the caller's list object itself, so rows show whatever
 * that list holds when they are bound. Every row is built from the same adapter_media layout
 * through MyViewHolder, which also hands the click listener given to the constructor to
 * BaseRViewHolder.
 */
package com.elronex.carconnect.biz.media.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.biz.media.MediaActivity;
import com.elronex.carconnect.biz.media.item.ItemMedia;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ItemMedia> mList;
    private BaseRViewHolder.OnItemClickListener onItemClickListener;


    public MediaAdapter(Context context,
                        List<ItemMedia> itemList,
                        BaseRViewHolder.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.mList = itemList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the list size on every call, so the list passed to the constructor must not be
        // null.
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each item, but onCreateViewHolder inflates the same layout whatever
        // viewType it receives.
        return mList.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_media, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        ItemMedia item = mList.get(position);
        // The tag is set on every bind, before the holder check, so a recycled view never keeps
        // the tag of the row it showed before.
        holder.itemView.setTag(item.getItemTag());
        if (holder instanceof MyViewHolder) {
            bindView((MyViewHolder) holder, position, item);
        }
    }

    /**
     * 绑定条目数据
     */
    private void bindView(final MyViewHolder vHolder,
                          final int position,
                          final ItemMedia itemData) {
        // Every field, including the check state, is written on each bind because the holder may
        // be reused from another row.
        boolean checked = itemData.isMediaChecked();
        String name = itemData.getMediaName();
        String path = itemData.getMediaPath();
        String size = itemData.getMediaSize();
        int uploaded = itemData.getMediaUploaded();

        vHolder.cbChecked.setChecked(checked);
        vHolder.tvName.setText(name);
        vHolder.tvSize.setText(size);
        // Upload success and failure pick their strings; any other value clears the text, which a reused
        // row would otherwise keep.
        if (uploaded == MediaActivity.UPLOADED_SUCCESS) {
            vHolder.tvUploaded.setText(R.string.media_uploaded_y);
        } else if (uploaded == MediaActivity.UPLOADED_FAIL) {
            vHolder.tvUploaded.setText(R.string.media_uploaded_n);
        } else {
            vHolder.tvUploaded.setText("");
        }
    }

    /**
     * 获取 item id
     */
    @Override
    public long getItemId(int position) {
        // The id is simply the position, so the row at position 3 reports id 3.
        return position;
    }

    private class MyViewHolder extends BaseRViewHolder {

        private CheckBox cbChecked;
        private TextView tvName;
        private TextView tvSize;
        private TextView tvUploaded;

        /**
         * The view lookups run once per holder here rather than on every bind.
         */
        private MyViewHolder(View itemView) {
            super(itemView, onItemClickListener, null);
            cbChecked = itemView.findViewById(R.id.cb_checked);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            tvUploaded = itemView.findViewById(R.id.tv_uploaded);
        }
    }
}
