/*
 * A TextWatcher tied to one TextView that keeps a copy of the text as it was before each edit,
 * plus optional minimum and maximum bounds set through setters.
 */
package ZallaTia.Controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class ValueWatcher implements TextWatcher {

	public ValueWatcher(TextView view){
		_view = view;
	}
	
	private Float _minValue = null;
	private Float _maxValue = null;
	private String _text = null;
	private final TextView _view;
	
	public void afterTextChanged(Editable s){
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Runs before every change, so _text holds the previous value.
		_text = s.toString();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public void setMaxValue(Float value){
		_maxValue = value;
	}
	
	public void setMinValue(Float value){
		_minValue = value;
	}
}
