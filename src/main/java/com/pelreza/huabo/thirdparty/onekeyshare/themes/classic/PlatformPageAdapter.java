/*
 * Feeds the share grid. Each cell is a centered TextView that shows a platform's name, or a custom
 * logo's picture above its label. A tap on a cell goes to the owning PlatformPage's performClick
 * with that cell's item. Subclasses set only the column count, and the list they receive is used
 * as it is, without a copy.
 */
package com.pelreza.huabo.thirdparty.onekeyshare.themes.classic;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelreza.huabo.thirdparty.onekeyshare.CustomerLogo;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * 分享平台列表: a platform by its name, a custom logo by its picture and label.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
    private final PlatformPage page;
    private final ArrayList<Object> data;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> data) {
        this.page = page;
        this.data = data;
    }

    /** How many items a row holds. */
    protected abstract int getColumns();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = data.get(position);
        // A new TextView is built on every call and convertView is ignored, so cells are never
        // reused.
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        // The 24 is in pixels, not dp, so the vertical space looks smaller on denser screens.
        view.setPadding(0, 24, 0, 24);
        if (item instanceof CustomerLogo) {
            CustomerLogo logo = (CustomerLogo) item;
            view.setText(logo.label);
            // The logo sits above the label at the bitmap's own size, scaled for the screen's
            // density by BitmapDrawable.
            view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(view.getResources(), logo.logo), null, null);
        } else {
            view.setText(((Platform) item).getName());
        }
        // item is captured in the listener, so performClick gets the entry this cell was built
        // for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.performClick(v, item);
            }
        });
        return view;
    }
}
