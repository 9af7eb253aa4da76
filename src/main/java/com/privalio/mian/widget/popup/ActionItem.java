/*
 * Holds the icon, title and type of one popup menu entry in public fields that callers read
 * directly. The constructors differ only in how these arrive: as ready values, as resource ids
 * resolved through the context's resources, or as a mix of the two.
 */
package com.privalio.mian.widget.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;
	public CharSequence mType;

	// ================================================================================
	// Constructors
	// ================================================================================
	/**
	 * Constructor
	 */
	public ActionItem(Drawable drawable, CharSequence title, CharSequence type) {
		mDrawable = drawable;
		mTitle = title;
		mType = type;
	}

	/**
	 * Constructor
	 */
	public ActionItem(Context context, int titleId, int drawableId, CharSequence type) {
		mTitle = context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
		mType = type;
	}

	/**
	 * Constructor
	 */
	public ActionItem(Context context, CharSequence title, int drawableId, CharSequence type) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
		mType = type;
	}

	/**
	 * Constructor
	 */
	public ActionItem(Context context, CharSequence title, int drawableId) {
		// This constructor never sets mType, so it stays null.
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}
}
