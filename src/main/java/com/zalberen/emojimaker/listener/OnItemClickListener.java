/*
 * Callback that list adapters here use to report a tapped view and its position in the list.
 */
package com.zalberen.emojimaker.listener;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
