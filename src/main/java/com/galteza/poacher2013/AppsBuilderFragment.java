/*
 * Base page for one category: onCreate turns the bundle's "category" index path into that
 * category's JSON through the application, and subclasses override onCreateView to render cat.
 * setPopupMenu hooks the header's right button to the home menu and hands each choice to the
 * activity's onOptionsItemSelected.
 */
package com.galteza.poacher2013;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One category's page, built from the bundle of Utility.getClass. By default it shows the
 * category's "nome" and "descrizione".
 */
public class AppsBuilderFragment extends Fragment
{
	protected AppsBuilderApplication app;
	protected JSONObject cat;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (AppsBuilderApplication)getActivity().getApplication();
		// Runs before onCreateView, so cat is ready for every subclass's view; the arguments must
		// carry "category".
		cat = app.getCategory(getActivity(), getArguments().getIntegerArrayList("category"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TextView text = new TextView(getActivity());
		text.setPadding(16, 16, 16, 16);
		text.setText(cat.optString("nome")+"\n"+cat.optString("descrizione"));
		return text;
	}

	/**
	 * Where the bundle has "headerid", that header's right_btn opens the home menu, whose items go
	 * to the activity.
	 */
	public void setPopupMenu()
	{
		// Without "headerid" the header keeps whatever click handler it already has.
		if(!getArguments().containsKey("headerid"))return;
		View header = getActivity().findViewById(getArguments().getInt("headerid"));
		header.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.getMenuInflater().inflate(R.menu.homemenu, popup.getMenu());
				// Logout is enabled only while isLogout reports a logged-in user.
				popup.getMenu().findItem(R.id.logout).setEnabled(app.isLogout());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(MenuItem item)
					{
						return getActivity().onOptionsItemSelected(item);
					}
				});
				popup.show();
			}
		});
	}
}
