package com.dorrovo.batterycharger.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galneren.smartcharger.R;

/**
 * Rows of the menu drawer: each label goes into the row's R.id.item text view, in the same font
 * that HomeScreenActivity applies when a row is selected.
 */
public class MenuDrawerListviewAdapter extends ArrayAdapter<String> {

	private Typeface mTypeface;

	public MenuDrawerListviewAdapter(Context context, int layoutResourceId, String[] menuItems) {
		// R.id.item tells ArrayAdapter which text view in the row layout receives the label.
		super(context, layoutResourceId, R.id.item, menuItems);
		// Loaded once per adapter, not once per row. Creation throws if the font file is not among
		// the app assets.
		mTypeface = Typeface.createFromAsset(context.getAssets(), "SofiaSans-BoldItalic.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and sets its label; this override only adds the
		// font.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.item)).setTypeface(mTypeface);
		return view;
	}
}
