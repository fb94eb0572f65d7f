/*
 * List adapter for station rows, with prefix filtering by name. The constructor keeps the given
 * list twice: allStations as the fixed source, and arrayList as the rows currently shown.
 * getCount, getItem and getView all read arrayList, and StationFilter replaces it with its results
 * and then notifies the list view. Rows alternate light and dark backgrounds by position and show
 * the name and address, in two fonts set up once in the constructor.
 */
package com.obmetra.nepalfmradio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obmetra.nepalfmradio.util.FMStation;
import com.obmetra.nepalfmradio.util.TypeFaceUtility;

import java.util.ArrayList;
import java.util.List;

public class FMAdapter extends ArrayAdapter {
	private Context context;
	/** the rows shown: the stations that the last filter published */
	ArrayList arrayList;
	/** every station the adapter was made with; the filter always starts from these */
	private final ArrayList allStations;
	private LayoutInflater mInflater;
	private Object object;
	StationFilter stationFilter;

	public FMAdapter(Context context, int resource, ArrayList arrayList) {
		super(context, resource, arrayList);
		this.context = context;
		this.arrayList = arrayList;
		// publishResults only reassigns arrayList, so this reference keeps the original list and
		// an empty constraint restores every station.
		this.allStations = arrayList;
		// The context must be an Activity, or this cast throws.
		mInflater = ((Activity) context).getLayoutInflater();
		fontUtilBold = new TypeFaceUtility(
				context);
		fontUtilRegular = new TypeFaceUtility(
				context);
		fontUtilBold.useCustomTypeFace(TypeFaceUtility.LATO_REG);
		fontUtilRegular
		.useCustomTypeFace(TypeFaceUtility.MONTSERRAT_REGULAR);
	}
	
	/**
	 * Viewholder class
	 *
	 */
	
	static class ViewHolder {
		protected TextView textColorbar;
		protected TextView textName1;
		protected TextView textNameSummary;
	}
	
	/** station shown in the current row */
	FMStation fmstation = null;
	TypeFaceUtility fontUtilBold;
	TypeFaceUtility fontUtilRegular;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled row already carries its ViewHolder as a tag, so view lookups and font setup
		// run only when a row is first inflated.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_allcontact_list_adapter,
					null);
			mHolder.textNameSummary = (TextView) convertView
					.findViewById(R.id.textViewNameSummary);
			mHolder.textName1 = (TextView) convertView
					.findViewById(R.id.textViewName1);
			fontUtilBold.setTextTypeFace(mHolder.textName1, TypeFaceUtility.BLACK);
			fontUtilRegular.setTextTypeFace(mHolder.textNameSummary, TypeFaceUtility.BLACK);
			convertView.setTag(mHolder);
			
		} else {
			// Get tags for holder if it is there
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Even positions get the light background and odd ones the dark, e.g. rows 0, 2 and 4 are
		// light. The background is set on every call because a recycled row keeps whichever one it
		// had before.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.row_light);
		} else {
			convertView.setBackgroundResource(R.drawable.row_dark);
		}
		// getItem reads the rows the filter published.
		fmstation = (FMStation) getItem(position);
		mHolder.textName1.setText(fmstation.getStationName());
		mHolder.textNameSummary.setText(fmstation.getAddress());	
		return convertView;
	}
	


	@Override
	public int getCount() {
		// Counts arrayList rather than ArrayAdapter's own storage, so the count follows the last
		// filter result.
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public Filter getFilter() {
		// Built once on first request and reused afterwards.
		if (stationFilter == null)
			stationFilter = new StationFilter();
		return stationFilter;
	}

	// Filter by station name prefix

	private class StationFilter extends Filter{
		private String tag="tg";

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults fResults = new FilterResults();
			// A null or empty constraint publishes the full list. Otherwise both sides are
			// upper-cased, so "ra" matches "Radio X" but not "Hits Radio", because only the start
			// of the name is compared.
			if (constraint != null && constraint.length() != 0) {
				List<FMStation> matchingStations = new ArrayList<FMStation>();
				for (FMStation p : (List<FMStation>) allStations) {
					Log.d(tag, "it");
					if (p.getStationName().toUpperCase().startsWith(constraint.toString().toUpperCase()))
						matchingStations.add(p);
				}
				fResults.values = matchingStations;
				fResults.count = matchingStations.size();
			} else {
				fResults.values = allStations;
				fResults.count = allStations.size();
			}
			return fResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// With zero matches no row is shown.
			arrayList = (ArrayList) results.values;
			notifyDataSetChanged();
		}

	}

}
