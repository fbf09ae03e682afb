/*
 * Builds an object for a numeric type ID; ComponentObjectCreator delegates here.
 */
package ZallaTia.Common.Component;

import android.app.Activity;

public interface IComponentObjectProvider {

	Object createObject(int objectTypeId, Activity activity, ComponentObjectProperties parameters) throws Exception;

}
