/*
 * Shows one full-size image per project as the pages of a view pager, and gives a dot icon for
 * every page. Each page's ImageView is built and its image requested the first time the pager
 * instantiates that position. The view is then kept in a SparseArray keyed by position. Later
 * calls for the same position reattach the kept view instead of loading the image again.
 * destroyItem only detaches the view, and instantiateItem returns the view itself as the page key.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * Viewpager的项目图片，页数用圆点表示
 *
 */
public class CityProjectFragmentPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    /**
     * Backing list for the pages: the page count is its size, and a pager position indexes it
     * directly.
     */
    private List<ProjectDto> projectDtos;
    /**
     * Views kept per position; entries are added but never removed, so each page's image is
     * requested at most once for this adapter.
     */
    private SparseArray<ImageView> imageViews;
    private Context context;


    public CityProjectFragmentPagerAdapter(List<ProjectDto> projectDtos, Context context) {
        this.projectDtos = projectDtos;
        this.context = context;
        this.imageViews = new SparseArray<ImageView>();


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in imageViews, and instantiateItem adds it back when
        // its parent is null.
        container.removeView(imageViews.get(position));
    }


    @Override
    public int getCount() {
        return projectDtos.size();
    }

    @Override
    public int getIconResId(int index) {
        // Every index gets the same drawable, so all indicator icons look alike regardless of
        // position.
        return R.drawable.icon_oval_selected;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = imageViews.get(position);

        // A null entry means this position has never been shown, so the view is built here and
        // cached below.
        if (imageView == null) {
            ProjectDto projectDto = projectDtos.get(position);

            imageView = new ImageView(context);
            // The view fills the page, and FIT_XY stretches the image to both dimensions without
            // keeping its aspect ratio.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(layoutParams);
            // The image URL is a fixed prefix plus the project's pic path; the load runs
            // asynchronously and fills the ImageView when done.
            BitmapUtil.loadImage("http://www.host.example/assets/api/" + projectDto.getPic(), new ImageViewAware(imageView));
            imageViews.put(position, imageView);

        }
        // cached views were removed in destroyItem and must be attached again
        if (imageView.getParent() == null) {
            container.addView(imageView);
        }
        return imageView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key object, so reference identity is
        // enough here.
        return view == object;
    }
}
