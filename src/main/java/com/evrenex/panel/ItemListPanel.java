/*
 * Builds a scrolling row of tappable items from a list of bitmaps or drawable ids, plus discard
 * and apply buttons, inside the inflated panel layout. Each item's tag is its list index. A tap
 * highlights that item and passes the index to onItemSelected. The cross button calls onClose and
 * the tick button calls onOpen, so subclasses decide what each means.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;
import com.evrenex.views.PanelItemView;

import java.util.List;

public abstract class ItemListPanel<T> extends ActionPanel {


    private LinearLayout itemContainer;
    private TextView titleView;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // setupItems sets each tag to the loop index, so this cast gets back an Integer.
            int index = (int) v.getTag();
            highlightItem(index);
            onItemSelected(index);
        }
    };

    abstract String getItemLabel(int index);

    protected void setupItems(Activity activity, List<T> items) {

        View view = activity.getLayoutInflater().inflate(R.layout.panel_scr_layout, this, true);
        titleView = findViewById(R.id.tv_sp_filter_name);
        titleView.setText(getTitle());
        itemContainer = view.findViewById(R.id.ln_pn_filter_con);
        if (itemContainer != null) {
            itemContainer.removeAllViews();

            int width = AppUtils.screenWidth / 9;
            int height = AppUtils.screenWidth / 10;
            int margin = (int) AppUtils.dpToPx(2);

            // Bitmap items keep their aspect ratio; a label adds room for the caption
            if (items.get(0) instanceof Bitmap) {
                width = AppUtils.screenWidth / 9;
                // On a screen 1080 wide the width is 120, and a 200x300 first bitmap gives a
                // height of 120*1.5 = 180. The first item sizes all of them, so the list must not
                // be empty.
                height = (int) (width * (1f * ((Bitmap) items.get(0)).getHeight() / ((Bitmap) items.get(0)).getWidth()));
                if(!getItemLabel(0).isEmpty()) {
                    // width*(height/width) is height again, so this only adds 25 dp for the
                    // caption, for example 180 px plus 25 dp.
                    height = (int) (width * (1f * height / width) + AppUtils.dpToPx(25));
                }
            } else {
                // Non-bitmap items get a square one tenth of the screen wide on each side.
                width = AppUtils.screenWidth / 10;
            }

            // One params object is shared by every item.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

            params.leftMargin = margin;
            params.rightMargin = margin;
            for (int i = 0; i < items.size(); i++) {
                PanelItemView img = new PanelItemView(activity);

                T item = items.get(i);
                if (item instanceof Bitmap) {
                    img.setData((Bitmap)item);
                    img.setName(getItemLabel(i));
                }else if (item instanceof Integer) {
                    // Integer items get no label, and items of any other type get no data.
                    img.setData((Integer) item);
                }

                img.setTag(i);
                img.setLayoutParams(params);
                img.setOnClickListener(clickListener);
                itemContainer.addView(img);
            }

            final HorizontalScrollView scrollView = view.findViewById(R.id.hsv_pn_filter);
            // Posted so that the scroll back to the start runs after the new items are laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0,0);
                }
            });
        }

        ImageButton close = view.findViewById(R.id.ib_sp_discard);
        ImageButton done = view.findViewById(R.id.ib_sp_apply);

        AppUtils.setButtonIcon(close, R.drawable.ic_cross);
        AppUtils.setButtonIcon(done, R.drawable.ic_done);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpen();
            }
        });
    }


    abstract void onItemSelected(int index);


    protected void highlightItem(int index) {

        // Selects the child whose position equals index and deselects the rest; children that are
        // not PanelItemView are skipped but still counted.
        if (itemContainer.getChildCount()>0) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View v = itemContainer.getChildAt(i);
                if (v != null && v instanceof PanelItemView) {
                    ((PanelItemView) v).setSelected(index == i);
                }
            }
        }
    }

    public ItemListPanel(Context context) {
        super(context);
    }

    public abstract String getTitle();
}
