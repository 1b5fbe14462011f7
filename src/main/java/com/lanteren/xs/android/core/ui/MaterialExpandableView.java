/*
 * A collapsible card: a header with icon, custom content view and arrow, and a RecyclerView that
 * is added to or removed from a container when the header is tapped. The adapter, content layout,
 * icon, update function and initial state are plain setters that only take effect when
 * onAttachedToWindow builds the views once, so they must be called before the first attach. After
 * that, setUpdateObject pushes new data into the header content through the update function.
 */
package com.lanteren.xs.android.core.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.a_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanteren.xs.android.core.R;

import io.reactivex.c.b_2;

/**
 * T is the adapter type handed to the list; K is the type of object the header update function
 * receives.
 */
public class MaterialExpandableView<T extends RecyclerView.a_2, K> extends FrameLayout {

    private boolean isExpanded = false;
    private ImageView arrow;
    private View contentView;
    private int iconRes;
    private T adapter;
    private int contentId;
    private b_2<View, K> updateContentFunction;
    private K updateObject;
    private RecyclerView recyclerView;

    public MaterialExpandableView(Context context) {
        super(context);
    }

    public MaterialExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpdateObject(K object) {
        updateObject = object;
        updateContent();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Already built on an earlier attach; the views are still children of this layout.
        if (recyclerView != null) return;

        inflate(getContext(), R.layout.material_expandable_view, this);

        // Inflated with no parent so it stays detached and can be added to and removed from the
        // container on each toggle.
        this.recyclerView = (RecyclerView) inflate(getContext(), R.layout.material_expandable_recycler_view, null);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        FrameLayout recyclerViewLayout = findViewById(R.id.recyclerview_container);

        // Starts expanded only if setIsExpanded(true) was called before the first attach.
        if (isExpanded) recyclerViewLayout.addView(recyclerView);

        arrow = findViewById(R.id.expandable_arrow);

        arrow.setImageDrawable(isExpanded ? a_2.a(getContext(), R.drawable.baseline_expand_less_black_24) : a_2.a(getContext(), R.drawable.baseline_expand_more_black_24));

        // enable layout animations on Jelly Bean or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition layoutTransition = new LayoutTransition();
            recyclerViewLayout.setLayoutTransition(layoutTransition);
            recyclerView.setLayoutTransition(layoutTransition);
        }

        // Each tap flips the flag, attaches or detaches the list and swaps the arrow icon, e.g.
        // collapsed, then a tap adds the list and shows expand_less.
        findViewById(R.id.expandable_layout).setOnClickListener(v -> {
            isExpanded = !isExpanded;
            if (isExpanded) {
                recyclerViewLayout.addView(recyclerView);
            } else {
                recyclerViewLayout.removeView(recyclerView);
            }
            arrow.setImageDrawable(isExpanded ? a_2.a(getContext(), R.drawable.baseline_expand_less_black_24) : a_2.a(getContext(), R.drawable.baseline_expand_more_black_24));
        });


        ViewGroup layout = findViewById(R.id.header_content);
        // contentId must be a layout set through setContent before the first attach; it is
        // inflated without a parent and placed in the header.
        contentView = LayoutInflater.from(getContext()).inflate(contentId, null);
        layout.addView(contentView);

        updateContent();
        ImageView icon = findViewById(R.id.expandable_icon);
        icon.setImageResource(iconRes);
    }

    /**
     * Reads the adapter attached to the list, not the field, and needs the list built, so it fails
     * before the first attach.
     */
    public int getItemCount() {
        return recyclerView.getAdapter().getItemCount();

    }

    public T getAdapter() {
        return this.adapter;
    }

    /**
     * Only stores the adapter; after the first attach the list keeps the one it was given at build
     * time.
     */
    public void setAdapter(T adapter) {
        this.adapter = adapter;
    }

    /**
     * Before the first attach the icon view is not yet inflated, so only the id is kept and
     * applied during the build.
     */
    public void setIcon(int icon) {
        this.iconRes = icon;
        ImageView icon1 = findViewById(R.id.expandable_icon);

        if (icon1 != null) icon1.setImageResource(this.iconRes);
    }

    public void setUpdateContentFunction(b_2<View, K> updateContentFunction) {
        this.updateContentFunction = updateContentFunction;
    }

    /**
     * Does nothing until the content view exists. Any exception from the function, including one
     * from it being unset, goes to c.a.a_2.a instead of propagating.
     */
    private void updateContent() {
        if (contentView != null) {
            try {
                updateContentFunction.accept(contentView, updateObject);
            } catch (Exception e) {
                c.a.a_2.a(e);
            }
        }

    }

    /**
     * After the build this only changes the flag that the next tap inverts; the list and arrow are
     * not updated.
     */
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setContent(int contentId) {
        this.contentId = contentId;
    }
}
