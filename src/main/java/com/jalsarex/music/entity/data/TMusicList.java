/*
 * An ORMLite table named TMusicList storing one play-queue identifier per row alongside a
 * generated id.
 */
package com.jalsarex.music.entity.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsarex.music.base.BaseEntity;

/**
 *   播放队列
 *
 */

@DatabaseTable(tableName = "TMusicList")
public class TMusicList extends BaseEntity {

    @DatabaseField(generatedId=true)
    public int id;                      // 队列ID

    /**
     * NOT NULL, so a row with listid left null fails to insert. No unique constraint is shown, so
     * the same listid can be stored twice.
     */
    @DatabaseField(canBeNull=false)
    public String listid;               // 队列标识，如 album_12

    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }
}
