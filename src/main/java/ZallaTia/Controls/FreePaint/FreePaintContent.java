/*
 * A vertical, transparent layout that can draw a dashed horizontal guide line across its visible
 * area, inset by a fixed padding on both ends. The setter only stores the flag and does not
 * invalidate, so the line appears or disappears on the next redraw.
 */
package ZallaTia.Controls.FreePaint;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.LinearLayout;

public class FreePaintContent extends LinearLayout
{
    /**
     * Inset, in scaled pixels, kept between each end of the guide line and the clip edges.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);
    private final Paint _paint;
    private final Path _path;
    private final Rect _bounds;
    private boolean _drawSignatureHelperLine;
    
    public FreePaintContent(Context context)
    {
    	super(context);        
        this.setOrientation(LinearLayout.VERTICAL);
        _bounds = new Rect();
        _path = new Path();
        _paint = new Paint();
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3f);
        float v = DisplayMeasure.getInstance().scalePixelLength(20);
        // Dash pattern of a scaled 20 units on and 10 off, so the dashes keep the same look across
        // screen densities.
        _paint.setPathEffect(new DashPathEffect(new float[] { v, v / 2f }, 0.5f));
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void setDrawSignatureHelperLine(boolean value)
    {
    	_drawSignatureHelperLine = value;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (_drawSignatureHelperLine)
        {
        	canvas.getClipBounds(_bounds);
            
        	_path.reset();

        	// Half the clip height, computed in integer arithmetic before becoming a float: a
        	// height of 301 gives y = 150.
        	float y = (_bounds.bottom - _bounds.top) / 2;
        	_path.moveTo(_bounds.left  + Padding, y);
        	_path.lineTo(_bounds.right - Padding, y);
            
        	canvas.drawPath(_path, _paint);
        }
    }
}
