/*
 * Binds a list of cities to grid cells that each hold a round icon and the city's getChName text.
 * getView reuses cells through a ViewHolder, tags the icon with a key built from the position, and
 * then either shows a fixed drawable or starts a remote image load. When a load succeeds, the
 * image is scaled to the window width and shown. Its bytes are then written on a background thread
 * to the app-wide DiskLruCache, under the icon's tag. When a load fails, the bytes stored under
 * the same tag are read back and shown. The tag is therefore the link between the write on success
 * and the later read on failure.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.image.ImageLoader;

import java.io.DataInputStream;
import java.util.List;

public class IndexFragmentAdapter extends BaseAdapter {
    /**
     * Backing list; positions map directly to indexes, and getItemId is just the position.
     */
    private List<CityDto> cityDtos;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Holds the child views found once at inflation, so recycled cells skip findViewById.
     */
    class ViewHolder {
        CircleImageView imageView;
        TextView textView;
    }

    public IndexFragmentAdapter(List<CityDto> cityDtos, Context context) {
        this.cityDtos = cityDtos;
        this.context = context;


    }

    @Override
    public int getCount() {
        return cityDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return cityDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder vh;
        // Read before any view work, so the position must be inside the list.
        final CityDto cityDto = cityDtos.get(i);

        if (view == null) {

            // Passing the parent with attachToRoot false gives correct layout params without
            // adding the view, which the ListView/GridView does itself.
            view = LayoutInflater.from(context).inflate(R.layout.fragment_index_grid_view, viewGroup, false);
            vh = new ViewHolder();
            vh.textView = (TextView) view.findViewById(R.id.grid_name);
            vh.imageView = (CircleImageView) view.findViewById(R.id.grid_icon);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
            // Set on every bind because a recycled cell still carries its previous position's tag;
            // position 3 gives "indexfragmentadapter3", which uses only lowercase letters and
            // digits as DiskLruCache keys require.
            vh.imageView.setTag("indexfragmentadapter" + i);

            // An empty pic marks the placeholder entry, which gets a fixed drawable and no network
            // load, so neither listener runs for it.
            if (cityDto.getPic().equals("")) {
                vh.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_morecity));
            } else {
                // The listener receives the same view that is passed in, which is how its
                // callbacks reach the icon's tag.
                BitmapUtil.loadImage("http://www.host.example/assets/api/" + cityDto.getPic(), new ImageViewAware(vh.imageView), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageView image = (ImageView) view;
                        // The bitmap is scaled before it is displayed and cached, so the disk
                        // entry holds the scaled version and not the downloaded one.
                        loadedImage = BitmapUtil.scaleX(loadedImage, Global.getWindowWidth(context));
                        image.setImageBitmap(loadedImage);
                        final Bitmap scaledBitmap = loadedImage;
                        // The tag is read on the UI thread when loading completes and captured, so
                        // the worker writes under the key the view had at that moment.
                        final String tag = (String) view.getTag();
                        // The encode and disk write run through startThread so they stay off the
                        // UI thread.
                        MApplication.getInstance().startThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DiskLruCache diskLruCache = MApplication.getInstance().getDiskLruCache();
                                    DiskLruCache.Editor editor = diskLruCache.edit(tag);
                                    if (editor == null) {
                                        Global.debugLog("----------123123-------------error:" + tag);

                                    }
                                    // The bytes go into value index 0; commit publishes the entry
                                    // for get, and flush writes the journal so the entry outlives
                                    // the process. Any exception is only logged.
                                    editor.newOutputStream(0).write(BitmapUtil.Bitmap2Bytes(scaledBitmap));
                                    editor.commit();
                                    diskLruCache.flush();
                                } catch (Exception e) {
                                    Global.errorLog(e);
                                }


                            }
                        });

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        try {
                            String tag = (String) view.getTag();
                            // The fallback reads the whole cached entry back from the disk cache.
                            // With no entry cached for the tag, get returns null and the exception
                            // is logged, leaving the view as it is.
                            DiskLruCache.Snapshot snapshot = MApplication.getInstance().getDiskLruCache().get(tag);
                            // The entry length is cast to int, and readFully either fills the
                            // buffer exactly or throws, which leaves the view unchanged.
                            byte[] data = new byte[(int) snapshot.getLength(0)];
                            new DataInputStream(snapshot.getInputStream(0)).readFully(data);
                            vh.imageView.setImageBitmap(BitmapUtil.Bytes2Bitmap(data));
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }


                    }
                });

            }

        // The name is set whether or not an image is loaded.
        vh.textView.setText(cityDto.getChName());


        return view;

    }
}
