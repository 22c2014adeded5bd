/*
 * Gives typed access to the fragment_first layout: its NestedScrollView root, a Button and a
 * TextView. The inflate overloads inflate the layout, optionally add it to a parent, and hand it
 * to bind. bind resolves both children before building the binding, so a returned binding always
 * holds non-null views.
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

public final class FragmentFirstBinding implements ViewBinding {
    public final Button buttonFirst;
    private final NestedScrollView rootView;
    public final TextView textviewFirst;

    private FragmentFirstBinding(NestedScrollView rootView, Button buttonFirst, TextView textviewFirst) {
        this.rootView = rootView;
        this.buttonFirst = buttonFirst;
        this.textviewFirst = textviewFirst;
    }

    @Override
    public NestedScrollView getRoot() {
        return this.rootView;
    }

    public static FragmentFirstBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentFirstBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by addView below, not by the inflater, so the returned root is
        // the layout itself and bind searches inside it. Through inflate(inflater) the parent is
        // null and nothing is added.
        View root = inflater.inflate(R.layout.fragment_first, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentFirstBinding bind(View rootView) {
        // Children are checked in order, button first, so if both are missing only button_first is
        // reported. The id variable is reused so that the message names the lookup that failed.
        int id = R.id.button_first;
        Button buttonFirst = ViewBindings.findChildViewById(rootView, id);
        if (buttonFirst == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.textview_first;
        TextView textviewFirst = ViewBindings.findChildViewById(rootView, id);
        if (textviewFirst == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentFirstBinding((NestedScrollView) rootView, buttonFirst, textviewFirst);
    }
}
