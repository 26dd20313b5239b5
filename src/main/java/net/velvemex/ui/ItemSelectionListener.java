package net.velvemex.ui;

import android.view.View;
import android.widget.AdapterView;

import net.velvemex.adapter.HighlightSpinnerAdapter;

/**
 * Every selection, including ones from setSelection, moves the highlight and saves the item name
 * under the owner's protocol.
 */
class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    final SpinnerManager owner;

    ItemSelectionListener(SpinnerManager owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        HighlightSpinnerAdapter serverListAdapter = (HighlightSpinnerAdapter) this.owner.spinner.getAdapter();
        serverListAdapter.setActivePosition(position);
        serverListAdapter.notifyDataSetChanged();

        // items must already be set through setItems.
        this.owner.settings.setProtocolServerName(this.owner.protocol, this.owner.items.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
