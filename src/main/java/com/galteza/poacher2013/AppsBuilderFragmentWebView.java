/*
 * Creates a WebView and starts loading the category's option url each time onCreateView runs.
 */
package com.galteza.poacher2013;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The web page at the category's "option" "url".
 */
public class AppsBuilderFragmentWebView extends AppsBuilderFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		WebView web = new WebView(getActivity());
		web.loadUrl(cat.optJSONObject("option").optString("url"));
		return web;
	}
}
