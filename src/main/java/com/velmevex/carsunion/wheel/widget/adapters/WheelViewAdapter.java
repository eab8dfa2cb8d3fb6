package com.velmevex.carsunion.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel Views Adapter interface
 */
public interface WheelViewAdapter {

	// Gets items count
	public int getItemsCount();
	
	// Gets a view for item id
	public View getItem(int index, View convertView, ViewGroup parent);
	
	// Gets an empty item view
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	// Register an observer that is called when changes happens to the data used by this adapter
	public void registerDataSetObserver(DataSetObserver observer);
	
	// Unregister an observer that is called when changes happens to the data used by this adapter.
	public void unregisterDataSetObserver(DataSetObserver observer);
}
