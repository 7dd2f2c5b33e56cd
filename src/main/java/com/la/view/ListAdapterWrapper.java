/*
 * Abstract ListAdapter that forwards every method implemented here to the wrapped adapter and
 * leaves getView to subclasses, so a subclass only changes how rows are drawn.
 */
package com.la.view;

import android.database.DataSetObserver;
import android.widget.ListAdapter;

/**
 * 包装另一个适配器：除 getView 外都交给被包装的适配器
 */
public abstract class ListAdapterWrapper<A extends ListAdapter> implements ListAdapter {

	/**
	 * The wrapped adapter, set once in the constructor; it supplies all data, ids, view types and
	 * enabled flags.
	 */
	protected final A mAdapter;

	protected ListAdapterWrapper(A adapter) {
		mAdapter = adapter;
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are registered on the wrapped adapter itself, so its change notifications
		// reach the list without passing through the wrapper.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
