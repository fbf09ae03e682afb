/*
 * Callback that receives the changed value as its only argument.
 */
package ZallaTia.Controls.Events;

public interface OnValueChangedWithValue {
abstract void onValueChanged(Object sender);
}
