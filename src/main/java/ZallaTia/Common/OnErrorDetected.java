/*
 * Callback that receives error text and may itself throw.
 */
package ZallaTia.Common;

public interface OnErrorDetected {

	void error (String text) throws Exception;
	
}
