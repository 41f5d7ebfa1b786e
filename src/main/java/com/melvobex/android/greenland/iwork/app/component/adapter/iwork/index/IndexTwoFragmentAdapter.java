/*
 * Binds local services to grid cells that each hold an icon and a name. A single cube ImageLoader
 * is built in the constructor with a handler for every load. The handler finds each cell's service
 * by parsing the position back out of the icon's tag, "indextwofragmentadaper-" plus the position.
 * On success it grays the icon if the service is disabled, then writes the bitmap to the app-wide
 * DiskLruCache under the tag on a background thread. On error it reads the stored bytes for that
 * tag back into the icon. An empty name marks a placeholder that gets a fixed background and no
 * load.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.LocalServiceDto;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.DataInputStream;
import java.util.List;

public class IndexTwoFragmentAdapter extends BaseAdapter {
    private List<LocalServiceDto> localServiceDtos;
    private Context context;
    /**
     * One loader serves every cell, and its handler runs for each finished or failed load.
     */
    private ImageLoader imageLoader;


    class ViewHolder {
        CubeImageView imageView;
        ImageView grid;
        TextView textView;
    }

    public IndexTwoFragmentAdapter(List<LocalServiceDto> localServiceDtos, Context context) {
        this.localServiceDtos = localServiceDtos;
        this.context = context;

        // The handler captures the list passed to this constructor and looks up services in that
        // list.
        imageLoader = ImageLoaderFactory.create(context, new DefaultImageLoadHandler(context) {
            @Override
            public void onLoadFinish(ImageTask imageTask, CubeImageView imageView, BitmapDrawable imageDrawable) {
                super.onLoadFinish(imageTask, imageView, imageDrawable);
                final String tag = (String) imageView.getTag();
                // The tag is split at the dash: "indextwofragmentadaper-4" gives index 4. This
                // relies on the prefix containing no dash.
                Integer index = Integer.parseInt(tag.split("-")[1]);
                LocalServiceDto localServiceDto = localServiceDtos.get(index);
                // Disabled services get a grayscale copy of the loaded image; enabled ones keep
                // the drawable set by super.
                if (!localServiceDto.isEnable()) {
                    Global.debugLog("index:" + index + ";enable:" + localServiceDto.isEnable());
                    imageView.setImageBitmap(BitmapUtil.toGrayscale(imageDrawable.getBitmap()));
                }


                // The cache write runs through startThread so encoding and disk I/O stay off the
                // UI thread.
                MApplication.getInstance().startThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DiskLruCache diskLruCache = MApplication.getInstance().getDiskLruCache();
                            DiskLruCache.Editor editor = diskLruCache.edit(tag);
                            // Stores the colour bitmap from the loaded drawable, not the grayscale
                            // copy that may be on screen.
                            editor.newOutputStream(0).write(BitmapUtil.Bitmap2Bytes(imageDrawable.getBitmap()));
                            editor.commit();
                            diskLruCache.flush();
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }


                    }
                });

            }

            @Override
            public void onLoadError(ImageTask imageTask, CubeImageView imageView, int errorCode) {
                try {
                    // The tag read at error time selects the entry, and the bytes are shown as
                    // stored, with no enabled check.
                    final String tag = (String) imageView.getTag();
                    // Cached images are read back whole into a buffer sized to the entry.
                    DiskLruCache.Snapshot snapshot = MApplication.getInstance().getDiskLruCache().get(tag);
                    byte[] data = new byte[(int) snapshot.getLength(0)];
                    new DataInputStream(snapshot.getInputStream(0)).readFully(data);
                    imageView.setImageBitmap(BitmapUtil.Bytes2Bitmap(data));
                } catch (Exception e) {
                    // A missing entry, which makes get return null, or any read failure ends here
                    // and is only logged.
                    Global.errorLog(e);
                }


            }
        });


    }

    @Override
    public int getCount() {
        return localServiceDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return localServiceDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {


        ViewHolder vh;


        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.fragment_indextwo_grid_view, viewGroup, false);
            vh = new ViewHolder();
            vh.textView = (TextView) view.findViewById(R.id.grid_names);
            vh.imageView = (CubeImageView) view.findViewById(R.id.grid_icons);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // The tag is set on every bind so it holds the current position; the load handlers and
        // the cache key depend on it.
        vh.imageView.setTag("indextwofragmentadaper-" + i);

        LocalServiceDto localServiceDto = localServiceDtos.get(i);
        // An empty name marks the placeholder cell, which gets a fixed background and no load, so
        // the handler never runs for it.
        if (localServiceDto.getName().equals("")) {
            vh.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_morepro));

        } else {

            // The service's pic path goes after a fixed upload prefix, and the result arrives in
            // the constructor's handler.
            vh.imageView.loadImage(imageLoader, "http://www.host.example/assets/api//upload/" + localServiceDto.getPicPath());

        }


        // For the placeholder this sets empty text.
        vh.textView.setText(localServiceDto.getName());

        return view;

    }
}
