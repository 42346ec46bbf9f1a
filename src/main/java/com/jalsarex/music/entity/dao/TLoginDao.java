/*
 * Keeps a local login history in the TLogins table through the ORMLite Dao set up by TBaseDao. The
 * logintags column is a state flag: 1 marks the row treated as signed in and 2 marks the others.
 * Instert first sets every row to 2 with updata() and then writes the new row as 1, so right after
 * it only the new row holds 1. updataTags revives an existing row without touching the others. The
 * updataUser* methods change a field only on a row still flagged 1, and the find* methods return
 * null, or 0, when a query fails.
 */
package com.jalsarex.music.entity.dao;

import android.content.Context;
import android.util.Log;

import com.jalsarex.music.entity.data.TLogins;
import com.jalsarex.music.utils.Utils;

import java.sql.SQLException;
import java.util.List;

public class TLoginDao extends TBaseDao<TLogins, Integer> {

    public TLoginDao(Context context) {super(context,TLogins.class);}

    public int add(TLogins tLogins){
        // Returns the count that Dao.create reports, or 0 when it throws.
        int number = 0;
        try {
            number=baseDao.create(tLogins);
        }catch (SQLException e){}
        return number;
    }

    //登录历史插入
    public boolean Instert(int tuserid, String logintype, String jalsarexToken,
                           int tags, long logintime, String userNick, String userIMG) {
        // The result turns false only when a row for this (userid, userphone) pair already exists;
        // a failed updata() or a throwing create still returns true.
        boolean flag = true;
        // The string logintype is the value matched against and stored in the userphone column.
        if (tuserid < 0 || logintype == null || Utils.isEmpty(logintype)) {
            return false;
        }
        //查看是否存在
        TLogins tLogins = find(tuserid,logintype);
        if (tLogins == null) {
            // Every stored row is set to 2 before the new row is added; if updata() reports an
            // error, no row is created.
            if (updata()) {
                tLogins = new TLogins();
                tLogins.setUserid(tuserid);
                tLogins.setUserphone(logintype);
                tLogins.setLogintags(1);
                // The int tags goes into the logintype column, while logintags is always 1 for a
                // new row.
                tLogins.setLogintype(tags);
                tLogins.setLogintime(logintime);
                tLogins.setUsernick(userNick);
                tLogins.setPassword("123456");
                tLogins.setUseravatar(userIMG);
                tLogins.setMuslogtoken(jalsarexToken);
                try {
                    baseDao.create(tLogins);
                } catch (SQLException e) {
                    e.printStackTrace();
                    Log.i(TAG, e.toString());
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    //删除某个数据
    public boolean delete(int logintype,String tuserphone){
        // Looks up the row by userid (the int parameter) and userphone. For each stored row with
        // the same userphone it writes that one found row as 2 again. Returns false only on
        // SQLException, so a missing row still yields true.
        TLogins tLogins = find(logintype,tuserphone);
        boolean isupdata = true;
        List<TLogins> mtLogins = find();
        try {
            if(mtLogins.size()>0){
                for (int i = 0; i < mtLogins.size(); i++) {
                    if(tLogins!=null){
                        if (mtLogins.get(i).getUserphone().equals(tLogins.getUserphone())){
                            tLogins.setLogintags(2);
                            baseDao.update(tLogins);
                        }
                    }
                }
            }

        }catch (SQLException e){
            isupdata = false;
            e.printStackTrace();
        }
        return isupdata;
    }

    //删除某个数据
    public boolean updata(int logintype,String tuserphone){
        // Unlike delete, this writes the matched row once and returns true only when a row was
        // found and updated.
        TLogins tLogins = find(logintype,tuserphone);
        boolean isupdata = false;
        try {
            if(tLogins!=null){
                tLogins.setLogintags(2);
                baseDao.update(tLogins);
                isupdata = true;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return isupdata;
    }

    //将所有登录历史状态变为2
    public boolean updata(){
        // Returns true for an empty or null list as well; a SQLException part way leaves earlier
        // rows already set to 2.
        List<TLogins> list = find();
        boolean isupdata = true;
        try {
            if(list!=null&& list.size()>0){
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setLogintags(2);
                    baseDao.update(list.get(i));
                }
            }
        }catch (SQLException e){
            isupdata = false;
            e.printStackTrace();
        }
        return isupdata;
    }

    //将登录历史中某个成员的状态变为1
    public boolean updataTags(int tuserid,int tuserphone, String userNick, String userIMG,long longintime) {
        // Matches on userid alone, sets the flag to 1 and stores tuserphone in logintype. Other
        // rows keep their flags, so this can leave more than one row at 1. Returns false when no
        // row exists or the update throws.
        TLogins tLogins = findById(tuserid);
        boolean flag = true;
        try {
            if(tLogins!=null){
                tLogins.setLogintags(1);
                tLogins.setLogintype(tuserphone);
                tLogins.setUsernick(userNick);
                tLogins.setUseravatar(userIMG);
                tLogins.setLogintime(longintime);
                baseDao.update(tLogins);
            }else{
                flag = false;
            }
        }catch (SQLException e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    //更新已登录成员的手机号
    public boolean updataUserName(int tuserid,String userNick) {
        TLogins tLogins = findById(tuserid);
        boolean flag = true;
        try {
            // Only a row still flagged 1 is changed, and the value is written to userphone; a row
            // at 2 or a missing row yields false.
            if(tLogins!=null&&tLogins.getLogintags() == 1){
                tLogins.setLogintags(1);
                tLogins.setUserphone(userNick);
                baseDao.update(tLogins);
            }else{
                flag = false;
            }
        }catch (SQLException e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    //更新已登录成员的昵称
    public boolean updataUserNick(int tuserid, String userNick) {
        TLogins tLogins = findById(tuserid);
        boolean flag = true;
        try {
            // Same guard as updataUserName: the nickname changes only on a row flagged 1.
            if(tLogins!=null&&tLogins.getLogintags() == 1){
                tLogins.setLogintags(1);
                tLogins.setUsernick(userNick);
                baseDao.update(tLogins);
            }else{
                flag = false;
            }
        }catch (SQLException e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    //更新已登录成员的头像
    public boolean updataUserImg(int tuserid, String userIMG) {
        TLogins tLogins = findById(tuserid);
        boolean flag = true;
        try {
            // Same guard: the avatar changes only on a row flagged 1.
            if(tLogins!=null&&tLogins.getLogintags() == 1){
                tLogins.setLogintags(1);
                tLogins.setUseravatar(userIMG);
                baseDao.update(tLogins);
            }else{
                flag = false;
            }
        }catch (SQLException e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    //查询所有数据
    public List<TLogins> find(){
        List<TLogins> tLogins = null;
        try {
            // Returns null if the query throws, so callers must handle null; updata() checks for
            // it.
            tLogins = baseDao.queryForAll();
        }catch (SQLException e){ }
        return tLogins;
    }

    //查询某个数据
    public TLogins find(int logintags,String logintype){
        TLogins filed = null;
        try {
            // Compares userid with the int and userphone with the string, returning the first
            // match, or null when none exists or the query throws.
            filed =baseDao.queryBuilder().where().eq("userid",logintags).and().eq("userphone",logintype).queryForFirst();
        }catch (SQLException e){ }
        return filed;
    }

    //查询某个数据
    public TLogins findById(int tid){
        TLogins filed = null;
        try {
            // Filters on the userid column, not the id key, and returns the first row for that
            // user.
            filed =baseDao.queryBuilder().where().eq("userid",tid).queryForFirst();
        }catch (SQLException e){ }
        return filed;
    }

    //查询某个数据
    public int find(int tid){
        // 0 stands for no row or a failed query, which differs from both flag values 1 and 2.
        int logintags = 0;
        try {
            TLogins tLogins =baseDao.queryBuilder().where().eq("userid",tid).queryForFirst();
            if(tLogins!=null){
                logintags = tLogins.getLogintags();
            }
        }catch (SQLException e){ }
        return logintags;
    }

    //查询某个
    public TLogins findlogin(int tags){
        TLogins tLogins = null;
        try {
            // Sorting logintime descending before queryForFirst picks the most recent login with
            // the given flag. For example, with tags 1 it returns the latest row still flagged 1.
            tLogins =baseDao.queryBuilder().orderBy("logintime",false).where().eq("logintags",tags).queryForFirst();
        }catch (SQLException e){ }
        return tLogins;
    }

    //查询某个
    public TLogins findloginnick(int tags){
        TLogins tLogins = null;
        try {
            // Same query as findlogin(int): the most recent row with this flag.
            tLogins =baseDao.queryBuilder().orderBy("logintime",false).where().eq("logintags",tags).queryForFirst();
        }catch (SQLException e){ }
        return tLogins;
    }

    //查询某个
    public TLogins findloginimg(int tags){
        TLogins tLogins = null;
        try {
            // Same query as findlogin(int) and findloginnick.
            tLogins =baseDao.queryBuilder().orderBy("logintime",false).where().eq("logintags",tags).queryForFirst();
        }catch (SQLException e){ }
        return tLogins;
    }

    //查询某个前一位
    public TLogins findlogin(int tags,int id){
        TLogins filed = null;
        try {
            // Looks only for the row whose id is one less than the given id and has the given
            // flag. For id 5 it checks id 4 alone, so a gap left by a deleted row yields null.
            filed =baseDao.queryBuilder().where().eq("logintags",tags).and().eq("id",id-1).queryForFirst();
        }catch (SQLException e){ }
        return filed;
    }


    //查找用户是否已经登陆
    public TLogins islogin(String userPhone,int tags){
        TLogins filed = null;
        try {
            // Returns the first row for this userphone with the given flag, or null.
            filed =baseDao.queryBuilder().where().eq("userphone",userPhone).and().eq("logintags",tags).queryForFirst();
        }catch (SQLException e){ }
        return filed;
    }


}
