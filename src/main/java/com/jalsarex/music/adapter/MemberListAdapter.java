/*
 * Lists a group's members as rows, each showing the member's name, an optional remark in
 * parentheses and an avatar loaded asynchronously from a URL built from the member's image path.
 * Tapping a row opens NewUserDetailActivity with the member id as the "superId" extra, unless the
 * id is 0, in which case a toast is shown instead. Rows are inflated fresh in getView, and their
 * child views are looked up lazily through MemberViewHolder.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.Menbers;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

/**
 * 乐手页面组合成员adapter
 */
public class MemberListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as passed in, not copied, so getCount and getView read whatever the caller's list holds
     * at that moment.
     */
    private List<Menbers> members;
    /**
     * One loader is created per adapter and shared by every row.
     */
    AsyncImageLoader imageLoader;

    public MemberListAdapter(Context context, List<Menbers> members) {
        this.context = context;
        this.members = members;
        imageLoader = new AsyncImageLoader(this.context);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View itemView = inflater.inflate(R.layout.item_musicer_crew, null);
        MemberViewHolder holder = new MemberViewHolder(itemView);
        itemView.setTag(holder);
        // An empty remark shows the name alone; otherwise the remark is appended, e.g. name "Li"
        // with remark "drums" shows "Li(drums)".
        if (members.get(position).getUserRemark().equals("")) {
            holder.getNameView().setText(members.get(position).getMenberName());
        } else {
            holder.getNameView().setText(members.get(position).getMenberName() + "(" + members.get(position).getUserRemark() + ")");
        }
        imageLoader.showImageAsync(holder.getHeadView(), "https://cdn.example/" + members.get(position).getUserImg(), R.drawable.icon_crew_img);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of 0 marks a member with no bound user account, so there is no detail page
                // to open and only the toast is shown.
                if(members.get(position).getMenberId().intValue()==0){
                    Utils.showToast("当前成员未绑定用户", context);
                }else{
                    Intent intent = new Intent(context, NewUserDetailActivity.class);
                    // The id is turned into a String by concatenation, so the detail screen must
                    // read "superId" as a String extra.
                    intent.putExtra("superId", "" + members.get(position).getMenberId());
                    context.startActivity(intent);
                }
            }
        });
        return itemView;
    }


    /**
     * Each getter finds its view on the first call and caches it, so later calls on the same row
     * do not search the view tree again.
     */
    public final class MemberViewHolder {
        public TextView nameView;
        public RoundedImageView headView;
        public View itemView;

        public MemberViewHolder(View contentView) {
            this.itemView = contentView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.singer_name);
            }
            return nameView;
        }

        public RoundedImageView getHeadView() {
            if (headView == null) {
                headView = (RoundedImageView) itemView.findViewById(R.id.singer_head);
            }
            return headView;
        }
    }
}
