/*
 * A FrameLayout that shows a header and, below it, a list of rows that appears only while
 * expanded. The header holds an icon, an up/down arrow and a caller-supplied content layout. The
 * setters for adapter, content layout, icon, expanded state and update function must run before
 * the view is attached, because onAttachedToWindow inflates everything from them. elementList is
 * the source of truth for the rows. addElement, removeElement and setElementList change
 * linearLayout directly only once the view has been laid out; before that, the rows are rebuilt
 * from the list on attach. A click on the header toggles isExpanded, adds or removes the row
 * container and swaps the arrow.
 */
package com.lanteren.xs.android.core.ui.expandableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import io.reactivex.functions.BiConsumer;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.expandableview.adapter.AbstractMaterialExpandableViewAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MaterialExpandableView<T extends AbstractMaterialExpandableViewAdapter<S>, K, S> extends FrameLayout {

    private int iconRes;
    private int contentId;
    private boolean isExpanded = false;
    private View contentView;
    private LinearLayout linearLayout;
    private List<S> elementList = new ArrayList<>();
    private ImageView arrow;
    /**
     * Raw consumer that is called with the inflated header content view and updateObject, so the
     * caller can fill the header from its own data.
     */
    private BiConsumer updateContentFunction;
    private T adapter;
    private K updateObject;

    public MaterialExpandableView(Context context) {
        super(context);
    }

    public MaterialExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until onAttachedToWindow has inflated the content view. Any exception thrown by
     * the function is logged and not passed on to the caller.
     */
    private void updateContent() {
        if (contentView != null) {
            try {
                updateContentFunction.accept(contentView, updateObject);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * The adapter must already be set. Before layout the row built here is thrown away, and
     * onAttachedToWindow later rebuilds every row from elementList.
     */
    public void addElement(S element) {
        elementList.add(element);
        View view = adapter.createItem();
        adapter.bindItem(element, view);
        if (ViewCompat.isLaidOut(this)) {
            linearLayout.addView(view);
        }
    }

    public int getItemCount() {
        return elementList.size();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears what an earlier attach inflated, so that attaching again does not stack a second
        // header.
        removeAllViews();
        View.inflate(getContext(), R.layout.material_expandable_view, this);
        // Inflated with no parent, so the click handler can attach and detach this one container
        // under elementContainer.
        linearLayout = (LinearLayout) View.inflate(getContext(), R.layout.material_expandable_recycler_view, null);
        FrameLayout frameLayout = findViewById(R.id.elementContainer);
        // Rows are rebuilt only when their count differs from the list size. The rows are built in
        // list order, so row i always shows element i.
        if (elementList.size() != linearLayout.getChildCount()) {
            linearLayout.removeAllViews();
            for (S element : elementList) {
                View view = adapter.createItem();
                adapter.bindItem(element, view);
                linearLayout.addView(view);
            }
        }

        if (isExpanded) {
            frameLayout.addView(linearLayout);
        }
        arrow = findViewById(R.id.expandableArrow);
        arrow.setImageDrawable(isExpanded ? ContextCompat.getDrawable(getContext(), R.drawable.taps_arrow_up) : ContextCompat.getDrawable(getContext(), R.drawable.taps_arrow_down));

        findViewById(R.id.expandableLayout).setOnClickListener(view -> {
            isExpanded = !isExpanded;
            if (isExpanded) {
                frameLayout.addView(linearLayout);
            } else {
                frameLayout.removeView(linearLayout);
            }
            arrow.setImageDrawable(isExpanded ? ContextCompat.getDrawable(getContext(), R.drawable.taps_arrow_up) : ContextCompat.getDrawable(getContext(), R.drawable.taps_arrow_down));
        });

        ViewGroup content = findViewById(R.id.headerContent);
        // contentId must be a valid layout set through setContent. Each attach inflates a new
        // content view and replaces the old reference.
        contentView = LayoutInflater.from(getContext()).inflate(contentId, null);
        content.addView(contentView);
        // Applies the current updateObject to the new content view, since any earlier call had
        // only reached the previous view.
        updateContent();

        ((ImageView) findViewById(R.id.expandableIcon)).setImageResource(this.iconRes);
    }

    /**
     * The element must be in the list: indexOf returns -1 otherwise, and both removals would then
     * throw. The row index equals the list index because rows follow list order.
     */
    public void removeElement(S element) {
        int index = elementList.indexOf(element);
        if (ViewCompat.isLaidOut(this)) {
            linearLayout.removeViewAt(index);
        }
        elementList.remove(index);
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
    }

    public void setContent(int contentId) {
        this.contentId = contentId;
    }

    /**
     * The caller's list is kept by reference, so later addElement and removeElement calls change
     * that same list.
     */
    public void setElementList(List<S> elementList) {
        if (ViewCompat.isLaidOut(this)) {
            linearLayout.removeAllViews();
            for (S element : elementList) {
                View view = adapter.createItem();
                adapter.bindItem(element, view);
                linearLayout.addView(view);
            }
        }
        this.elementList = elementList;
    }

    /**
     * Before the first attach the icon view does not exist yet, so the value is only stored and
     * applied in onAttachedToWindow.
     */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        ImageView imageView = findViewById(R.id.expandableIcon);
        if (imageView != null) {
            imageView.setImageResource(this.iconRes);
        }
    }

    /**
     * Only records the state for the next attach; it adds or removes no views itself.
     */
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setUpdateContentFunction(BiConsumer updateContentFunction) {
        this.updateContentFunction = updateContentFunction;
    }

    /**
     * Pushes the new object to the header at once if the content view has already been inflated.
     */
    public void setUpdateObject(K updateObject) {
        this.updateObject = updateObject;
        updateContent();
    }
}
