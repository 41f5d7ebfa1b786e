/*
 * Backs the list of a user's collected product categories. Each row shows a category's title,
 * description and a remotely loaded picture, plus a cancel icon and a reserve button. Rows are
 * recycled through a ViewHolder kept in the row's tag. The cancel icon asks for confirmation, then
 * calls Api.cancelCustomerCollection with the current login token; on success the entry is removed
 * from the shared list and the list is redrawn. The reserve button opens
 * ProductCategoryDetailActivity with the category id. The context must be a MyCollectionActivity,
 * because the cancel path casts to it.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryDetailActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyCollectionActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CollectionDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CollectionListViewAdapter extends BaseAdapter {

    /**
     * Holds the very list the caller passed in, so a successful cancel removes the entry from the
     * caller's list as well.
     */
    private List<CollectionDto> items;
    private Context context;

    public CollectionListViewAdapter(List<CollectionDto> array_items,
                                     Context context) {
        super();
        this.items = array_items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift down by one for every row after a removed
        // entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Captured as final so the dialog and API callbacks, which run later, still act on the
        // entry this row was bound to.
        final CollectionDto item = items.get(position);
        // Inflates and looks up the child views only when no recycled row is offered; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_my_collection_item, parent, false);
            holder = new ViewHolder();

            convertView.findViewById(R.id.blackBottom).setAlpha(50f);
            holder.name = (TextView) convertView.findViewById(R.id.collection_name);
            holder.description = (TextView) convertView.findViewById(R.id.collection_description);

            holder.image = (ImageView) convertView.findViewById(R.id.myCollectionListViewImage);
            holder.conllectionCollect = (ImageView) convertView.findViewById(R.id.conllection_collect);
            holder.conllectionReserve = (Button) convertView.findViewById(R.id.conllection_reserve);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getProductCategory().getTitle());
        holder.description.setText(item.getProductCategory().getDescription());

        // The picture URL is a fixed base path with getPic() appended; the listener runs once the
        // loader has a bitmap for this row's image view.
        BitmapUtil.loadImage("http://www.app-host.example/assets/api/" + item.getProductCategory().getPic(),
                new ImageViewAware(holder.image),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageView imageView = (ImageView) view;
                        // Replaces the bitmap the loader set with the result of BitmapUtil.scaleX,
                        // which is given the loaded bitmap and the window width.
                        imageView.setImageBitmap(
                                BitmapUtil.scaleX(loadedImage, Global.getWindowWidth(context))
                        );
                    }
                }
        );

        // Set again on every bind, so a recycled row's icon acts on the entry now shown rather
        // than the one it held before.
        holder.conllectionCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context).setTitle("")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String loginToken = "";
                        // When getLoginUser() returns null, the empty starting token is sent as it
                        // is.
                        if(((MyCollectionActivity) context).getLoginUser() != null) {
                            loginToken = ((MyCollectionActivity) context).getLoginUser().getLoginToken();
                        }
                        // Sends the product category's id, not an id of the collection entry
                        // itself.
                        Api.cancelCustomerCollection(context,item.getProductCategory().getId(),loginToken,new ApiDefaultHandler<Boolean>() {
                            @Override
                            public void onSuccess(Context context, Boolean returnObject) {
                                 ((MyCollectionActivity) context).makeToast("取消收藏成功");

                                // 删除取消的位置
                                items.remove(item);
                                // Makes the list call getCount again, which now returns one fewer,
                                // and rebind the visible rows.
                                notifyDataSetChanged();

                            }

                            @Override
                            public void onFinished(Context context) {
                                super.onFinished(context);
                            }
                        });
                    }
                }).setMessage("确认取消收藏").show();

            }
        });

        holder.conllectionReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(context, ProductCategoryDetailActivity.class);
                Bundle bundle = new Bundle();
                // Looks the entry up by position when clicked rather than using the captured item,
                // so it reads whatever sits at that index at that moment.
                ProductCategoryDto productCategory = items.get(position).getProductCategory();
                // The id is turned into a string by concatenation; an id of 42 goes out as "42".
                bundle.putString("categoryId", productCategory.getId() + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row needs no further findViewById calls.
     */
    class ViewHolder {
        TextView name;
        TextView description;
        ImageView image;
        ImageView conllectionCollect;
        Button conllectionReserve;
    }

}
