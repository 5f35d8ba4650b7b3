/*
 * Each row view the base ArrayAdapter returns gets a background chosen by row parity from one
 * two-colour schema, fixed when the adapter is built.
 */
package pritaRel.SMSSafe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * List rows alternate between the two background colours of a schema
 * (Preferences.ColorSchema_0 or ColorSchema_1). Item ids stay the row positions.
 */
public class ZebraAdapter extends ArrayAdapter<String> {
	private static final int[][] Colors = {
		{0xFFFFFFFF, 0xFFDCE6F5},	//ColorSchema_0: white and pale blue
		{0xFFFFFFFF, 0xFFF5EDC8}	//ColorSchema_1: white and pale yellow
	};
	private final int[] aColors;

	public ZebraAdapter(Context context, int textViewResourceId, String[] objects, int aSchema) {
		super(context, textViewResourceId, objects);
		// aSchema must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException here.
		aColors = Colors[aSchema];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Even positions take the first colour and odd positions the second, so row 3 gives 3 % 2
		// = 1. Recycled views are recoloured on every call, so a reused row never keeps its old
		// colour.
		v.setBackgroundColor(aColors[position % 2]);
		return v;
	}
}
