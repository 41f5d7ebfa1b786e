/*
 * Base for holders that create a row view and bind an item to it, passing a Glide image
 * transformation through to the binding.
 */
package com.dorsario.lock.tslui.base;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.Transformation;

public abstract class BaseViewHolder<T> {
    public String tag;

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Tag-based binding does nothing by default; only subclasses that override it react.
     */
    public void bindData(T t, String tag, Transformation<Bitmap> transformation) {

    }

    public abstract void bindData(T t, int position, Transformation<Bitmap> transformation);
}
