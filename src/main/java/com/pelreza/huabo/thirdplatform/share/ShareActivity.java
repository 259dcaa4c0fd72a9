/*
 * Offers the share buttons for one piece of content that the opener passes as a JSON string in the
 * data extra. onCreate reads title, desc, icon and url from it once, and each platform button
 * hands those values to its helper; Weibo gets no title. The poster button, and any other view
 * wired to this listener, ends the screen with RESULT_OK and the same JSON, unchanged, in data.
 */
package com.pelreza.huabo.thirdplatform.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelreza.huabo.R;
import com.pelreza.huabo.thirdplatform.share.a.QqShareHelper;
import com.pelreza.huabo.thirdplatform.share.b.WeiboShareHelper;
import com.pelreza.huabo.thirdplatform.share.c.a.WechatFriendsShareHelper;
import com.pelreza.huabo.thirdplatform.share.c.b.WechatMomentsShareHelper;

/**
 * 分享页: shares the page's title, text, image and url to a platform, or ends with the page's
 * JSON in "data" so that the opener shows the poster (ShareDialog).
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    private String data;
    private String title;
    private String desc;
    private String icon;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_platforms);
        // The extra must hold a JSON object text; a key that the object lacks reads back as a null
        // string.
        data = getIntent().getStringExtra("data");
        JSONObject json = JSONObject.parseObject(data);
        title = json.getString("title");
        desc = json.getString("desc");
        icon = json.getString("icon");
        url = json.getString("url");
        // All five ids must exist in the layout, or findViewById returns null and
        // setOnClickListener throws.
        for (int id : new int[]{R.id.share_qq, R.id.share_weibo, R.id.share_wechat, R.id.share_moments, R.id.share_poster}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_qq) {
            new QqShareHelper().shareToQq(this, title, desc, icon, url);
        } else if (id == R.id.share_weibo) {
            new WeiboShareHelper().shareToWeibo(this, desc, icon, url);
        } else if (id == R.id.share_wechat) {
            new WechatFriendsShareHelper().shareToWechatFriends(this, title, desc, icon, url);
        } else if (id == R.id.share_moments) {
            new WechatMomentsShareHelper().shareToWechatMoments(this, title, desc, icon, url);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("data", data));
            finish();
        }
    }
}
