/*
 * Supplies rows for a menu list backed by a list of string resource ids. The menu_more entry is
 * drawn as a footer row and every other entry as a plain text row. The footer keeps an EXPANDED or
 * CLOSED marker on its image's tag. Clicking the footer adds or removes the menu_delete_store_data
 * and menu_logout entries in the shared list and calls notifyDataSetChanged. getView indents those
 * two entries while both are present, and the two view types make the list hand back recycled rows
 * only for the same kind.
 */
package com.cysania.collection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.cysania.collection.R;

import java.util.ArrayList;

public class MenuViewAdapter extends BaseAdapter {

    private final Context context;
    /**
     * onMoreClicked adds to and removes from this same list object, so the list passed to the
     * constructor changes too.
     */
    private final ArrayList<Integer> menuItems;

    public MenuViewAdapter(final Context context, ArrayList<Integer> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }


    static class MenuItemHolder {
        public TextView label;
    }

    static class FooterHolder {
        public TextView footerText;
        public ImageView footerImage;
        public LinearLayout moreLayout;
    }

    enum MenuStatus {
        EXPANDED, CLOSED
    }

    @Override
    public int getCount() {
        if (menuItems.isEmpty()) {
            return 0;
        } else {
            return this.menuItems.size();
        }
    }

    @Override
    public Object getItem(final int position) {
        // Returns null for an empty list. Otherwise an out-of-range position throws from
        // ArrayList.get.
        if (this.menuItems.isEmpty()) {
            return null;
        } else {
            return this.menuItems.get(position);
        }
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types: 0 for plain items and 1 for the menu_more footer. getItemViewType
        // must return a value below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The Integer is unboxed for the comparison, so this matches by value.
        if (menuItems.get(position) == R.string.menu_more) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = convertView;
        int viewType = getItemViewType(position);
        FooterHolder footerHolder = null;
        MenuItemHolder menuHolder = null;
        // Any exception during inflating or binding is printed, and the view built so far is
        // returned. That view can be null if inflation failed.
        try {
            if (view == null) {
                if (viewType == 0) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.menu_list_item,
                            parent, false);
                    menuHolder = new MenuItemHolder();
                    menuHolder.label = view.findViewById(R.id.menuItemText);
                    view.setTag(menuHolder);
                } else if (viewType == 1) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.more_option_layout,
                            parent, false);
                    footerHolder = new FooterHolder();
                    footerHolder.moreLayout = view.findViewById(R.id.moreLayout);
                    footerHolder.footerText = view.findViewById(R.id.footerText);
                    footerHolder.footerImage = view.findViewById(R.id.footerImage);
                    // The footer's expanded/closed state is stored on this image's tag, starting
                    // from whether the extra items are already in the list.
                    footerHolder.footerImage.setTag(menuItems.contains(R.string.menu_logout)
                            ? MenuStatus.EXPANDED : MenuStatus.CLOSED);
                    view.setTag(footerHolder);
                }
            } else if (viewType == 0) {
                // The list hands back only views of the same type, so the tag holds the matching
                // holder.
                menuHolder = (MenuItemHolder) view.getTag();
            } else if (viewType == 1) {
                footerHolder = (FooterHolder) view.getTag();
            }

            if (viewType == 0) {
                menuHolder.label.setText(this.menuItems.get(position));
                // Padding is reset first because a recycled view may still carry the indent of an
                // earlier item.
                menuHolder.label.setPadding(0, 0, 0, 0);
                // Indent the extra items shown while the "more" section is expanded
                if (menuItems.contains(R.string.menu_logout) &&
                        menuItems.contains(R.string.menu_delete_store_data)) {
                    // The match uses the displayed label text containing the resource string, not
                    // the resource id.
                    if (menuHolder.label.getText().toString().contains(context.getString(R.string.menu_logout)) ||
                            menuHolder.label.getText().toString().contains(context.getString(R.string.menu_delete_store_data))) {
                        int paddingDp = 25;
                        float density = context.getResources().getDisplayMetrics().density;
                        // Converts dp to px with rounding. At density 2.0, 25 * 2.0 + 0.5 = 50.5,
                        // which truncates to 50 px.
                        int paddingPixel = (int) (paddingDp * density + 0.5f);
                        menuHolder.label.setPadding(paddingPixel, 0, 0, 0);
                    }
                }
            } else if (viewType == 1) {
                // The tag is compared by identity, which holds for enum constants because each has
                // a single instance.
                if (footerHolder.footerImage.getTag() == MenuStatus.EXPANDED) {
                    footerHolder.footerText.setText(context.getString(R.string.menu_collapse));
                } else {
                    footerHolder.footerText.setText(this.menuItems.get(position));
                }
                FooterHolder holder = footerHolder;
                // A new listener is set on every bind. It captures this holder and position, so a
                // recycled footer acts on its current position.
                footerHolder.moreLayout.setOnClickListener(v -> onMoreClicked(holder, position, v));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private void onMoreClicked(FooterHolder footerHolder, int position, View v) {
        // When the tag is EXPANDED, it flips to CLOSED, the down arrow is shown and the two extra
        // entries are removed. Otherwise it flips to EXPANDED, the up arrow is shown and the
        // entries are appended to the end of the list. notifyDataSetChanged makes getView bind the
        // rows again, and that rebinding sets the footer text again from the new tag.
        if (footerHolder.footerImage.getTag() == MenuStatus.EXPANDED) {
            footerHolder.footerText.setText(context.getString(R.string.menu_collapse));
            footerHolder.footerImage.setTag(MenuStatus.CLOSED);
            footerHolder.footerImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_baseline_arrow_drop_down_24));
            removeMenuItem(R.string.menu_delete_store_data, menuItems);
            removeMenuItem(R.string.menu_logout, menuItems);
            notifyDataSetChanged();
        } else {
            footerHolder.footerText.setText(this.menuItems.get(position));
            footerHolder.footerImage.setTag(MenuStatus.EXPANDED);
            footerHolder.footerImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_baseline_arrow_drop_up_24));
            menuItems.add(R.string.menu_delete_store_data);
            menuItems.add(R.string.menu_logout);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first matching entry and leaves the list unchanged if the id is absent. idx
     * is an int, so remove(idx) removes by position, not by value.
     */
    public void removeMenuItem(int menu, ArrayList<Integer> menuItems) {
        boolean removed = false;
        int idx = 0;
        for (; idx < menuItems.size(); idx++) {
            // The Integer is unboxed against the int, so ids compare by value.
            if (menuItems.get(idx) == menu) {
                removed = true;
                break;
            }
        }
        if (removed) {
            menuItems.remove(idx);
        }
    }
}
