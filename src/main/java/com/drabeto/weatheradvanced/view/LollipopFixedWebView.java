package com.drabeto.weatheradvanced.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that is created with a configuration context derived from the given context
 * rather than with the context itself.
 */
public class LollipopFixedWebView extends WebView {
    /**
     * Every constructor must wrap the context the same way; a constructor passing the raw context
     * would skip the configuration-context substitution applied here.
     */
    public LollipopFixedWebView(Context context) {
        super(context.createConfigurationContext(context.getResources().getConfiguration()));

    }

    /**
     * Used when inflated from XML layouts.
     */
    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(context.createConfigurationContext(context.getResources().getConfiguration()), attrs);
    }

}
