/*
 * Wraps the activity_pay layout so callers get its root ConstraintLayout and its WebView as typed
 * fields. Both inflate overloads inflate the layout and pass the root to bind, which looks up the
 * WebView once and throws if it is absent. bind can also be called directly on a view inflated
 * elsewhere.
 */
package com.garrebex.ndpsaipaycheckout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrebex.ndpsaipaycheckout.R;

public final class ActivityPayBinding implements ViewBinding {
    public final WebView webviewAIPAYID;
    private final ConstraintLayout rootView;

    private ActivityPayBinding(ConstraintLayout rootView, WebView webviewAIPAYID) {
        this.rootView = rootView;
        this.webviewAIPAYID = webviewAIPAYID;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityPayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards means the inflater returns
        // the layout's own root rather than the parent, so bind searches the right view.
        View root = inflater.inflate(R.layout.activity_pay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPayBinding bind(View rootView) {
        int id = R.id.webview_AIPAY_ID;
        WebView webviewAIPAYID = ViewBindings.findChildViewById(rootView, id);
        // The message carries the resource name, not the raw int, so a wrong layout is easy to
        // spot.
        if (webviewAIPAYID == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ActivityPayBinding((ConstraintLayout) rootView, webviewAIPAYID);
    }
}
