/*
 * Declares an empty, generic, abstract base class for RecyclerView adapters.
 */
package com.syrotro.b;

import android.support.v7.widget.RecyclerView;

public abstract class OptionItemAdapter<T> extends RecyclerView.Adapter {
}
