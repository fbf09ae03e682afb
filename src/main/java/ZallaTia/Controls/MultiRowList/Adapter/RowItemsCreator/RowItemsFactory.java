/*
 * Picks how adapter rows are built from AdapterParameters: the constructor classifies the list
 * once into a Type and SubType and keeps the matching IRowItemsCreator, createView hands display
 * items to that creator, and createRowCreator builds the per-row view creator from the same
 * classification. getLevelCount reports 0 until createRowCreator has built a hierarchical creator,
 * so call it afterwards.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Controls.MultiRowList.RowCreator.HierarchicalRowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.IRowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreatorParameters;

import android.view.View;

import java.util.List;

public class RowItemsFactory {
	
	public static enum Type {
		Regular,
		Hierarchical,
		Grouped
	}
	
	public static enum SubType {
		Regular,
		Leveled
	}

	private final AdapterParameters _parameters;
	private final IRowItemsCreator _creator;
	private final SubType _subType;
	private final Type _type;
	/**
	 * Only set by createRowCreator on the hierarchical path, so it stays 0 for plain row creators.
	 */
	private int _levels;
	
	public RowItemsFactory(AdapterParameters parameters, List<ListButtonRow> rowList) {
		_levels = 0;
		_parameters = parameters;
		boolean isRow = _parameters.presentation.equals(PresentationType.Row);
		String groupingLevelMapping = parameters.groupingLevelMapping;
		String groupingParentMapping = parameters.groupingParentMapping;
		// Both mappings are needed; with only one of them set, the list falls through to Regular.
		boolean isHierarchical = groupingLevelMapping != null && groupingParentMapping != null;
		// The subtype is decided separately from the type, so a Grouped or Regular list can still
		// be Leveled.
		_subType = parameters.columnLayoutColumnMapping != null ? SubType.Leveled : SubType.Regular;
		
		String groupBy = parameters.groupBy;
		// groupBy takes precedence: with groupBy and both grouping mappings set, the list is
		// Grouped, not Hierarchical.
		if(groupBy != null) {
			_type = Type.Grouped;
			_creator = new GroupedView(groupBy, parameters, isRow, rowList);
		}
		else if(isHierarchical) {
			_type = Type.Hierarchical;
			_creator = new HierarchicalView(parameters, groupingLevelMapping, groupingParentMapping, isRow);
		} else {
			_type = Type.Regular;
			_creator = new NormalView(parameters, isRow);
		}
	}
	
	
	public Type getType() {
		return _type;
	}
	
	public void createView(List<DisplayItem> rowList) throws Exception {
		_creator.createItems(rowList);
	}
	

	public IRowCreator createRowCreator(View.OnClickListener deleteClickListener, View.OnClickListener editClickListener, View.OnLongClickListener handleTouchListener) throws LibraryException {
		RowCreatorParameters rowCreatorParameters = new RowCreatorParameters(_parameters, deleteClickListener, editClickListener, handleTouchListener);
		
		IRowCreator rowCreator;
		// Example: a Grouped list with columnLayoutColumnMapping set still gets a
		// HierarchicalRowCreator, and _levels is updated from it.
		if(_type == Type.Hierarchical || _subType == SubType.Leveled) {
			HierarchicalRowCreator hierarchicalRowCreator = new HierarchicalRowCreator(rowCreatorParameters, _parameters.columnList);
			_levels = hierarchicalRowCreator.getLevels();
			rowCreator = hierarchicalRowCreator;
		} else {
			rowCreator = new RowCreator(rowCreatorParameters, _parameters.columnList);
		}
		
		return rowCreator;
	}


	public int getLevelCount() {
		return _levels;
	}


	/**
	 * Writes into the same AdapterParameters instance that was passed to the constructor and to
	 * the creators built here.
	 */
	public void setMultiChoiceCheckBoxEnabled(boolean enabled, boolean needMoreSpace) {
		_parameters.multiChoiceCheckBoxEnabled = enabled;
		_parameters.multiChoiceNeedMoreSpace = needMoreSpace;
	}
	
}
