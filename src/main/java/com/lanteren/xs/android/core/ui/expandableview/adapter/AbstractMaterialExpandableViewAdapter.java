package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.koin.java.KoinJavaComponent;

/**
 * Makes the item views of a MaterialExpandableView: one view of the layout given by setLayoutRes per element,
 * filled by bindItem.
 */
public abstract class AbstractMaterialExpandableViewAdapter<T> {
    private int layoutRes;

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** A new item view, inflated with the application context (the adapter is given no other). */
    public View createItem() {
        return LayoutInflater.from(KoinJavaComponent.<Context>get(Context.class)).inflate(layoutRes, null);
    }

    public abstract void bindItem(T element, View view);
}
