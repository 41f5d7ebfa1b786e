/*
 * Binds project records to list rows, each showing the project's memo, title and address and an
 * image fetched through BitmapUtil.loadImage. When the image finishes loading, the listener
 * replaces it with the bitmap that BitmapUtil.scaleX returns for the loaded image and the window
 * width from Global. The displayed picture therefore follows the screen width rather than its
 * source size.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Description：项目
 */
public class ProjectAdapter extends BaseAdapter {

    public ProjectAdapter(List<ProjectDto> projectDtos, Context context){
        this.projectDtos = projectDtos;
        this.context = context;
    }
    private List<ProjectDto> projectDtos;

    private Context context;


    @Override
    public int getCount() {
        return projectDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return projectDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ProjectDto project = projectDtos.get(i);
        ViewHolder viewHolder;
        // Only a fresh row is inflated and has its four views looked up; a recycled row reuses the
        // holder kept in its tag.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.list_view_project,viewGroup,false);
            viewHolder = new ViewHolder();

            viewHolder.projectListViewImage = (ImageView) view.findViewById(R.id.project_ListViewImage);
            viewHolder.projectIntroduction = (TextView) view.findViewById(R.id.project_introduction);
            viewHolder.projectTitle = (TextView) view.findViewById(R.id.project_title);
            viewHolder.projectAddress = (TextView) view.findViewById(R.id.project_address);
            view.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The URL is the fixed asset prefix plus getPic; wrapping the ImageView in ImageViewAware
        // gives the loader its target view.
        BitmapUtil.loadImage("http://www.media-host.example/assets/api/" + project.getPic(),
                new ImageViewAware(viewHolder.projectListViewImage), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The default handling runs first. The view passed back is then cast to ImageView,
                // which holds because the target wrapped above is an ImageView.
                super.onLoadingComplete(imageUri, view, loadedImage);
                ImageView imageView = (ImageView) view;
                // The width comes from the adapter's context, so the scale target is the whole
                // window width, not the row's measured width.
                imageView.setImageBitmap(BitmapUtil.scaleX(loadedImage,Global.getWindowWidth(context)));
            }
        });
        viewHolder.projectIntroduction.setText(project.getMemo());
        viewHolder.projectTitle.setText(project.getTitle());
        viewHolder.projectAddress.setText(project.getAddress());
        return view;
    }

    class ViewHolder{
        ImageView projectListViewImage;

        TextView projectIntroduction;

        TextView projectTitle;

        TextView projectAddress;
    }
}
