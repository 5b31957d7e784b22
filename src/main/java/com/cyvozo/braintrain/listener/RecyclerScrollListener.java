/*
 * RecyclerView scroll listener whose two overrides only call the base class, so it behaves like
 * RecyclerView.OnScrollListener until a subclass changes onScrollStateChanged or onScrolled.
 */
package com.cyvozo.braintrain.listener;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
    }


}
