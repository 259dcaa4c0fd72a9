/*
 * Long-click listener that reports every long press as handled, and is shared as a single
 * instance.
 */
package com.pelreza.huabo.view.view;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener {
    
    @Override
    public final boolean onLongClick(View view) {
        // Returning true tells the view that the long press was consumed.
        return true;
    }
    
    private ConsumeLongClickListener() {
        super();
    }
    
    public static final ConsumeLongClickListener instance = new ConsumeLongClickListener();
}
