/*
 * Sorts the reorder list so that every primary item comes before every non-primary one. Items with
 * the same primary state sort by ascending ordinal, with null ordinals last, and equal ordinals
 * are ordered by id.
 */
package ZallaTia.Controls.OrderControl;

import java.util.Comparator;

/**
 * Implementacja komparatora do naprawy kolejności.
 */
public class OrderItemRepairComparator implements Comparator<IOrderItem> {

	@Override
	public int compare(IOrderItem i1, IOrderItem i2) {
		
		Integer order1 = i1.getOrdinal();
		Integer order2 = i2.getOrdinal();
		
		int result = 0;
		
		// elementy primary są zawsze na początku
		boolean isPrimary1 = i1.isPrimary();
		boolean isPrimary2 = i2.isPrimary();
		
		if (isPrimary1 && !isPrimary2) {
			result = -1;
		} else if (isPrimary2 && !isPrimary1) {
			result = 1;
		}
		// zwykłe sortowanie
		else if (order1 == null && order2 == null) {
			// Two null ordinals count as equal, with no id tiebreak.
			result = 0;
		} else if (order1 == null) {
			result = 1;
		} else if (order2 == null) {
			result = -1;
		} else if (order1 > order2) {
			result = 1;
		} else if (order2 > order1) {
			result = -1;
		} else {
			// tiebreaker
			Integer id1 = i1.getId();
			Integer id2 = i2.getId();
			
			result = id1.compareTo(id2);
		}
		
		return result;
	}

}
