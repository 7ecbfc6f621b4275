/*
 * Shows a dropdown list of strings under an anchor view, with one inflated row per item and the
 * selected row tinted. Tapping a row passes its index to the listener and closes the popup. The
 * list is scrolled to the selected row shortly after it appears, assuming each row is 48 dp tall.
 * Any exception is printed and not thrown.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.backup.UnitConverter;

import lanbevo.getpregnant.getbaby.flo.R;

/**
 * Popup list dialog
 */
public class PopupList {

    /**
     * Show popup list dialog
     *
     * @param context context
     * @param anchor anchor view
     * @param items list items
     * @param selected selected position
     * @param listener selection callback
     */
    public static void show(final Context context, View anchor, String[] items, final int selected, final ItemSelectListener listener) {
        try {
            final ScrollView scrollView = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
            // A transparent background drawable is set with setFocusable, so the popup behaves as
            // a dismissable dropdown and draws no frame of its own.
            final PopupWindow popup = new PopupWindow(scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            LinearLayout layout = scrollView.findViewById(R.id.list_layout);
            View item;
            View image;
            TextView value;
            for (int i = 0; i < items.length; i++) {
                item = LayoutInflater.from(context).inflate(R.layout.item_dialog_list, null);
                value = item.findViewById(R.id.value);
                value.setText(items[i]);
                // Only the row whose index equals selected gets the tinted background. A selected
                // value outside the item range tints nothing.
                if (selected == i) {
                    image = item.findViewById(R.id.bg);
                    image.setBackgroundResource(R.color.black_10);
                }
                // A final copy of i is made so each click listener reports its own row index.
                final int j = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemSelected(j);
                        popup.dismiss();
                    }
                });
                layout.addView(item);
            }

            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // For example, selected 3 scrolls to 144 dp converted to pixels.
                    scrollView.scrollTo(0, selected * UnitConverter.dpToPx(context, 48.0F));
                }
            };
            // The scroll is posted 50 ms later so it runs after showAsDropDown below, once the
            // rows are in place. The Handler uses the calling thread's Looper.
            handler.postDelayed(r, 50);

            popup.showAsDropDown(anchor, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int itemIndex);
    }
}
