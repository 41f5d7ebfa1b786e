/*
 * Shows the details of one item whose id arrives in the launching intent's extras under "id".
 * initViews sets up the nav bar and calls queryNewInfo. Its success callback looks up the views,
 * loads the vertical image, renders the content as HTML, and reads time, address and phone from
 * the introduction, which it parses as JSON. The view and text fields are assigned only inside
 * that callback, so they stay null until the request succeeds.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.IndexNewsDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.io.IOException;

import org.json.JSONObject;

public class NewInfoActivity extends BaseActivity {

    private TextView title;
    private IndexNewsDto indexNewsDto;
    private ImageLoader imageLoader;
    private TextView time,address,phoneTextView;
    private TextView message;
    private String times, id, phone, addres;
    private CubeImageView newsImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info);
        initViews();
        initListeners();

    }

    protected void initViews() {
        super.initViews();
        setNavBarTitle("活动详情");
        setDefaultNavBarBtn();
        // The launching intent must carry an extras bundle, because getExtras() returning null
        // would throw here before any request is made.
        id = getIntent().getExtras().getString("id");
        queryNewInfo(id);

    }

    /*给出信息*/
    public void queryNewInfo(String id) {
        showLoading();
        Api.queryNewInfo(this, id, new ApiDefaultHandler<IndexNewsDto>() {
            @Override
            public void onSuccess(Context context, IndexNewsDto indexNewsDto) throws IOException {
                // Views are looked up here, so they are bound only once the data has arrived.
                imageLoader = ImageLoaderFactory.create(context);
                title = (TextView) findViewById(R.id.title);
                time = (TextView) findViewById(R.id.time);
                address = (TextView) findViewById(R.id.address);
                phoneTextView = (TextView) findViewById(R.id.phone);
                newsImage = (CubeImageView) findViewById(R.id.newsImage);
                // The image address is a fixed host prefix followed directly by the dto's vertical
                // image path, with no separator added.
                newsImage.loadImage(imageLoader, "http://www.imagehost.example/assets/front/" + indexNewsDto.getImageVertical());
                title.setText(indexNewsDto.getTitle());
                String introduction=indexNewsDto.getIntroduction();
                message = (TextView) findViewById(R.id.message);
                message.setText(Html.fromHtml(indexNewsDto.getContent()));
                try {
                    // All three keys must be present because getString throws on a missing key. If
                    // "phone" is absent, times and addres are already assigned but no text view is
                    // set, since every setText comes after the last getString.
                    JSONObject jsonObject = new JSONObject(introduction);
                    times = jsonObject.getString("time");
                    addres = jsonObject.getString("address");
                    phone = jsonObject.getString("phone");
                    time.setText(times);
                    address.setText(addres);
                    phoneTextView.setText(phone);
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        });

    }

    protected void initListeners() {
        super.initListeners();

    }
}
