/*
 * Shows a category's children as a plain text list and routes each tap by the fragment class that
 * Utility.getClass picks for the tapped child. setList rebuilds the adapter from cat's current
 * "child" array, so a subclass that replaces that array calls it again to refresh the rows.
 */
package com.galteza.poacher2013;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the category's "child" by "nome". A child with its own children, or a feed, opens a new
 * level; any other child's page takes this one's place.
 */
public class AppsBuilderFragmentCategory extends AppsBuilderFragment implements AdapterView.OnItemClickListener
{
	protected ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		list = new ListView(getActivity());
		list.setOnItemClickListener(this);
		setList();
		return list;
	}

	protected void setList()
	{
		ArrayList<String> nomi = new ArrayList<String>();
		JSONArray child = cat.optJSONArray("child");
		// A category with no "child" array gives an empty list.
		for(int i=0;child!=null && i<child.length();i++)
		{
			nomi.add(child.optJSONObject(i).optString("nome"));
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nomi));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Copies the path so that adding the row does not change this fragment's own arguments;
		// e.g. path [0] with a tap on row 2 gives [0, 2].
		ArrayList<Integer> path = new ArrayList<Integer>(getArguments().getIntegerArrayList("category"));
		path.add(position);
		Bundle bundle = Utility.getClass(getActivity(), cat.optJSONArray("child").optJSONObject(position), path);
		// A child of no known type ignores the tap.
		if(bundle==null)return;
		String cls = bundle.getString("class");
		// Only the path travels in the intent, not the bundle that getClass built.
		if(cls.endsWith("Category") || cls.endsWith("Feed"))
		{
			Intent i = new Intent(getActivity(), AppsBuilderTabSlideActivity.class);
			i.putIntegerArrayListExtra("category", path);
			startActivity(i);
		}
		else if(getArguments().getBoolean("tabslide"))
		{
			((AppsBuilderTabSlideActivity)getActivity()).replaceFragment(bundle);
		}
		else
		{
			// The child page replaces this fragment in its own container, and the back stack entry
			// lets Back return to the list.
			getFragmentManager().beginTransaction().replace(getId(), Fragment.instantiate(getActivity(), cls, bundle)).addToBackStack(null).commit();
		}
	}
}
