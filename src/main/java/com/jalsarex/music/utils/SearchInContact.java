/*
 * Filters a contact list by a keyword matched against each contact's name and number, returning
 * the matches in input order.
 */
package com.jalsarex.music.utils;

import com.jalsarex.music.entity.data.TContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录搜索
 */
public final class SearchInContact {

    private SearchInContact() {
    }

    /**
     * 姓名或号码包含关键字的联系人（不分大小写），保持原顺序
     */
    public static List<TContact> search(String keyword, List<TContact> contacts) {
        List<TContact> results = new ArrayList<TContact>();
        // keyword must not be null; an empty or all-space keyword matches every contact, since
        // every string contains the empty string.
        String key = keyword.trim().toLowerCase();
        for (TContact contact : contacts) {
            String name = contact.getContactName() == null ? "" : contact.getContactName().toLowerCase();
            // Numbers are compared as stored, without lowercasing, and a null name or number
            // becomes empty, so it never matches a non-empty key.
            String number = contact.getContactsNumber() == null ? "" : contact.getContactsNumber();
            if (name.contains(key) || number.contains(key)) {
                results.add(contact);
            }
        }
        return results;
    }
}
