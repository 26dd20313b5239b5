/*
 * Styles every spinner item with the app font. In the dropdown only, the item at activePosition
 * gets the active color and white text; the closed spinner always uses the inactive colors.
 * Callers move the highlight with setActivePosition.
 */
package net.velvemex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.velvemex.R;
import net.velvemex.util.VelveMexUtils;

public class HighlightSpinnerAdapter extends ArrayAdapter {

    Typeface typeface;
    /**
     * Starts at 0, so the first entry is highlighted until setActivePosition is called.
     */
    int activePosition = 0;

    public HighlightSpinnerAdapter(Context context, int resource, List<String> values) {
        super(context, resource, values);
        typeface = VelveMexUtils.loadFont(context);
    }

    public HighlightSpinnerAdapter(Context context, int resource, String[] values) {
        super(context, resource, values);
        typeface = VelveMexUtils.loadFont(context);
    }


    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getStyledDropDownView(position, view, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getStyledView(position, view, parent);
    }

    public TextView getStyledView(int position, View view, ViewGroup parent) {
        return applyStyle(position,view,parent,false);
    }

    public TextView getStyledDropDownView(int position, View view, ViewGroup parent) {
        return applyStyle(position,view,parent,true);
    }

    private TextView applyStyle(int position, View view, ViewGroup parent, boolean dropDown) {
        // Both the closed view and the dropdown rows come from super.getView, so the cast holds
        // only if the constructor's resource yields a TextView.
        TextView spinnerView = (TextView) super.getView(position, view, parent);
        // Each branch sets both colors because views are reused. For example, a row highlighted at
        // position 2 that is recycled for position 3 must go back to the inactive colors.
        if(position == activePosition && dropDown) {
            spinnerView.setBackgroundColor(spinnerView.getResources().getColor(R.color.next_vpn_spinner_active));
            spinnerView.setTextColor(spinnerView.getResources().getColor(android.R.color.white));
        }else{
            spinnerView.setBackgroundColor(spinnerView.getResources().getColor(R.color.next_vpn_spinner_inactive));
            spinnerView.setTextColor(spinnerView.getResources().getColor(android.R.color.black));
        }
        spinnerView.setTypeface(typeface);
        return spinnerView;
    }

    public void setActivePosition(int activePosition) {
        this.activePosition = activePosition;
    }
}
