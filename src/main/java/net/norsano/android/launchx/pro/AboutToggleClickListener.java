/*
 * Toggles an expandable section in an about dialog. A click hides or shows the item's content view
 * and swaps its arrow icon. When the section expands, the enclosing ScrollView scrolls so the item
 * sits near its top. The parent view must be a ScrollView, because onClick casts it.
 */
package net.norsano.android.launchx.pro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import net.norsano.android.launchx.pro.utils.LXUtils;

class AboutToggleClickListener implements View.OnClickListener{
    private final View itemView;
    private final View parentView;
    private final Context context;
    
    AboutToggleClickListener(View itemView, View parentView, Context context){
        this.itemView = itemView;
        this.parentView = parentView;
        this.context = context;
    }
    
    @Override
    public void onClick(View v) {
        final View contentView = itemView.findViewById(R.id.dialog_about_content);
        // The view's own visibility decides which way to toggle, so no expanded flag is kept in a
        // field.
        boolean isExpanded = contentView.getVisibility() == View.VISIBLE;
        final ImageView iconImageView = (ImageView) v.findViewById(R.id.dialog_about_icon);
        
        if(isExpanded){
            contentView.setVisibility(View.GONE);
            iconImageView.setImageResource(R.drawable.right_arrow);
        } else {
            contentView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(R.drawable.right_down_arrow);
            
            //Scroll view
            final int[] itemLocation = new int[2];
            itemView.getLocationInWindow(itemLocation);
            final int[] parentLocation = new int[2];
            parentView.getLocationInWindow(parentLocation);
            // This is the item's vertical offset below the parent in window coordinates, minus a
            // 10 dp margin. With the item at y=900, the parent at y=200 and 10 dp giving 20 px,
            // the scroll is 680 px.
            final int yDiff = itemLocation[1] - parentLocation[1] - LXUtils.dpToPx(context, 10f);
            final ScrollView scrollView = (ScrollView) parentView;
            // Posting puts the scroll after the layout work queued by the visibility change.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollBy(0, yDiff);
                }
            });
        }
    }
}
