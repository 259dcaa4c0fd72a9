package com.pelreza.huabo.thirdparty.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义的图标项 */
public class CustomerLogo {
	/** logo图 */
	public Bitmap logo;
	/** 显示的提示语 */
	public String label;
	/** 点击后的回调方法 */
	public View.OnClickListener listener;
}
