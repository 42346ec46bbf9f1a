/*
 * Keeps a play queue of TMusic rows, each linked to a TMusicList row through a TMusicListDao that
 * the constructor builds over the same context. The queue is tied to one list. The insert methods
 * compare the given listId with the list at index 0 of musicListDao.find() (highest id), and when
 * they differ they call deleteAll to empty the TMusics table and drop that list before inserting.
 * Every new row goes through create(), which finds or makes the TMusicList row and links it. Songs
 * already queued for the user with the same musicid are skipped.
 */
package com.jalsarex.music.entity.dao;

import android.content.Context;

import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicHistory;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.entity.data.TMusicList;

import java.sql.SQLException;
import java.util.List;

public class TMusicsDao extends TBaseDao<TMusic, Integer> {

    /**
     * Holds the list rows the queue is attached to; create and the insert methods query it on each
     * call.
     */
    private TMusicListDao musicListDao;

    public TMusicsDao(Context context) {
        super(context, TMusic.class);
        musicListDao = new TMusicListDao(context);
    }

    public int add(TMusic tMusic){
        int number = 0;
        try {
            number=baseDao.create(tMusic);
        }catch (SQLException e){}
        return number;
    }

    public boolean create(int userId,String listId,TMusic tMusic){
        boolean flag = false;
        try {
            // Clears the queue when the newest stored list has another listId, then finds or adds
            // the TMusicList for listId. Any exception makes the method return false.
            if(musicListDao.find().size()>0&&!listId.equals(musicListDao.find().get(0).getListid())){
                deleteAll(userId);
            }
            TMusicList tMusicList = musicListDao.find(listId);
            if(tMusicList==null){
                tMusicList =  new TMusicList();
                tMusicList.setListid(listId);
                musicListDao.add(tMusicList);
                // The list is queried again after add so the song links to the stored list row.
                tMusicList = musicListDao.find(listId);
            }
            tMusic.setMusicQueue(tMusicList);
            baseDao.create(tMusic);
            flag = true;
        }catch (Exception e){}
        return flag;
    }

    //音乐插入
    public boolean Instert(int tuserid,String listId, MusicDo musicDo) {
        boolean flag = false;
        // Requires a non-negative user id, a song and a non-empty listId.
        if (tuserid<0||musicDo==null||listId.equals("")) {
            return false;
        }
        //查看是否存在
        TMusic tMusic = find(tuserid,musicDo.getId());
        // A song with the same musicid for this user is not added again, and the call returns
        // false.
        if(tMusic==null){
            tMusic = new TMusic();
            tMusic.setUserid(tuserid);
            tMusic.setMusicid(musicDo.getId());
            tMusic.setMusicname(musicDo.getSongName());
            tMusic.setMusicurl(musicDo.getSongUrl());
            tMusic.setMusicimg(musicDo.getAlbumImg());
            tMusic.setMusicuser(musicDo.getSinger());
            tMusic.setMusicuserid(musicDo.getOwner());
            tMusic.setMusicalbum(musicDo.getAlbumName());
            tMusic.setMusicalbumid(musicDo.getAlbumId());
            tMusic.setLyricUrl(musicDo.getLyricUrl());
            // phoneimg reuses the album image, and the MP3 url is kept in the musicIntroduction
            // field.
            tMusic.setPhoneimg(musicDo.getAlbumImg());
            tMusic.setMusicTime(musicDo.getDuration());
            tMusic.setMusicIntroduction(musicDo.getSongUrlMp3());
            tMusic.setFavorite(musicDo.isFavorite());
            // The result of create is not checked, so true means a new row was attempted, not that
            // it was written.
            create(tuserid,listId,tMusic);
            flag = true;
        }
        return flag;
    }

