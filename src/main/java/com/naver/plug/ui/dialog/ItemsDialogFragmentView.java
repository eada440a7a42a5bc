/*
 * Builder collects an optional header, items and a checked index. show() builds a Dialog whose
 * list gets the header section first, then one row per item in the order added. A click on an
 * item's name dismisses the dialog, runs the item's Runnable if it has one, then posts a
 * SelectedItem. The tag passed to show() lets subscribers tell apart the dialogs that posted.
 */
package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A list to choose one item from, under an optional header. A click runs the item's action and
 * posts a SelectedItem (the dialog's tag and the item's position) on the EventBus.
 */
public class ItemsDialogFragmentView {
    public static class SelectedItem {
        public final String tag;
        /**
         * The item's index in the order added; the header is not counted.
         */
        public final int position;

        public SelectedItem(String tag, int position) {
            this.tag = tag;
            this.position = position;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String header;
        /**
         * Used only when a header title is set.
         */
        private int headerIcon;
        private final List<Pair<String, Runnable>> items = new ArrayList<>();
        /**
         * -1 leaves every row unchecked, as does any index outside the items.
         */
        private int checkedIndex = -1;

        public Builder addHeader(String title, int drawableRes) {
            header = title;
            headerIcon = drawableRes;
            return this;
        }

        public Builder addItem(Pair<String, Runnable> item) {
            items.add(item);
            return this;
        }

        public Builder setCheckedIndex(int index) {
            checkedIndex = index;
            return this;
        }

        /**
         * Lets callers see how many items were added before calling show().
         */
        public int getItemCount() {
            return items.size();
        }

        public Dialog show(Context context, final String tag) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.fragment_items_dialog, null);
            ViewGroup list = (ViewGroup) root.findViewById(R.id.item_dialog_list);
            // A null title adds no header section, even if an icon was given.
            if (header != null) {
                View section = inflater.inflate(R.layout.item_items_dialog_section, list, false);
                ((TextView) section.findViewById(R.id.title)).setText(header);
                ((ImageView) section.findViewById(R.id.title_drawable)).setImageResource(headerIcon);
                list.addView(section);
            }
            for (int i = 0; i < items.size(); i++) {
                // Copied to a final local so each row's listener keeps its own index.
                final int position = i;
                final Pair<String, Runnable> item = items.get(i);
                View row = inflater.inflate(R.layout.item_items_dialog_item, list, false);
                TextView name = (TextView) row.findViewById(R.id.name);
                name.setText(item.first);
                // INVISIBLE keeps the icon's space, so unchecked rows line up with the checked
                // one.
                row.findViewById(R.id.check_icon).setVisibility(i == checkedIndex ? View.VISIBLE : View.INVISIBLE);
                // Only the name text takes the click; the order is dismiss, then the action, then
                // the event.
                name.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (item.second != null) {
                        item.second.run();
                    }
                    EventBus.post(new SelectedItem(tag, position));
                });
                list.addView(row);
            }
            dialog.setContentView(root);
            dialog.show();
            return dialog;
        }
    }
}
