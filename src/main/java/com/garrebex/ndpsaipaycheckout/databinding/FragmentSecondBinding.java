/*
 * Gives typed access to the fragment_second layout: a NestedScrollView root holding a Button and a
 * TextView. inflate builds the view tree and delegates to bind, which looks up each required child
 * and throws before construction if one is missing. As a result, the public fields are never null
 * once a binding exists.
 */
package com.garrebex.ndpsaipaycheckout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrebex.ndpsaipaycheckout.R;

public final class FragmentSecondBinding implements ViewBinding {
    public final Button buttonSecond;
    private final NestedScrollView rootView;
    public final TextView textviewSecond;

    private FragmentSecondBinding(NestedScrollView rootView, Button buttonSecond, TextView textviewSecond) {
        this.rootView = rootView;
        this.buttonSecond = buttonSecond;
        this.textviewSecond = textviewSecond;
    }

    @Override
    public NestedScrollView getRoot() {
        return this.rootView;
    }

    public static FragmentSecondBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentSecondBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false to the inflater keeps the returned view as the layout root even when a
        // parent is given, so parent only supplies layout params. The explicit addView then
        // performs the attach.
        View root = inflater.inflate(R.layout.fragment_second, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSecondBinding bind(View rootView) {
        // button_second is looked up before textview_second, so when both are absent the exception
        // names only the button. Reassigning id keeps each error message tied to its own lookup.
        int id = R.id.button_second;
        Button buttonSecond = ViewBindings.findChildViewById(rootView, id);
        if (buttonSecond == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.textview_second;
        TextView textviewSecond = ViewBindings.findChildViewById(rootView, id);
        if (textviewSecond == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentSecondBinding((NestedScrollView) rootView, buttonSecond, textviewSecond);
    }
}