    //音乐插入
    public boolean InstertHistory(int tuserid,String listId, MusicHistory musicHistory) {
        boolean flag = false;
        if (tuserid<0||musicHistory==null||listId.equals("")) {
            return false;
        }
        // The list check runs before the duplicate lookup, so a song from the old queue is still
        // added under the new list. Instert(MusicDo) looks for duplicates first and would return
        // false for it.
        if(musicListDao.find().size()>0&&!listId.equals(musicListDao.find().get(0).getListid())){
            deleteAll(tuserid);
        }
        //查看是否存在
        TMusic tMusic = find(tuserid,musicHistory.getBoMusicid());
        if(tMusic==null){
            tMusic = new TMusic();
            tMusic.setUserid(tuserid);
            tMusic.setMusicid(musicHistory.getBoMusicid());
            tMusic.setMusicname(musicHistory.getBoName());
            tMusic.setMusicurl(musicHistory.getBoUrl());
            tMusic.setMusicimg(musicHistory.getBoMark());
            tMusic.setMusicuser(musicHistory.getBoMusicername());
            tMusic.setMusicuserid(musicHistory.getBoMusicerid());
            tMusic.setMusicalbum(musicHistory.getBoAlbname());
            tMusic.setMusicalbumid(musicHistory.getBoAlbid());
            // Lyric url, MP3 url and favorite are not set from the history entry.
            tMusic.setPhoneimg(musicHistory.getBoTwoimg());
            tMusic.setMusicTime(musicHistory.getBoTime());
            create(tuserid,listId,tMusic);
            flag = true;
        }
        return flag;
    }


    //添加音乐队列
    public boolean Instert(int tuserid,String listId,List<MusicDo> musicDoList) {
        boolean flag = false;
        // An empty list or empty listId returns false before anything is cleared.
        if (tuserid<0||musicDoList.size()==0||listId.equals("")) {
            return false;
        }
        if(musicListDao.find().size()>0&&!listId.equals(musicListDao.find().get(0).getListid())){
            deleteAll(tuserid);
        }
        int inser = 0;
        //查看是否存在
        for(int i = 0;i<musicDoList.size();i++){
            // Each song is checked against rows already written, including those added earlier in
            // this loop, so repeats inside musicDoList are stored once.
            TMusic tMusic = find(tuserid,musicDoList.get(i).getId());
            if(tMusic!=null){
                continue;
            }else{
                MusicDo musicDo = musicDoList.get(i);
                tMusic = new TMusic();
                tMusic.setUserid(tuserid);
                tMusic.setMusicid(musicDo.getId());
                tMusic.setMusicname(musicDo.getSongName());
                tMusic.setMusicurl(musicDo.getSongUrl());
                tMusic.setMusicimg(musicDo.getAlbumImg());
                tMusic.setMusicuser(musicDo.getSinger());
                tMusic.setMusicuserid(musicDo.getOwner());
                tMusic.setMusicalbum(musicDo.getAlbumName());
                tMusic.setMusicalbumid(musicDo.getAlbumId());
                tMusic.setLyricUrl(musicDo.getLyricUrl());
                tMusic.setPhoneimg(musicDo.getAlbumImg());
                tMusic.setMusicTime(musicDo.getDuration());
                tMusic.setMusicIntroduction(musicDo.getSongUrlMp3());
                tMusic.setFavorite(musicDo.isFavorite());
                create(tuserid, listId, tMusic);
                inser++;
            }
        }
        // True when at least one song was added. For example, with three songs and one already
        // queued, two rows are created and the result is true.
        if(inser!=0){
            flag = true;
        }
        return flag;
    }

