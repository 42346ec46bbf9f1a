/*
 * Stores the playlist identifiers that TMusicsDao attaches its queued TMusic rows to, through the
 * ORMLite Dao from TBaseDao. Rows are listed newest id first, and that order decides which row
 * delete() removes and which one TMusicsDao treats as the current list.
 */
package com.jalsarex.music.entity.dao;

import android.content.Context;

import com.jalsarex.music.entity.data.TMusicList;

import java.sql.SQLException;
import java.util.List;

public class TMusicListDao extends TBaseDao<TMusicList, Integer> {

    public TMusicListDao(Context context) {super(context,TMusicList.class);}

    public int add(TMusicList tMusicList) {
        int numbers = 0;
        try {
            numbers = baseDao.create(tMusicList);
        }catch (SQLException e){}
        return numbers;
    }

    public boolean delete(){
        List<TMusicList> mSearch = null;
        boolean flag = false;
        try {
            mSearch = find();
            // Removes only the first non-null row of find(), which is the one with the highest id,
            // and returns at once; an empty table returns false.
            for (int i = 0; i < mSearch.size(); i++) {
                if(mSearch.get(i)!=null){
                    baseDao.delete(mSearch.get(i));
                    return true;
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return flag;
    }

    public TMusicList find(String listId){
        TMusicList musicList = null;
        try {
            musicList = baseDao.queryBuilder().where()
                    .eq("listid",listId).queryForFirst();
        }catch (SQLException e){}
        return musicList;
    }
    public List<TMusicList> find(){
        List<TMusicList> tLogins = null;
        try {
            // Ordered by id descending, so index 0 is the most recently created list; null if the
            // query throws.
            tLogins= baseDao.queryBuilder().orderBy("id", false).query();
        }catch (SQLException e){}
        return tLogins;
    }

}
