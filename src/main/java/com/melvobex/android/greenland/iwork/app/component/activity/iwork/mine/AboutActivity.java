/*
 * Shows a read-only about page with the navigation title set to "关于" and a fixed HTML paragraph
 * rendered in a WebView; it has no listeners or network calls.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.os.Bundle;
import android.webkit.WebView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

/**
 * 关于
 *
 */
public class AboutActivity extends BaseActivity {
	
	/**
	 * Created in initViews from the layout, so it is null until that call has run.
	 */
	WebView aboutText;
	
    /**
     * The layout must be inflated before initViews runs, because initViews looks up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("关于");
        
        aboutText = (WebView) findViewById(R.id.aboutText);
        String content = "    <p style='color:#757575;'>绿地集团是中国第一家也是目前（截止2013年）唯一一家跻身《财富》世界500强的以房地产为主业的企业集团。2015年位居《财富》世界500强第258位[1]  。绿地集团房地产开发项目遍及全国主要省区市，特别在超高层、大型城市综合体、高铁站商务区及产业园开发领域遥遥领先，目前的世界十大高楼近一半来自绿地。2014年实现经营收入超过42,515.1亿美元，较上年增长3.7%，预计2015年经营收入突破5000亿。绿地集团也是有史以来在美国及澳洲房地产投资规模最大的中国企业。目前集团主要建成及开发中的海外项目包括纽约本世纪以来最大的单体项目大西洋广场，洛杉矶中心区大都会项目，悉尼市中心CBD区域的城市综合体及超高层公寓，济州岛旅游健康城、梦想大厦，曼谷市中心城市综合体，伦敦的英国第二、欧洲第三高楼等。</p>";
        // The charset in the MIME type passed to loadData tells the WebView how to read the
        // Chinese text, and the default encoding set here also points it at UTF-8.
        aboutText.getSettings().setDefaultTextEncodingName("UTF-8");
        aboutText.loadData(content, "text/html; charset=UTF-8", null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

    }
}
