/*
 * Backs a list of widgets. Each row shows the widget name, up to eight preview icons of its items,
 * and a star with the number of instances alive on the home screen. The list is sorted by name
 * ignoring case, then by id, at construction and after each add. Preview icons are built once per
 * widget id from the applications, contacts and shortcuts databases, and cached with a flag for
 * trailing dots. Removing a widget drops both cache entries. Alive counts come from widget
 * configuration and are reloaded by refreshAliveWidgetsCounts.
 */
package net.norsano.android.launchx.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norsano.android.launchx.pro.db.ContactsDb;
import net.norsano.android.launchx.pro.db.InstalledApplicationsDb;
import net.norsano.android.launchx.pro.db.LXApplication;
import net.norsano.android.launchx.pro.db.LXContact;
import net.norsano.android.launchx.pro.db.LXIconsPack;
import net.norsano.android.launchx.pro.db.LXItem;
import net.norsano.android.launchx.pro.db.LXShortcut;
import net.norsano.android.launchx.pro.db.LXWidget;
import net.norsano.android.launchx.pro.db.ShortcutsDb;
import net.norsano.android.launchx.pro.widget.LXWidgetConfigure;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

public class LXWidgetAdapter extends ArrayAdapter<LXWidget>{

    /**
     * This is the same list given to the ArrayAdapter superclass, which keeps and mutates the list
     * it receives. That is why reading it here sees super's adds, removes and sorts.
     */
    private List<LXWidget> mWidgetsList;
    private final int mLayoutResourceId;
    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private boolean mIsInWidgetConfigure;
    /**
     * Preview bitmaps keyed by widget id, filled lazily by getIconsList.
     */
    private Map<Long, List<Bitmap>> mItemsIconsMap;
    /**
     * Per widget id, this records whether the widget has more items than MAX_NUMBER_PREVIEW_ICONS.
     * It is written together with the icon cache, and getView unboxes it only after calling
     * getIconsList.
     */
    private Map<Long, Boolean> mWidgetShowDotsMap;
    /**
     * Live home-screen instance count per widget id; ids missing from the map count as zero.
     */
    private Map<Long, Integer> mAliveWidgetIdsMap;
    private LXWidgetComparator mComparator;
    
    /**
     * This is the most icons drawn per row. A widget with more items gets ".." after them.
     */
    public static final int MAX_NUMBER_PREVIEW_ICONS = 8; 
    
    public LXWidgetAdapter(Context context,
                                int layoutResourceId,
                                List<LXWidget> widgetsList,
                                boolean isInWidgetConfigure) {
        super(context, layoutResourceId, widgetsList);

        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWidgetsList = widgetsList;
        mIsInWidgetConfigure = isInWidgetConfigure;
    
        mItemsIconsMap = new HashMap<Long, List<Bitmap>>();
        mWidgetShowDotsMap = new HashMap<Long, Boolean>();
        
        mAliveWidgetIdsMap = LXWidgetConfigure.getAliveWidgetsIds(context);
        
        mComparator = new LXWidgetComparator();
        // Sorting here orders the initial list before the first row is drawn.
        sort(mComparator);
    }

    @Override
    public LXWidget getItem(int position) {
        return mWidgetsList.get(position);
    }

    @Override
    public void add(LXWidget object) {
        super.add(object);
        // Re-sorting after each insertion moves a widget appended at the end to its place by name.
        sort(mComparator);
    }

    /**
     * Removing then adding clears the cached icons and dots for the id and re-sorts. An edited
     * widget therefore shows fresh previews in its new position.
     */
    public void replace(LXWidget newWidget){
        remove(newWidget);
        add(newWidget);
    }
    
    @Override
    public void remove(LXWidget object) {
        mItemsIconsMap.remove(object.getId());
        mWidgetShowDotsMap.remove(object.getId());
        super.remove(object);
    }
    
    /**
     * Positions outside 0..size-1 are ignored instead of throwing.
     */
    public void remove(int position) {
        if ((position >= 0) && (position < mWidgetsList.size())) {
            remove(mWidgetsList.get(position));
        }
    }
    
    @Override
    public boolean isEmpty() {
        return mWidgetsList.isEmpty();
    }
    
    @Override
    public long getItemId(int position) {
        return mWidgetsList.get(position).getId();
    }
    
    public int getAliveWidgetCount(long widgetId){
        Integer widgetCount = mAliveWidgetIdsMap.get(widgetId);
        if(widgetCount == null){
            widgetCount = 0;
        }
        return widgetCount;
    }

