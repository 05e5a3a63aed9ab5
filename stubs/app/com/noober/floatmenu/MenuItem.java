// Stand-in for the FloatMenu menu item (com.noober.floatmenu), which is not published: written from its callers.
package com.noober.floatmenu;

/**
 * 悬浮菜单的一项：显示文字、可选的图标和点击时用于区分的 id。
 */
public class MenuItem {

    String item;
    int itemResId;
    private int id;

    /**
     * 设置显示文字。
     */
    public void setItem(String item) {
        this.item = item;
    }

    /**
     * 设置点击时用于区分的 id。
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置文字左侧的图标（drawable 资源 id）。
     */
    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    /**
     * @return 点击时用于区分的 id
     */
    public int getId() {
        return id;
    }
}
