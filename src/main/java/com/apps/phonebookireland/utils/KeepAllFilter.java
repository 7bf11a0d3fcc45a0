package com.apps.phonebookireland.utils;

import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * The search screens' dropdown filter. Their adapters already hold the database's matches for the
 * typed text, so it keeps every row, in the positions the screens' model lists have.
 */
public class KeepAllFilter extends Filter {

    private final ArrayAdapter<?> adapter;

    public KeepAllFilter(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        results.count = adapter.getCount();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.notifyDataSetChanged();
    }
}
