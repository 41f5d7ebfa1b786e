/*
 * Binds booking messages to ListView rows, each showing the message text and its creation time.
 * The list passed to the constructor is shared by reference with the caller, so the adapter always
 * reads the caller's current contents.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderMessageDto;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 描述：预订消息适配器
 */
public class MessageAdapter extends BaseAdapter {

    private List<OrderMessageDto> orderMessageDtos;
    private Context context;

    public MessageAdapter(List<OrderMessageDto> orderMessageDtos, Context context) {
        this.orderMessageDtos = orderMessageDtos;
        this.context = context;
    }

    /**
     * Returns the live backing list; later pages are appended to it.
     */
    public List<OrderMessageDto> getOrderMessageDtos() {
        return orderMessageDtos;
    }

    @Override
    public int getCount() {
        return this.orderMessageDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.orderMessageDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so a row's id changes whenever messages are inserted ahead
        // of it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when ListView passes none to recycle; the holder stored as
        // its tag spares the findViewById lookups when the row is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_message_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.messageContent = (TextView) view.findViewById(R.id.messageContent);
            viewHolder.messageTime = (TextView) view.findViewById(R.id.messageTime);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        OrderMessageDto orderMessageDto = this.orderMessageDtos.get(i);
        viewHolder.messageContent.setText(orderMessageDto.getContent());
        // The creation time is shown as year-month-day hour:minute in the device's default time
        // zone, with a new SimpleDateFormat built for every row that is bound.
        viewHolder.messageTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(orderMessageDto.getCreateTime()));
        return view;
    }

    class ViewHolder {
        //消息内容
        TextView messageContent;
        //消息时间
        TextView messageTime;
    }
}
