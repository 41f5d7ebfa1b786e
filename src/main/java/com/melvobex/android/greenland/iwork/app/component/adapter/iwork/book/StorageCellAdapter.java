/*
 * Lists locker cell categories for one station, showing size, free count and daily price, with a
 * take button per row. Tapping the button calls Api.openByCategory with the customer's login
 * token, the station number and the category flag. A non-null cell number from that call leads to
 * Api.createCabinet, and both outcomes end by opening StoragePutResultActivity with a success or
 * fail result. The Context must be a ChooseStorageActivity, since getView and the click handler
 * cast it to reach the login user and the loading indicator.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.ChooseStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.StoragePutResultActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CabinetCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;

public class StorageCellAdapter extends BaseAdapter{

    private List<CabinetCategoryDto> cabinetCategoryDtos;

    private Context context;

    private Intent intent;

    /**
     * Cell number returned by the open call, kept in a field so the nested createCabinet handler
     * can put it in the result intent.
     */
    private String cellNo;

    /**
     * stationNo is sent to both API calls; station is passed only to createCabinet.
     */
    private String stationNo, station;

    public StorageCellAdapter(List<CabinetCategoryDto> cabinetCategoryDtos, Context context,
                              String stationNo, String station) {
        this.cabinetCategoryDtos = cabinetCategoryDtos;

        this.context = context;

        this.stationNo = stationNo;

        this.station = station;
    }

    @Override
    public int getCount() {
        return cabinetCategoryDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return cabinetCategoryDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CabinetCategoryDto item = cabinetCategoryDtos.get(position);

        // Fetched on every bind and captured by the click handler, so the token used is the one
        // current when the row was last drawn.
        final CustomerDto customerDto = ((ChooseStorageActivity)context).getLoginUser();

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_choose_storage_item, parent, false);

            viewHolder = new ViewHolder();
            // 控制的大小，前面的字母代表的意思
            viewHolder.storageLarge = (TextView) convertView.findViewById(R.id.storageLarge);
            // 尺寸大小
            viewHolder.chooseSize = (TextView) convertView.findViewById(R.id.chooseSize);
            // 空闲的数量
            viewHolder.chooseNumber = (TextView) convertView.findViewById(R.id.chooseNumber);
            // 价格
            viewHolder.choosePrice = (TextView) convertView.findViewById(R.id.choosePrice);
            viewHolder.chooseTake = (ImageView) convertView.findViewById(R.id.chooseTake);
            convertView.setTag(viewHolder);
        }else {
             viewHolder = (ViewHolder) convertView.getTag();
        }

        // Underlines the category letter on each bind, recycled rows included.
        viewHolder.storageLarge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        viewHolder.storageLarge.setText(item.getCellCategory());

        viewHolder.chooseSize.setText(item.getCellSize() + "cm");

        viewHolder.chooseNumber.setText(item.getCellNumber() + "");

        // Dividing by 1.0 turns the float into double text, so a price of 5 shows as 5.0元/天.
        viewHolder.choosePrice.setText(item.getPrice().floatValue() / 1.0 + "元/天");

        viewHolder.chooseTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChooseStorageActivity)context).showLoading();
                // The first request passes the token, the station number and the row's category
                // flag; its String result is taken as the cell number.
                Api.openByCategory(context, customerDto.getLoginToken(), stationNo, item.getCellCategoryFlag(),
                        new ApiDefaultHandler<String>() {
                            @Override
                            public void onSuccess(final Context context, String returnObject) {

                                cellNo = returnObject;
                                // A null result means no cell was obtained and sends the user
                                // straight to the fail screen without the second request.
                                if (cellNo != null) {
                                    // 可以取得柜号,继续步骤
                                    ((ChooseStorageActivity) context).showLoading();
                                    // 限定的价格
                                    long expectPrice = (new Double(item.getPrice().floatValue())).longValue();
                                    // expectPrice truncates the price toward zero, e.g. 5.9
                                    // becomes 5, before it is sent with the cell number, station,
                                    // free count as text and size.
                                    Api.createCabinet(context, customerDto.getLoginToken(), stationNo, expectPrice, item.getCellCategoryFlag(),
                                            cellNo, station, String.valueOf(item.getCellNumber()), item.getCellSize(),
                                            new ApiDefaultHandler<OrderCabinetDto>() {
                                                @Override
                                                public void onSuccess(Context context, OrderCabinetDto returnObject) {
                                                    intent = new Intent(context, StoragePutResultActivity.class);
                                                    // A null order still opens the result screen, but
                                                    // with only result=fail; a success adds cellNo and
                                                    // the row's category.
                                                    if (returnObject != null) {
                                                        intent.putExtra("cellNo", cellNo);
                                                        intent.putExtra("result", "success");
                                                        intent.putExtra("category", item.getCellCategory());
                                                    } else {
                                                        intent.putExtra("result", "fail");
                                                    }
                                                    // CLEAR_TOP removes activities above an existing
                                                    // result screen in the task instead of stacking
                                                    // another one.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    context.startActivity(intent);
                                                }
                                            });
                                } else {
                                    // 取柜号失败
                                    Intent intent = new Intent(context, StoragePutResultActivity.class);
                                    // The fail screen gets no cellNo or category extras, so it
                                    // must cope with their absence.
                                    intent.putExtra("result", "fail");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }
                            }
                        });
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView storageLarge, chooseSize,chooseNumber, choosePrice;
        ImageView chooseTake;
    }
}
