/*
 * Fills a spinner with one localized label per ProtocolType, in enum order, and maps between
 * spinner positions and protocol int values. SpinnerItemListener reports user choices through
 * ProtocolListener and skips the first selection event by way of ignoreFirstSelection. Because
 * labels follow values() order, a position equals the enum ordinal.
 */
package net.velvemex.ui;

import android.content.Context;
import android.widget.Spinner;

import java.util.Arrays;

import net.velvemex.R;
import net.velvemex.adapter.HighlightSpinnerAdapter;

public class ProtocolSpinner {

    private Spinner spinner;
    private final Context context;
    /**
     * Cleared by SpinnerItemListener after the first onItemSelected, which it swallows.
     */
    boolean ignoreFirstSelection = true;
    final String[] labels;

    public ProtocolSpinner(Spinner spinner, Context context, ProtocolListener callback) {
        this.spinner = spinner;
        this.context = context;

        Context appCtx = context.getApplicationContext();

        ProtocolType[] protocols = ProtocolType.values();
        labels = new String[protocols.length];
        for (int i = 0; i < protocols.length; i++) {
            labels[i] = context.getString(protocols[i].getLabelRes());
        }

        HighlightSpinnerAdapter adapter = new HighlightSpinnerAdapter(context, R.layout.spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerItemListener(this, adapter, callback, appCtx));

    }

    public int getSelectedProtocol() {
        // The label is turned back into a type by string comparison; for example, position 1 gives
        // the OPEN_VPN label and value 2.
        String selectedLabel = labels[spinner.getSelectedItemPosition()];
        ProtocolType selectedProtocol = ProtocolType.fromLabel(selectedLabel, context);
        return selectedProtocol.getValue();
    }

    public void setProtocol(int value) {
        ProtocolType protocol = ProtocolType.fromValue(value);
        int index = 0;
        if (protocol != null) {
            // The index equals the ordinal because labels were built in values() order; an unknown
            // value falls back to index 0, which is CISCO.
            index = protocol.ordinal();
        }
        // The highlight is set here as well, because the listener may skip this event as the first
        // one.
        spinner.setSelection(index);
        HighlightSpinnerAdapter adapter = (HighlightSpinnerAdapter) spinner.getAdapter();
        adapter.setActivePosition(index);
        adapter.notifyDataSetChanged();
    }

    public void selectProtocolByValue(int protocolValue) {
        if (labels != null && labels.length != 0) {
            ProtocolType protocol = ProtocolType.fromValue(protocolValue);
            if (protocol != null) {
                int labelRes = protocol.getLabelRes();
                // Unlike setProtocol, this finds the index by label text and leaves the highlight
                // to the listener.
                int selected = Arrays.asList(this.labels).indexOf(context.getString(labelRes));
                this.spinner.setSelection(selected);
            }
        }
    }


}
