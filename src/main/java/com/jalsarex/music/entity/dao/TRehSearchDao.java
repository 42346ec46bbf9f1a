/*
 * Keeps a per-user list of search strings in the TRehearsalHistory table and adds a string only
 * when the user has not stored it yet. Lookups match on userid and searchstr. findAll lists every
 * user's rows with the highest id first, and deleteAll removes the rows of all users.
 */
package com.jalsarex.music.entity.dao;

import android.content.Context;
import android.util.Log;

import com.jalsarex.music.entity.data.TRehearsalHistory;
import com.jalsarex.music.utils.Utils;

import java.sql.SQLException;
import java.util.List;

public class TRehSearchDao extends TBaseDao<TRehearsalHistory, Integer> {

    public TRehSearchDao(Context context) {super(context,TRehearsalHistory.class);}

    //查询历史插入
    public boolean Instert(int tUserID, String tSearchstr) {
        boolean flag = false;
        // Empty strings and negative ids are refused. The result is true whenever the string was
        // new, even if create throws; an existing entry is left in place and yields false.
        if (tUserID<0||Utils.isEmpty(tSearchstr)) {
            return false;
        }
        //查看是否存在
        TRehearsalHistory mSearch = find(tUserID,tSearchstr);
        if(mSearch==null){
            mSearch = new TRehearsalHistory();
            mSearch.setUserid(tUserID);
            mSearch.setSearchstr(tSearchstr);
            try {
                baseDao.create(mSearch);
            }catch (SQLException e){
                e.printStackTrace();
                Log.i(TAG,e.toString());
            }
            flag = true;
        }
        return flag;
    }

    //删除某个
    public boolean delete(int tUserID,String tSearchstr){
        TRehearsalHistory mSearch = null;
        boolean flag = false;
        try {
            mSearch = find(tUserID,tSearchstr);
            // Returns false when no row matches the pair or when the delete throws.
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
        List<TRehearsalHistory> mSearch = null;
        try {
            mSearch = findAll();
            // findAll covers every user, so tUserID does not narrow the delete. Returns true only
            // when at least one row existed, and a throw part way leaves earlier rows deleted.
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
    public TRehearsalHistory find(int tUserID,String tSearchstr){
        TRehearsalHistory tSearchHistory = null;
        try {
            tSearchHistory = baseDao.queryBuilder().where()
                    .eq("userid",tUserID).and().eq("searchstr",tSearchstr).queryForFirst();
        }catch (SQLException e){}
        return tSearchHistory;
    }
    //查询所有
    public List<TRehearsalHistory> findAll(){
        List<TRehearsalHistory> tSearchHistories = null;
        try {
            // Ordered by id descending, so later searches come first.
            tSearchHistories= baseDao.queryBuilder().orderBy("id", false).query();
        }catch (SQLException e){ }
        return tSearchHistories;
    }
}
