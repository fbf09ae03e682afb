/*
 * Clickable Panel whose background is a state drawable built by ViewStateFactory from a
 * transparent colour and a translucent dark one. An optional weight is forced into every layout
 * params it receives.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Panel, który działa jak przycisk: jest klikalny i ma tło zależne od stanu (wciśnięty). Waga (setWeight) dzieli szerokość z sąsiadami w LinearLayout.
 */
public class PanelButton extends Panel
{
    private Float _weight = null;

    public PanelButton(Context context)
    {
        super(context);
        setClickable(true);
        setBackgroundDrawable(ViewStateFactory.createStates(
                new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.argb(60, 0, 0, 0))));
    }

    /**
     * Reapplying the current params lets a weight set after the view was added take effect at
     * once; if no params exist yet, the weight is applied when they are first set.
     */
    public void setWeight(float weight)
    {
        _weight = weight;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null)
            setLayoutParams(params);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Any params are replaced by LinearLayout params with the same width and height plus the
        // weight, so margins and other fields are not carried over.
        if (_weight != null && params != null)
            params = new LinearLayout.LayoutParams(params.width, params.height, _weight);
        super.setLayoutParams(params);
    }
}
