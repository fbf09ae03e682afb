/*
 * Opens a date picker when the bound view is clicked and writes the chosen date into the text box
 * as zero-padded year-month-day text; any error while writing goes to ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Controls.DatePicker.DatePickerControl
import ZallaTia.Controls.DatePicker.DatePickerView
import ZallaTia.Controls.TextBox.TextBox
import android.view.View
import java.util.Formatter

class AttributeTextChangedListener(private val textBox: TextBox, private val datePicker: DatePickerView) : View.OnClickListener {
	override fun onClick(v: View) {
		datePicker.show()
	}

	private val _dateChangedListener = DatePickerControl.OnDateChangedListener { view, year, monthOfYear, dayOfMonth ->
		try {
			val sb = StringBuilder()
			// monthOfYear is shifted up by one, so month 0 with day 5 is written as -01-05 after
			// the year.
			Formatter(sb).format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
			textBox.setText(sb.toString())
		} catch (e: Exception) {
			ExceptionHandler.handleException(e)
		}
	}

	/**
	 * Runs after _dateChangedListener is set because initializers run in declaration order; if
	 * this block were placed above that property, the picker would receive null.
	 */
	init {
		datePicker.setCustomOnDateChangedListener(_dateChangedListener)
	}
}
