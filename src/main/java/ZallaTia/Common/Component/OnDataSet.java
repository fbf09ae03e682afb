/*
 * Callback receiving component data with its collecting relation and action.
 */
package ZallaTia.Common.Component;

public interface OnDataSet {

	public void onDataSet(IComponentData componentData, CollectingDataRelation collectingDataRelation, Action action);
	
}
