/*
 * Binds news items to list rows that hold a picture, a title, a time and an address. getView
 * reuses rows through a ViewHolder and shortens long titles. It loads the picture through a cube
 * ImageLoader held in a field, and fills time and address from a JSON string stored in the item's
 * introduction. The ImageLoader is created in getView whenever a new row is inflated, so it is
 * null until the first getView call.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.IndexNewsDto;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

import org.json.JSONObject;

public class IndexNewAdapter extends BaseAdapter {
	private List<IndexNewsDto> indexNewsDtos;
	private Context context;
	private Intent intent;
	/**
	 * Replaced on every inflation; recycled rows use whichever loader was created last.
	 */
	private ImageLoader imageLoader;
	private LinearLayout newsInfo;
	private String time;
	private String address;

	class ViewHolder {
		CubeImageView newsPic;
		TextView newsContent;
		LinearLayout newsInfo;
		TextView time;
		TextView address;
	}

	public IndexNewAdapter(List<IndexNewsDto> indexNewsDtos, Context context) {
		this.indexNewsDtos = indexNewsDtos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return indexNewsDtos.size();
	}

	@Override
	public Object getItem(int i) {
		return indexNewsDtos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Returns the list field itself, so changes made through it are what getView reads after the
	 * data set is refreshed.
	 */
	public List<IndexNewsDto> getIndexNewsDtos() {
		return indexNewsDtos;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder vh = null;
		if (view == null) {
			// A new loader is made for each newly inflated row and overwrites the shared field.
			imageLoader = ImageLoaderFactory.create(context);
			view = LayoutInflater.from(context).inflate(R.layout.list_view_new,
					viewGroup, false);
			vh = new ViewHolder();
			vh.newsPic = (CubeImageView) view.findViewById(R.id.newsPic);
			vh.newsContent = (TextView) view.findViewById(R.id.newsContent);
			vh.newsInfo = (LinearLayout) view.findViewById(R.id.newsInfo);
			vh.time = (TextView) view.findViewById(R.id.time);
			vh.address = (TextView) view.findViewById(R.id.address);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		IndexNewsDto indexNewsDto = indexNewsDtos.get(position);
		// Titles under 30 characters are shown whole; longer ones show only their first 10
		// characters plus "...", so a 35-character title becomes 13 characters.
		if (indexNewsDto.getTitle().length() < 30) {
			vh.newsContent.setText(indexNewsDto.getTitle());
		} else if (indexNewsDto.getTitle().length() >= 30) {
			vh.newsContent.setText(indexNewsDto.getTitle()
					.substring(0, 10) + "...");
		}
		// The picture URL is a fixed prefix plus the item's image path, and the load fills the
		// view asynchronously.
		vh.newsPic.loadImage(imageLoader, "http://www.host.example/assets/front/"
				+ indexNewsDto.getImage());

		// The introduction is parsed as a JSON object that must contain the keys "time" and
		// "address".
		String str = indexNewsDto.getIntroduction();

		try {
			JSONObject jsonObject = new JSONObject(str);
			// getString throws when a key is missing or the text is not a JSON object; both
			// setText calls are then skipped and the stack trace is printed, even if time was
			// already parsed.
			time = jsonObject.getString("time");
			address = jsonObject.getString("address");
			vh.time.setText(time);
			vh.address.setText(address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
