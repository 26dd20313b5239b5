/*
 * Handles protocol spinner selections. The first event after the listener is set is ignored; each
 * later one moves the highlight and reports the protocol value to the callback.
 */
package net.velvemex.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import net.velvemex.adapter.HighlightSpinnerAdapter;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final HighlightSpinnerAdapter adapter;
    final ProtocolListener callback;
    final Context context;
    final ProtocolSpinner owner;

    SpinnerItemListener(ProtocolSpinner spinner, HighlightSpinnerAdapter adapter, ProtocolListener callback, Context context) {
        this.owner = spinner;
        this.adapter = adapter;
        this.callback = callback;
        this.context = context;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!owner.ignoreFirstSelection) {

            adapter.setActivePosition(position);
            adapter.notifyDataSetChanged();

            // For example, position 3 gives the SSL label, which fromLabel maps back to value 0.
            callback.onProtocolChanged(ProtocolType.fromLabel(owner.labels[position], context).getValue());

        }
        // Cleared on every call, so only the very first event is skipped.
        owner.ignoreFirstSelection = false;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
