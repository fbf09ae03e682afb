/*
 * A touch drawing surface that collects every stroke into one Path and reports its state to a
 * SignatureEdit and to an optional value listener. onSizeChanged records the picture size and
 * rescales the existing path into the new area. onTouchEvent accepts only points more than one
 * brush width inside the edges, and uses _needMoveTo to start a new sub-path after a press outside
 * that border. getBitmap renders the path into a 500×500 bitmap, optionally crops it, adds a white
 * frame and caches the result until clear. getPNGImage compresses that cached bitmap.
 */
package ZallaTia.Controls.FreePaint;

import ZallaTia.Controls.Events.OnValueChangedWithValue;
import ZallaTia.Controls.Signature.SignatureEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class FreePaintView extends View
{
    public static final float DefaultStrokeWidth = 3f;
    /**
     * Size of the offscreen bitmap that getBitmap renders into.
     */
    private static final int SignaturePictureWidth = 500;
    private static final int SignaturePictureHeight = 500;
    private final Path _path;
    /**
     * Scratch rectangle for the path bounds, overwritten by both getBitmap and onDraw.
     */
    final RectF _bounds;
    /**
     * Area covered by the current touch event, used to invalidate only that part of the view.
     */
    private final RectF _dirtyRect;
    private final Paint _paint;
    private final SignatureEdit _signatureEdit;
    /**
     * Cached render; null means getBitmap renders again. It is also replaced directly by
     * setBitmap.
     */
    private Bitmap _bitmap;
    private float _lastTouchY;
    private float _lastTouchX;
    /**
     * Stroke width, also used as the untouchable border width and as the inset when rendering to a
     * bitmap.
     */
    private float _brushSize;
    private float _halfBrushSize;
    private OnValueChangedWithValue _onValueChanged;
    private boolean _cropBitmap;
    /**
     * Becomes true once a MOVE arrives after an accepted DOWN; it tells a tap apart from a stroke.
     */
    private boolean _wasDraw;
    /**
     * True after a DOWN outside the border, so the next accepted point begins a new sub-path
     * instead of joining the previous one.
     */
    private boolean _needMoveTo;
    /**
     * Stays 0 until onSizeChanged runs; until then the bounds check rejects every touch point.
     */
    private int _pictureHeight;
    private int _pictureWidth;
    
    public FreePaintView(Context context, SignatureEdit signatureEdit, AttributeSet attrs)
    {
        super(context, attrs);
        _bounds = new RectF();
        _dirtyRect = new RectF();
        _paint = new Paint();
        _path = new Path();
        _path.setFillType(Path.FillType.WINDING);
        _signatureEdit = signatureEdit;
        _brushSize = DefaultStrokeWidth;
        _halfBrushSize = DefaultStrokeWidth / 2f;
        setBackgroundColor(Color.TRANSPARENT);
        _paint.setAntiAlias(true);
        _paint.setStyle(Style.STROKE);
        _paint.setStrokeJoin(Join.ROUND);
        _paint.setStrokeWidth(_brushSize);
    }
    
    public FreePaintView(Context context, SignatureEdit signatureEdit)
    {
        this(context, signatureEdit, null);
    }
    
    /**
     * The cached bitmap is recycled, including one set through setBitmap, so a bitmap returned
     * earlier by getBitmap must not be used after this call.
     */
    public void clear()
    {
    	_path.reset();

        if (_bitmap != null)
        	_bitmap.recycle();
        _bitmap = null;

        invalidate();
        
        if (_onValueChanged != null)
        	_onValueChanged.onValueChanged(false);
    }
    
    public Bitmap getBitmap()
    {
        if (_bitmap == null)
        {
            _path.computeBounds(_bounds, true);
            Bitmap bitmap = Bitmap.createBitmap(SignaturePictureWidth, SignaturePictureHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            // Target area inset by one brush width on each side; with a brush of 3 it runs from 3
            // to 497.
            RectF rectF = new RectF(_brushSize, _brushSize, SignaturePictureWidth - _brushSize, 
                SignaturePictureHeight - _brushSize);
            // CENTER scales uniformly and centres the result: path bounds of 100×50 with a brush
            // of 3 become 494×247, centred vertically.
            matrix.setRectToRect(_bounds, rectF, ScaleToFit.CENTER);
            // The path is transformed in place, so after this call the view's own path is in
            // 500×500 bitmap coordinates.
            _path.transform(matrix, _path);
            _path.computeBounds(_bounds, true);
            
            // Draws the whole view, including onDraw and therefore the value listener callback,
            // into the offscreen canvas.
            draw(canvas);

            if (_cropBitmap)
            {            	
                // For bounds of 3, 126.5, 497, 373.5 and a brush of 3, the crop is x=0, y=123,
                // width 500, height 253.
                int width = (int) (_bounds.right - _bounds.left + _brushSize*2f);
                int height = (int) (_bounds.bottom - _bounds.top + _brushSize*2f);
                int x = (int) (_bounds.left - _brushSize);
                int y = (int) (_bounds.top - _brushSize);

                // When x is negative no crop is made and _bitmap stays null, so the method returns
                // null.
                if (x >= 0)
                	_bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            }
            else
            {
            	_bitmap = bitmap;
            }

            // Adds a 5-pixel white frame around the chosen bitmap.
            if (_bitmap != null)
                _bitmap = addBorder(_bitmap);
        }

        return _bitmap;
    }
    
    public void setBitmap(Bitmap bitmap)
    {
    	_bitmap = bitmap;
    }
    
    public byte[] getPNGImage()
    {
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	Bitmap bitmap = getBitmap();

    	if (bitmap != null && !bitmap.isRecycled())
    		bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
        
        return byteArrayOutputStream.toByteArray();
    }

    public boolean hasPicture()
    {
        // Gives the inverse of isEmpty.
        return _path != null && !_path.isEmpty();
    }
    
    public boolean isEmpty()
    {
    	return _path.isEmpty();
    }

    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) 
        {
        	// A press inside the border starts a new sub-path and returns without invalidating,
        	// because nothing visible is added yet.
        	if (x > _brushSize && x < _pictureWidth - _brushSize 
        			&& y > _brushSize && y < _pictureHeight - _brushSize)
        	{
        		_path.moveTo(x, y);
        		_lastTouchX = x;
        		_lastTouchY = y;
        		_wasDraw = false;
        		_needMoveTo = false;
        		return true;
        	}
        	// A press outside the border still falls through to the invalidate and last-touch
        	// update below, and returning true keeps the later MOVE and UP events coming.
        	_needMoveTo = true;
        } 
        else
        {
        	if (event.getAction() == MotionEvent.ACTION_MOVE)
        	{
        		_wasDraw = true;
        	}
        	else if (event.getAction() != MotionEvent.ACTION_UP)
        	{
        		// Any action other than DOWN, MOVE or UP, for example CANCEL, is refused and
        		// leaves the path unchanged.
        		return false;
        	}

        	// Every MOVE and UP enables the action and clear buttons, even when no point lands
        	// inside the border.
        	_signatureEdit.setActionButtonEnabled(true);
        	_signatureEdit.setCanClear(true);
        	_signatureEdit.setSwitchButtonEnabled(false);
        
        	// The dirty area starts as the box between the previous and the current point; the
        	// historical points below widen it.
        	resetDirtyRect(x, y);
        	// add historical points to the path
        	int historySize = event.getHistorySize();
        	for (int i = 0; i < historySize; i++) 
        	{
        		float historicalX = event.getHistoricalX(i);
        		float historicalY = event.getHistoricalY(i);
        		expandDirtyRect(historicalX, historicalY);

        		// outside added border? ignore
        		if (historicalX <= _brushSize || historicalX >= _pictureWidth - _brushSize
        				|| historicalY <= _brushSize || historicalY >= _pictureHeight - _brushSize)
        			continue;
            
        		if (_needMoveTo)
        			_path.moveTo(historicalX, historicalY);
        		else
        			_path.lineTo(historicalX, historicalY);
        		_needMoveTo = false;
        	}

        	if (x > _brushSize && x < _pictureWidth - _brushSize && y > _brushSize 
        			&& y < _pictureHeight - _brushSize)
        	{
        		// An UP at exactly the DOWN position with no MOVE in between is a tap, drawn as a
        		// tiny circle: a brush of 3 gives a radius of 1.5 / 1.5 = 1.
        		if (_needMoveTo)
        			_path.moveTo(x, y);
        		else if (!_wasDraw && _lastTouchX == x && _lastTouchY == y)
        			_path.addCircle(x, y, _halfBrushSize / 1.5f, Path.Direction.CCW);
        		else
        			_path.lineTo(x, y);
        		_needMoveTo = false;
        	}
        }
        
        // Grows the area by half a brush on each side so the edges of the stroke are repainted
        // too.
        invalidate((int)(_dirtyRect.left - _halfBrushSize), (int)(_dirtyRect.top - _halfBrushSize),
                (int)(_dirtyRect.right + _halfBrushSize), (int)(_dirtyRect.bottom + _halfBrushSize));
        _lastTouchX = x;
        _lastTouchY = y;

        return true;
    }

    /**
     * Also changes the border margin and the bitmap inset. The view is not invalidated here.
     */
    public void setBrushSize(float size)
    {
        _brushSize = size;
        _halfBrushSize = size / 2f;
        _paint.setStrokeWidth(size);
    }

    public void setCropToUserDraw(boolean value)
    {
        _cropBitmap = value;
    }

    public void setOnValueChangedWithValue(OnValueChangedWithValue onValueChangedWithValue)
    {
		_onValueChanged = onValueChangedWithValue;
	}

	@Override
    protected void onDraw(Canvas canvas)
    {
        // Bounds with no width or no height, such as a single point or a perfectly horizontal
        // stroke, are neither drawn nor reported as content.
        boolean noBounds = false;
        _path.computeBounds(_bounds, true);
        if (_bounds.left == _bounds.right || _bounds.top == _bounds.bottom)
        	noBounds = true;

        if (!noBounds)
        	canvas.drawPath(_path, _paint);

        // The listener is called on every draw, including the one made by getBitmap.
        if (_onValueChanged != null)
        	_onValueChanged.onValueChanged(!_path.isEmpty() && !noBounds);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	    super.onSizeChanged(w, h, oldw, oldh);
	    // The first layout also passes through here, because the old size is 0, and that is when
	    // the picture size is first set.
	    setPictureSize(w, h, oldw, oldh);
	}

    private Bitmap addBorder(Bitmap bitmap) 
	{
	    // Output is 10 pixels larger in each dimension, and the source is drawn at offset 5,5 on a
	    // white fill.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + 10, 
	        bitmap.getHeight() + 10, bitmap.getConfig());
	
	    Canvas canvas = new Canvas(output);
	    
	    canvas.drawColor(Color.WHITE);
	    canvas.drawBitmap(bitmap, 5f, 5f, null);
	
	    return output;
	}
	
	private void expandDirtyRect(float historicalX, float historicalY)
	{
	    // The else branches assume left ≤ right and top ≤ bottom, which resetDirtyRect guarantees.
	    if (historicalX < _dirtyRect.left) 
	        _dirtyRect.left = historicalX;
	    else if (historicalX > _dirtyRect.right) 
	        _dirtyRect.right = historicalX;
	
	    if (historicalY < _dirtyRect.top)
	        _dirtyRect.top = historicalY;
	    else if (historicalY > _dirtyRect.bottom) 
	        _dirtyRect.bottom = historicalY;
	}
	
	private void resetDirtyRect(float eventX, float eventY) 
	{
	    _dirtyRect.left = Math.min(_lastTouchX, eventX);
	    _dirtyRect.right = Math.max(_lastTouchX, eventX);
	    _dirtyRect.top = Math.min(_lastTouchY, eventY);
	    _dirtyRect.bottom = Math.max(_lastTouchY, eventY);
	}

	private void setPictureSize(int w, int h, int oldw, int oldh)
	{
    	// correct path lines
    	if (w != oldw || h != oldh)
    	{
    		RectF rectF = new RectF();
    		_path.computeBounds(rectF, true);
    		Matrix matrix = new Matrix();
    		
    		// Fits the existing strokes into the new size, minus a brush-width margin, with their
    		// aspect ratio kept and centred.
    		matrix.setRectToRect(rectF, new RectF(_brushSize, _brushSize, w - _brushSize, h - _brushSize), 
    				ScaleToFit.CENTER);
    		_path.transform(matrix, _path);
    		
    		_path.computeBounds(rectF, true);
            if (!_path.isEmpty())
            {
            	// The move ends at the bottom-right corner of the current bounds, so the bounds
            	// stay the same, and any later lineTo without a preceding press starts from there.
            	_path.moveTo(rectF.right, rectF.bottom);  // empty last points
                _path.computeBounds(rectF, true);
            }
            
            // These sizes change only when the size really changed, and onTouchEvent uses them for
            // its border checks.
            _pictureWidth = w;
    		_pictureHeight = h;
    	}
	}
}
