/*
 * Keeps per-user search history in TSearchHistory like TRehSearchDao, but repeating a search moves
 * it to the top. The old row is deleted and written again with a new, higher id, and findAll sorts
 * by id descending. deleteAll clears the rows of every user.
 */
package com.jalsarex.music.entity.dao;

import android.content.Context;
import android.util.Log;

import com.jalsarex.music.entity.data.TSearchHistory;
import com.jalsarex.music.utils.Utils;

import java.sql.SQLException;
import java.util.List;

public class TSearchDao extends TBaseDao<TSearchHistory, Integer> {

    public TSearchDao(Context context) {
        super(context,TSearchHistory.class);
    }

    //查询历史插入
    public boolean Instert(int tUserID, String tSearchstr) {
        // Returns true only when the string was new; a repeated search is re-added but reports
        // false.
        boolean flag = false;
        if (tUserID<0||Utils.isEmpty(tSearchstr)) {
            return false;
        }
        //查看是否存在
        TSearchHistory mSearch = find(tUserID,tSearchstr);
        if(mSearch==null){
            mSearch = new TSearchHistory();
            mSearch.setUserid(tUserID);
            mSearch.setSearchstr(tSearchstr);
            try {
                baseDao.create(mSearch);
            }catch (SQLException e){
                e.printStackTrace();
                Log.i(TAG,e.toString());
            }
            flag = true;
        }else{
            // After the delete, find no longer matches, so the nested Instert takes the create
            // branch and gives the entry a higher id; its result is discarded.
            delete(tUserID,tSearchstr);
            Instert(tUserID,tSearchstr);
        }
        return flag;
    }

    //删除某个
    public boolean delete(int tUserID,String tSearchstr){
        TSearchHistory mSearch = null;
        boolean flag = false;
        try {
            mSearch = find(tUserID,tSearchstr);
            if(mSearch!=null){
                baseDao.delete(mSearch);
                return true;
            }else{
                return false;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return flag;
    }

    //删除历史
    public boolean deleteAll(int tUserID) {
        boolean flag = false;
        List<TSearchHistory> mSearch = null;
        try {
            mSearch = findAll();
            // findAll is not filtered by user, so every user's history is removed; returns true
            // only if any row existed.
            if(mSearch.size()>0){
                for (int i = 0; i < mSearch.size(); i++) {
                    baseDao.delete(mSearch.get(i));
                }
                flag = true;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return flag;
    }

    //查询某个
    public TSearchHistory find(int tUserID,String tSearchstr){
        TSearchHistory tSearchHistory = null;
        try {
            tSearchHistory = baseDao.queryBuilder().where()
                    .eq("userid",tUserID).and().eq("searchstr",tSearchstr).queryForFirst();
        }catch (SQLException e){}
        return tSearchHistory;
    }
    //查询所有
    public List<TSearchHistory> findAll(){
        List<TSearchHistory> TSearchHistories = null;
        try {
            // Highest id first, which puts the most recently repeated or added search at the head.
            TSearchHistories= baseDao.queryBuilder().orderBy("id", false).query();
        }catch (SQLException e){ }
        return TSearchHistories;
    }
}