    //替换播放队列
    public boolean Replase(int tuserid,String listId,List<TMusic> mMusic) {
        boolean flag = false;
        if (tuserid<0||mMusic.size()==0||listId.equals("")) {
            return false;
        }
        // Clears the queue whenever any list row exists, whatever listId is, so the new queue
        // always replaces the old one.
        if(musicListDao.find().size()>0){
            deleteAll(tuserid);
        }
        int inser = 0;
        for (int i = 0; i <mMusic.size() ; i++) {
            // After the clear, this lookup only catches songs repeated within mMusic.
            TMusic exitsTMusic = find(tuserid,mMusic.get(i).getMusicid());
            if(exitsTMusic==null){
                //查看是否存在
                TMusic tMusic = mMusic.get(i);
                // Each song is copied into a new TMusic with the given user id rather than reusing
                // the passed object; favorite is not copied.
                exitsTMusic = new TMusic();
                exitsTMusic.setUserid(tuserid);
                exitsTMusic.setMusicid(tMusic.getMusicid());
                exitsTMusic.setMusicname(tMusic.getMusicname());
                exitsTMusic.setMusicurl(tMusic.getMusicurl());
                exitsTMusic.setMusicimg(tMusic.getMusicimg());
                exitsTMusic.setMusicuser(tMusic.getMusicuser());
                exitsTMusic.setMusicuserid(tMusic.getMusicuserid());
                exitsTMusic.setMusicalbum(tMusic.getMusicalbum());
                exitsTMusic.setMusicalbumid(tMusic.getMusicalbumid());
                exitsTMusic.setLyricUrl(tMusic.getLyricUrl());
                exitsTMusic.setPhoneimg(tMusic.getPhoneimg());
                exitsTMusic.setMusicTime(tMusic.getMusicTime());
                exitsTMusic.setMusicIntroduction(tMusic.getMusicIntroduction());
                create(tuserid, listId, exitsTMusic);
                inser++;
            }
        }
        if(inser!=0){
            flag = true;
        }
        return flag;
    }

    //删除某个数据
    public boolean delete(int tuserid,int muserid){
        try {
            // Matches by musicid for the user, not by row id; returns false when no row matches or
            // the delete throws.
            TMusic tMusic= find(tuserid,muserid);
            if(tMusic!=null){
                baseDao.delete(tMusic);
                return true;
            }else {
                return false;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return false;
    }

    //删除某个数据
    public boolean deleteById(int tuserid, int tid){
        // tid is matched against the id column through findByid(int,int).
        try {
            TMusic tMusic= findByid(tuserid,tid);
            if(tMusic!=null){
                baseDao.delete(tMusic);
                return true;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return false;
    }

    //清空所有播放队列
    public boolean deleteAll(int tuserid) {
        boolean flag = false;
        try {
            String clearTMusic = "delete from TMusics";
            // Removes every row of the TMusics table, whatever tuserid is.
            baseDao.queryRaw(clearTMusic);
            // Setting seq to 0 in sqlite_sequence restarts the AUTOINCREMENT counter for TMusics,
            // so the next row gets id 1 again.
            String clearTMusicSEQ = "update sqlite_sequence SET seq = 0 where name ='TMusics'";
            baseDao.queryRaw(clearTMusicSEQ);
            // Only the list row with the highest id is removed, and the result of that call is
            // ignored.
            musicListDao.delete();
            flag = true;
        }catch (SQLException e){
            e.printStackTrace();
        }
        return flag;
    }

    //删除最新的一条
    public boolean delete(int tuserid){
        List<TMusic> tMusic = null;
        boolean flag = false;
        try {
            tMusic = find(tuserid);
            // find(int) orders by id descending, so the row deleted is the most recently added
            // song for this user; an empty queue returns false.
            for (int i = 0; i < tMusic.size(); i++) {
                if(tMusic.get(i)!=null){
                    baseDao.delete(tMusic.get(i));
                    return true;
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return flag;
    }


    //查询某个数据
    public TMusic find(int tuserid,int userid){
        TMusic filed = null;
        try {
            // The int passed as userid is compared with the musicid column.
            filed =baseDao.queryBuilder().where().eq("userid",tuserid).and().eq("musicid",userid).queryForFirst();
        }catch (SQLException e){}
        return filed;
    }

    //查询某个数据（id）
    public TMusic findByid(int tuserid,int userid){
        TMusic filed = null;
        try {
            // Same as find(int,int), but the second value is compared with the row's id column.
            filed =baseDao.queryBuilder().where().eq("userid",tuserid).and().eq("id",userid).queryForFirst();
        }catch (SQLException e){ }
        return filed;
    }

    //查询所有队列
    public List<TMusic> find(int tuserid){
        List<TMusic> tMusic = null;
        try {
            // Newest row first; null when the query throws.
            tMusic = baseDao.queryBuilder().orderBy("id",false)
                    .where().eq("userid",tuserid).query();
        }catch (SQLException e){ }catch (Exception e){}
        return tMusic;
    }
}
