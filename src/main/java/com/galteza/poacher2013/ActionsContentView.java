/*
 * Stacks a content frame and, above it, a dark grey actions list in one FrameLayout, so changing
 * the list's visibility switches between the two without touching the content. setLayout inflates
 * the page into the content frame, and Utility.setFixedMenu fills and wires the list it gets from
 * getActionsLayout.
 */
package com.galteza.poacher2013;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * The fixed menu: a content part and, shown over it on demand, the actions list.
 */
public class ActionsContentView extends FrameLayout
{
	private final FrameLayout content;
	private final ListView actions;

	public ActionsContentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		content = new FrameLayout(context);
		// The content is added first so that it lies below the list added next.
		addView(content);
		actions = new ListView(context);
		actions.setBackgroundColor(Color.DKGRAY);
		addView(actions);
		// The list starts GONE, so the content shows until showActions is called.
		showContent();
	}

	public void setLayout(int layout)
	{
		LayoutInflater.from(getContext()).inflate(layout, content, true);
	}

	public ListView getActionsLayout()
	{
		return actions;
	}

	public void showActions()
	{
		actions.setVisibility(VISIBLE);
	}

	public void showContent()
	{
		actions.setVisibility(GONE);
	}

	public boolean isActionsShown()
	{
		return actions.getVisibility()==VISIBLE;
	}
}
