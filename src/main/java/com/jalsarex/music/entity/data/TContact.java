/*
 * An ORMLite-mapped table named TContact, holding one phone contact per row with a generated id, a
 * name and a number. Rows are read and written through ORMLite DAOs based on the field
 * annotations.
 */
package com.jalsarex.music.entity.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsarex.music.base.BaseEntity;

/**
 *   手机联系人
 *
 */

@DatabaseTable(tableName = "TContact")
public class TContact extends BaseEntity {

    /**
     * With generatedId, the database assigns the id on create: a new object leaves it 0, and
     * ORMLite writes the generated value back after the insert.
     */
    @DatabaseField(generatedId=true)
    public int id;                      // 联系人ID

    @DatabaseField(canBeNull=true)
    public String contactName;          // 联系人姓名

    /**
     * Stored as text, so leading zeros and symbols such as + are kept.
     */
    @DatabaseField(canBeNull=true)
    public String contactsNumber;       // 联系人电话

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactsNumber() {
        return contactsNumber;
    }

    public void setContactsNumber(String contactsNumber) {
        this.contactsNumber = contactsNumber;
    }
}
