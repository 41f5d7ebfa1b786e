/*
 * Shows repair photos in a grid, where an entry named "camera" acts as the add-photo cell. getView
 * reuses cells through a ViewHolder. The camera entry gets a fixed upload icon on a white
 * background, and every other entry shows the bitmap it carries. Clicking the camera cell calls
 * takePhoto on the hosting activity, so the context passed in must be a RepairActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.RepairActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.RePairDto;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

public class RePairAdpter extends BaseAdapter {
    /**
     * Entries in display order; they may include the camera entry, which is matched by name.
     */
    private List<RePairDto> rePairDtos;
    private Context context;
    private ImageLoader imageLoader;

    class ViewHolder {

        /**
         * The only child view each cell needs.
         */
        ImageView grid_icons;
    }

    public RePairAdpter(List<RePairDto> rePairDtos, Context context) {
        this.rePairDtos = rePairDtos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rePairDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return rePairDtos.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder vh = null;
        if (view == null) {
            imageLoader = ImageLoaderFactory.create(context);

            view = LayoutInflater.from(context).inflate(R.layout.fragment_repair_grid_view, viewGroup, false);
            vh = new ViewHolder();

            vh.grid_icons = (ImageView) view.findViewById(R.id.grid_icons);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }


        // Final so the click listener created below can use this position's entry.
        final RePairDto rePairDto = rePairDtos.get(i);
//返回的name为camera  是添加图片按钮
        if (rePairDto.getName().equals("camera")) {

            // Replaces the photo with the upload button image and a white background.
            vh.grid_icons.setImageResource(R.drawable.btn_repairupload);
            vh.grid_icons.setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {
//加载图片
            vh.grid_icons.setImageBitmap(rePairDto.getReBitmap());


        }

        // A new listener is set on every bind so it refers to the entry now at this position.
        vh.grid_icons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the camera entry reacts, and the cast throws ClassCastException if the
                // context is not a RepairActivity.
                if (rePairDto.getName().equals("camera")) {
                    ((RepairActivity) context).takePhoto();
                }
            }
        });

        return view;

    }

}
