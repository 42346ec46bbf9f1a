/*
 * Shows a list of BandMenbers entries, one row per member, with the band name as the title and the
 * member's post as the detail line. Tapping a row opens NewMusicianActivity for that member's main
 * page. getView ignores convertView and inflates a fresh row on every call. A holder on each row
 * looks up its child views lazily. The adapter keeps the caller's list by reference, so later
 * changes to that list show up the next time the view asks for data.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.BandMenbers;

import java.util.List;

//独立主页乐队成员适配器
public class BandMemberAdapter extends BaseAdapter {

    /**
     * Held so the click listener can build the Intent and start the activity. It must be a Context
     * that can call startActivity.
     */
    private Context context;

    private LayoutInflater inflater;

    private List<BandMenbers> members;

    /**
     * members must be non-null, because getCount calls size() on it directly.
     */
    public BandMemberAdapter(Context con,List<BandMenbers> members){
        this.context = con;
        inflater = LayoutInflater.from(con);
        this.members  = members;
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
        // The row id is only the position, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated with a null parent on every call. Inflating this way drops the
        // layout_* attributes on the layout's root element.
        convertView = inflater.inflate(R.layout.item_new_mine_title, null);
        BandMemberHolder holder = new BandMemberHolder(convertView);
        convertView.setTag(holder);
        // Declared final so the anonymous listener below captures this row's own member.
        final BandMenbers member = members.get(position);
        //设置标题
        holder.getHeaderView().setText(member.getBandName());

        //设置详情
        holder.getRemarkView().setText(member.getPost());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(context, NewMusicianActivity.class);
                // Appending "" turns the page id into a String, so the receiving screen must read
                // "musicianId" as a string extra.
                intent.putExtra("musicianId",member.getMainPageId()+"");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the views found in one row. Each getView builds a new holder, so the cache only saves
     * repeated lookups within a single bind.
     */
    private final class BandMemberHolder{

        private View rootView;

        private TextView headerView;  //标题

        private TextView remarkView; //详情

        public BandMemberHolder(View rootView){
            this.rootView = rootView;
        }

        /**
         * The view is looked up on the first call only, and later calls return the stored
         * reference.
         */
        private TextView getHeaderView(){
            if (headerView == null)
                headerView = (TextView)rootView.findViewById(R.id.header);
            return headerView;
        }

        private TextView getRemarkView(){
            if (remarkView == null)
                remarkView = (TextView)rootView.findViewById(R.id.remark_name);
            return remarkView;
        }

    }
}
