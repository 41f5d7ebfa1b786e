/*
 * Holds one menu row for MineListViewAdapter: an icon given as a drawable resource id and the
 * label shown beside it.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine;

/**
 * 我的页面菜单项：图标资源id和名称。
 */
public class MineListViewItem {

    private int icon;
    private String name;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
