/*
 * Builds a bottom sheet that lists share targets in a grid above a cancel button, and shows itself
 * as soon as it is constructed. The constructor inflates the layout and fills the grid through a
 * SimpleAdapter from a list of maps. It then shows the window and pins it full width to the
 * bottom. Callers attach behaviour afterwards through the two listener setters, and the item
 * listener receives the tapped grid position.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.melvobex.android.greenland.iwork.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享对话框：底部弹出的分享目标网格和取消按钮，构造时即显示。
 * Each grid item is a HashMap whose "ItemText" is the label the callers compare ("微信好友", "短信");
 * what a tap shares is decided by the caller's OnItemClickListener.
 */
public class ShareDialog extends Dialog {

    private GridView shareGridView;
    private Button shareCancelBtn;

    public ShareDialog(Context context) {
        super(context);
        // This must come before setContentView, since Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        shareGridView = (GridView) findViewById(R.id.shareGridView);
        shareCancelBtn = (Button) findViewById(R.id.shareCancelBtn);

        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        items.add(newItem(R.drawable.share_wechat, "微信好友"));
        items.add(newItem(R.drawable.share_sms, "短信"));
        // The from keys pair by index with the to ids: ItemImage fills shareItemImage and ItemText
        // fills shareItemText. The order of the list gives the grid positions, 0 for the first
        // item and 1 for the second.
        shareGridView.setAdapter(new SimpleAdapter(context, items, R.layout.grid_view_share_item,
                new String[]{"ItemImage", "ItemText"}, new int[]{R.id.shareItemImage, R.id.shareItemText}));

        show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private HashMap<String, Object> newItem(int image, String text) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("ItemImage", image);
        item.put("ItemText", text);
        return item;
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        shareCancelBtn.setOnClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        shareGridView.setOnItemClickListener(listener);
    }
}