    /**
     * Reloads the counts, then invalidates the list so every row is rebound with the new stars.
     */
    public void refreshAliveWidgetsCounts(){
        mAliveWidgetIdsMap = LXWidgetConfigure.getAliveWidgetsIds(mContext);
        notifyDataSetInvalidated();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A row is inflated only when no recycled row is given. A recycled row still holds old
        // preview views, hence removeAllViews below.
        if (row == null) {
            row = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
        }

        final LXWidget lxWidget = mWidgetsList.get(position);
        TextView widgetNameTextView = (TextView) row.findViewById(R.id.widgets_list_row_name);
        LinearLayout widgetItemsPreviewLayout = (LinearLayout) row.findViewById(R.id.widgets_list_row_preview_icons_layout);
        widgetItemsPreviewLayout.removeAllViews();
        
        boolean emptyList = false;
        // A widget with no items still gets one dummy icon from getIconsList. Making it invisible
        // keeps its space in the row but shows nothing.
        if(lxWidget.getItemsList(mContext).isEmpty()){
            emptyList = true;
        }
        for(Bitmap b: getIconsList(lxWidget)){
            ImageView iconImageView = getImageViewForBitmap(b);
            if(emptyList) iconImageView.setVisibility(View.INVISIBLE);
            widgetItemsPreviewLayout.addView(iconImageView);
        }
    
        long widgetId = lxWidget.getId();
        // The entry for this id exists here because the getIconsList call above stored it.
        if(mWidgetShowDotsMap.get(widgetId)){
            TextView tv = new TextView(mContext);
            tv.setText("..");
            tv.setSingleLine();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            widgetItemsPreviewLayout.addView(tv);
        }
        
        widgetNameTextView.setText(lxWidget.getName());
        
        if(mIsInWidgetConfigure){
            ImageView widgetRightImageView = (ImageView)row.findViewById(R.id.widgets_list_row_right_image);
            widgetRightImageView.setImageResource(R.drawable.widget_menu_item);
        }

        final ImageView starImageView = (ImageView) row.findViewById(R.id.widgets_list_row_star);
        final TextView starTextView = (TextView) row.findViewById(R.id.widgets_list_row_star_text);
        // The count text is hidden first so a recycled row drops any earlier count. It is shown
        // again only for two or more instances; for example, 3 gives "x3".
        starTextView.setVisibility(View.GONE);
        
        // One or more instances give a full-opacity star; zero gives a dimmed off star at alpha
        // 150.
        final int widgetCount = getAliveWidgetCount(widgetId);
        if(widgetCount > 0){
            starImageView.setImageResource(R.drawable.star_on);
            starImageView.setAlpha(255);
            if(widgetCount > 1){
                starTextView.setText("x" + widgetCount);
                starTextView.setVisibility(View.VISIBLE);
            }
        } else {
            starImageView.setImageResource(R.drawable.star_off);
            starImageView.setAlpha(150);
        }

        final ImageView clickBgImageView = (ImageView) row.findViewById(R.id.widgets_list_row_star_clickbg);
        // The background shows the pressed shape while a finger is down or moving, and reverts on
        // any other action. Returning false lets the click listener still get the tap.
        clickBgImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        clickBgImageView.setImageResource(R.drawable.rounded_rectangle_widgets_list_pressed);
                        break;
                    default: 
                        clickBgImageView.setImageResource(R.drawable.rounded_rectangle_widgets_list);
                }
                return false;
            }
        });
        clickBgImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // widgetCount is the value captured when this row was bound.
                LaunchX.showWidgetOnHomescreenInfo(mContext, lxWidget, widgetCount, LXWidgetAdapter.this);
            }
        });
        
        
        return row;
    }

    /**
     * Builds preview bitmaps the first time an id is requested, then returns the cached list until
     * remove clears it. Items with a custom icon use it directly; otherwise the record is looked
     * up by item type, with the widget's icons pack applied. For example, 10 items give 8 icons
     * and dots true, while 5 items give 5 icons and dots false.
     */
    private List<Bitmap> getIconsList(final LXWidget lxWidget){
        if(!mItemsIconsMap.containsKey(lxWidget.getId())){
            List<Bitmap> iconsList = new ArrayList<Bitmap>();
            List<LXItem> itemsList = lxWidget.getItemsList(mContext);
            
            int maxNumberItems = MAX_NUMBER_PREVIEW_ICONS;
            boolean showDots = true;
            // At exactly eight items all eight are drawn and no dots are shown.
            if(maxNumberItems >= itemsList.size()){
                maxNumberItems = itemsList.size();
                showDots = false;
            }
            
            // All three databases are opened before the loop and closed after it, whatever item
            // types occur.
            InstalledApplicationsDb appsDb = new InstalledApplicationsDb(mContext);
            appsDb.open();
            
            ContactsDb contactsDb = new ContactsDb(mContext);
            contactsDb.open();
            
            ShortcutsDb shortcutsDb = new ShortcutsDb(mContext);
            shortcutsDb.open();
            
            LXApplication lxApp;
            LXContact lxContact;
            LXShortcut lxShortcut;
            
            for(int i=0; i<maxNumberItems; i++){
                LXItem lxItem = itemsList.get(i);
                if (lxItem.getCustomIconByteArray() != null) {
                    iconsList.add(lxItem.getDisplayIcon(mContext, 0, lxWidget.getIconsPack()));
                } else {
                    // Items of any other type add nothing. A record that is not found adds null,
                    // which getImageViewForBitmap draws as a blank view.
                    if (lxItem.getItemType() == LXItem.TYPE_APPLICATION) {
                        lxApp = appsDb.getApplication(lxItem.getItemId(), true);
                        iconsList.add(getBitmapForLXApplication(lxApp, lxWidget.getIconsPack()));
                    } else if (lxItem.getItemType() == LXItem.TYPE_CONTACT) {
                        lxContact = contactsDb.getContact(lxItem.getItemId());
                        iconsList.add(getBitmapForLXItem(lxContact, lxWidget.getIconsPack()));
                    } else if (lxItem.getItemType() == LXItem.TYPE_SHORTCUT) {
                        lxShortcut = shortcutsDb.getShortcut(lxItem.getItemId());
                        iconsList.add(getBitmapForLXItem(lxShortcut, lxWidget.getIconsPack()));
                    }
                }
            }
            
            shortcutsDb.close();
            contactsDb.close();
            appsDb.close();
            
            // With no items, or only items of other types, one dummy icon is added so the row is
            // not empty.
            if(iconsList.isEmpty()){
                iconsList.add(LXWidgetProviderMain.getDummyIcon(mContext, 0));
            }
            
            mWidgetShowDotsMap.put(lxWidget.getId(), showDots);
            mItemsIconsMap.put(lxWidget.getId(), iconsList);
            
            return iconsList;
        } else {
            return mItemsIconsMap.get(lxWidget.getId());
        }
    }

    /**
     * With no icons pack the application's stored icon is used as is; a null application yields
     * null.
     */
    private Bitmap getBitmapForLXApplication(LXApplication lxApp, LXIconsPack iconsPack){
        if(lxApp != null){
            if(iconsPack != null){
                return lxApp.getDisplayIcon(mContext, 0, iconsPack);
            } else {
                return lxApp.getIcon();
            }
        } else {
            return null;
        }
    }
    
    private Bitmap getBitmapForLXItem(LXItem lxItem, LXIconsPack iconsPack){
        if(lxItem != null){
            return lxItem.getDisplayIcon(mContext, 0, iconsPack);
        } else {
            return null;
        }
    }
    
    /**
     * Every preview gets the same square size from resources and 6 px of right padding as spacing.
     * A null bitmap leaves the view blank but still taking space.
     */
    private ImageView getImageViewForBitmap(Bitmap bitmap){
        ImageView imageView = new ImageView(mContext);
        int size = (int) mContext.getResources().getDimension(R.dimen.widgets_list_row_preview_icon_size);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
        imageView.setLayoutParams(layoutParams);
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
        imageView.setPadding(0, 0, 6, 0);
        
        return imageView;
    }
    
    /**
     * Orders by name ignoring case, then by ids cast to int and subtracted. For example, ids 12
     * and 7 give 5, so 7 sorts first.
     */
    private static class LXWidgetComparator implements Comparator<LXWidget>{
        public int compare(LXWidget widget1, LXWidget widget2){
            int nameComparison = widget1.getName().compareToIgnoreCase(widget2.getName());
            if(nameComparison == 0){
                nameComparison = (int) widget1.getId() - (int) widget2.getId();
            }
            
            return nameComparison;
        }
    }
}
