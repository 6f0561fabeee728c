/*
 * Builds the row view for one node of a tree from the atv TreeNode library, showing a label and an
 * expand/collapse arrow. createNodeView picks one of two layouts from the item's type string,
 * hides the arrow for items without children, and makes a tap on the arrow act like a tap on the
 * whole node view. toggle swaps the arrow image between minus and plus. It uses the arrowView
 * saved by createNodeView, so it must run only after that call.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.CusTreeView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Catalog.Category;
import com.lorvivio.mcommerce.R;
import com.unnamed.b.atv.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private TextView tvValue;
    private ImageButton arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // An empty type selects the plain node layout, and any other value selects the header
        // layout. type must not be null, since isEmpty is called on it.
        if(value.type.isEmpty())
        view = inflater.inflate(R.layout.layout_icon_node, null);
        else view = inflater.inflate(R.layout.layout_icon_header_node, null,false);

        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);

        arrowView = (ImageButton)view.findViewById(R.id.arrow_icon);
        if(!value.hasChildren)
        {
            arrowView.setVisibility(View.GONE);
        }

        // Forwards the arrow tap to the holder's node view, so tapping the arrow has the same
        // effect as tapping the row.
        arrowView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getView().performClick();
            }
        });
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // active true shows the minus image and false shows the plus image.
        arrowView.setImageResource(active ? R.drawable.arrow_minus : R.drawable.arrow_plus);
    }

    /**
     * Value carried by each tree node. text is the label, type chooses the layout, and hasChildren
     * decides whether the arrow is shown.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;
        public String type;
        public Category category;
        public boolean hasChildren;
        public IconTreeItem(int icon, String text,String type,Category category,boolean hasChildren) {
            this.icon = icon;
            this.text = text;
            this.type = type;
            this.category = category;
            this.hasChildren = hasChildren;
        }
    }
}
