/*
 * Manages the server list spinner. setItems installs a fresh adapter and the protocol key,
 * ItemSelectionListener saves each selection under that key, and restoreSelection moves back to
 * the saved name. setVisibleDelayed either shows the layout at once or, after a 500 ms Timer,
 * shows the spinner instead by way of DelayedShowTask. setItems must come before restoreSelection,
 * and setLayout before setVisibleDelayed.
 */
package net.velvemex.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.List;
import java.util.Timer;

import net.velvemex.R;
import net.velvemex.adapter.HighlightSpinnerAdapter;
import net.velvemex.util.PreferenceStore;

/**
 * Server list spinner. protocol is the key under which the chosen server name is saved in
 * PreferenceStore.
 */
public class SpinnerManager {
    /**
     * Set only through setLayout and read by both visibility paths.
     */
    LinearLayout layout;
    PreferenceStore settings;
    Spinner spinner;
    List<String> items;
    int protocol;
    Activity activity;

    public SpinnerManager(Spinner spinner, Activity activity, PreferenceStore settings) {
        this.settings = settings;
        this.activity = activity;
        this.spinner = spinner;

        this.spinner.setOnItemSelectedListener(new ItemSelectionListener(this));
    }

    public void setItems(int protocol, List<String> items) {

        this.protocol = protocol;
        this.items = items;

        HighlightSpinnerAdapter serverListAdapter = new HighlightSpinnerAdapter(activity, R.layout.spinner_item, items);
        serverListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);


        spinner.setAdapter(serverListAdapter);
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }


    public int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    public boolean hasItems() {
        // Returns false while the spinner is not shown, even if its adapter has items.
        return spinner.isShown() && spinner.getAdapter().getCount() > 0;
    }

    public void restoreSelection() {
        int lasSelected = findSavedIndex();
        // A saved name that is not in the list falls back to position 0.
        this.spinner.setSelection(lasSelected == -1 ? 0 : lasSelected);
        HighlightSpinnerAdapter serverListAdapter = (HighlightSpinnerAdapter) this.spinner.getAdapter();
        serverListAdapter.setActivePosition(this.spinner.getSelectedItemPosition());
        serverListAdapter.notifyDataSetChanged();

    }

    public void setVisibleDelayed(boolean animate) {
        if (animate) {
            // The task runs on the Timer's background thread and posts the swap back to the UI
            // thread.
            new Timer().schedule(new DelayedShowTask(this), 500);
        } else {
            this.spinner.setVisibility(View.INVISIBLE);
            this.layout.setVisibility(View.VISIBLE);
        }
    }

    private int findSavedIndex() {
        // equals is called on savedServer, so getProtocolServerName must not return null; for
        // example, items a, b, c with b saved give 1, and a name not in the list gives -1.
        String savedServer = this.settings.getProtocolServerName(this.protocol);
        for (int i = 0; i < this.items.size(); i++) {
            if (savedServer.equals(this.items.get(i))) {
                return i;
            }
        }
        return -1;
    }

}
