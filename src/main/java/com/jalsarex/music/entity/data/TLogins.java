/*
 * An ORMLite table named TLogins holding one row per login: the user, the account phone, a tag,
 * the login type, time, display details and a token. This class does not keep the tag unique, so
 * whoever writes the rows decides which row carries 1.
 */
package com.jalsarex.music.entity.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsarex.music.base.BaseEntity;

/**
 *   登录历史
 *
 */

@DatabaseTable(tableName = "TLogins")
public class TLogins extends BaseEntity {

    /**
     * Assigned by the database on insert and separate from userid. No unique constraint is shown,
     * so the same user can appear in several rows.
     */
    @DatabaseField(generatedId=true)
    public int id;                      // 登录记录ID

    /**
     * On a primitive column, canBeNull=false adds NOT NULL, but an unset int is simply stored as 0
     * rather than failing.
     */
    @DatabaseField(canBeNull=false)
    public int userid;                  // 用户ID

    @DatabaseField(canBeNull=true)
    public String userphone;            // 登录账号（手机号）

    @DatabaseField(canBeNull=false)
    public int logintags;               // 1 当前登录 2 其他

    @DatabaseField(canBeNull=false)
    public int logintype;               // 登录方式

    /**
     * A long value, so the login history orders numerically; for example, the newest login has the
     * largest value.
     */
    @DatabaseField(canBeNull=false)
    public long logintime;              // 登录时间

    @DatabaseField(canBeNull=true)
    public String usernick;             // 昵称

    @DatabaseField(canBeNull=true)
    public String password;             // 密码

    @DatabaseField(canBeNull=true)
    public String useravatar;           // 头像

    /**
     * Nullable like the other text columns, so a row with no token is still accepted.
     */
    @DatabaseField(canBeNull=true)
    public String muslogtoken;          // 登录令牌

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public int getLogintags() {
        return logintags;
    }

    public void setLogintags(int logintags) {
        this.logintags = logintags;
    }

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public String getUsernick() {
        return usernick;
    }

    public void setUsernick(String usernick) {
        this.usernick = usernick;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public String getMuslogtoken() {
        return muslogtoken;
    }

    public void setMuslogtoken(String muslogtoken) {
        this.muslogtoken = muslogtoken;
    }
}
