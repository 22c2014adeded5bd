/*
 * Wraps the content_pay layout; since no child views are bound, the binding holds only the root
 * ConstraintLayout. The inflate overloads inflate the layout and pass the root to bind.
 */
package com.garrebex.ndpsaipaycheckout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garrebex.ndpsaipaycheckout.R;

public final class ContentPayBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private ContentPayBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ContentPayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ContentPayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content_pay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentPayBinding bind(View rootView) {
        // With no child lookup that could fail, a null root is the only input rejected here. A
        // root that is not a ConstraintLayout fails at the cast below with a ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ContentPayBinding((ConstraintLayout) rootView);
    }
}
