// Stand-in for SlideAndDragListView (com.yydcdut.sdlv.Menu), not served by Maven Central.
package com.yydcdut.sdlv;

/**
 * 列表项侧滑出的菜单；调用方只建空菜单，所以侧滑没有可露出的按钮
 */
public class Menu {
    private final boolean wannaOver;

    /** wannaOver：菜单滑出时是否盖在列表项上 */
    public Menu(boolean wannaOver) {
        this.wannaOver = wannaOver;
    }
}
