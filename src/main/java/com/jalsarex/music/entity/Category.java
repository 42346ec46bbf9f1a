/*
 * Presents a category as one flat sequence: position 0 is its name and icon, and each later
 * position is an item in the order addItem added it.
 */
package com.jalsarex.music.entity;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private String mCategoryName;
    private int mCategoryIcon;
    private List<String> mCategoryItem = new ArrayList<String>();

    public Category(String name, int categoryIcon) {
        mCategoryName = name;
        mCategoryIcon = categoryIcon;
    }

    public void addItem(String item) {
        mCategoryItem.add(item);
    }

    /**
     * Index 2 returns the second added item; an index past the last item throws from the list.
     */
    public String getItem(int index) {
        if (index == 0)
            return mCategoryName;
        return mCategoryItem.get(index - 1);
    }

    /**
     * Items carry no icon of their own, so any nonzero index returns 0.
     */
    public int getIcon(int index) {
        if (index == 0)
            return mCategoryIcon;
        return 0;
    }

    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

}
