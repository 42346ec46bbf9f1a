/*
 * An ORMLite table named TRehearsalHistory that keeps one rehearsal-room search string per row for
 * a user, along with a generated id.
 */
package com.jalsarex.music.entity.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsarex.music.base.BaseEntity;

/**
 *   排练房搜索历史
 *
 */

@DatabaseTable(tableName = "TRehearsalHistory")
public class TRehearsalHistory extends BaseEntity {

    @DatabaseField(generatedId=true)
    public int id;                      // 历史ID

    @DatabaseField(canBeNull=false)
    public int userid;                  // 用户ID

    /**
     * NOT NULL, so saving a row before setSearchstr is called fails. Repeated searches are stored
     * as separate rows.
     */
    @DatabaseField(canBeNull=false)
    public String searchstr;            // 搜索内容

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setSearchstr(String searchstr) {
        this.searchstr = searchstr;
    }
}
