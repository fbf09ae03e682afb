/*
 * Immutable pair of float width and height, both set at construction.
 */
package ZallaTia.Common;

public class FloatDimensions {

	private final float _width;
	private final float _height;
	
	public FloatDimensions(float width, float height) {
		_width = width;
		_height = height;
	}
	
	public float getHeight() {
		return _height;
	}	
	
	public float getWidth() {
		return _width;
	}
	
}
