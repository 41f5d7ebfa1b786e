/*
 * Feeds a list with one row per CompanyDto, showing its room number, name and contact phone. The
 * list given to the constructor is kept by reference, so getCount, getItem and getView read it
 * live, and getCompanyDtos hands out that same list. After changing the list, the owner must call
 * notifyDataSetChanged. Each inflated row keeps a ViewHolder in its tag, so recycled rows skip the
 * view lookups.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.club;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CompanyDto;

import java.util.List;

public class ClubIndexAdapter extends BaseAdapter {

    /**
     * Backing list shared with the caller, not a copy; it must be non-null because getCount calls
     * size() on it.
     */
    private List<CompanyDto> companyDtos;
    private Context          context;

    public ClubIndexAdapter(List<CompanyDto> companyDtos, Context context) {
        this.companyDtos = companyDtos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.companyDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.companyDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot rather than the company if the
        // list is reordered.
        return position;
    }

    /**
     * Returns the live list; edits made through it show up once the adapter is notified.
     */
    public List<CompanyDto> getCompanyDtos() {
        return this.companyDtos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyDto companyDto = this.companyDtos.get(position);
        ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_view_club_index, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.account = (TextView) convertView.findViewById(R.id.account);
            viewHolder.company = (TextView) convertView.findViewById(R.id.company);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.account.setText(companyDto.getRoomNumber());
        viewHolder.company.setText(companyDto.getName());
        // String concatenation turns a null phone into the text null after the prefix.
        viewHolder.phone.setText("Tel：" + companyDto.getContactPhone());

        return convertView;
    }

    /**
     * Caches the three text views of one row so rebinding only sets text.
     */
    class ViewHolder {
        TextView account;// 账号
        TextView company;// 公司名称
        TextView phone;// 公司电话
    }

}
