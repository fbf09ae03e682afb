package ZallaTia.Controls.OrderControl;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Implementacja porównywania zbiorów na potrzeby kontrolki zmiany kolejności pozycji.
 * Jeżeli field order jest pusty to element jest wstawiany na koniec listy.
 * Przy równej kolejności o porządku decyduje identyfikator pozycji.
 */
public class OrderItemComparator implements Comparator<IOrderItem> {

	@Override
	public int compare(IOrderItem i1, IOrderItem i2) {
		
		// Items without an ordinal sort after numbered ones. Equal ordinals fall back to ascending
		// id, and in that case the ids must not be null.
		Integer order1 = i1.getOrdinal();
		Integer order2 = i2.getOrdinal();
		int result = 0;
		
		if (order1 == null && order2 == null) {
			result = 0;
		} else if (order1 == null) {
			result = +1;
		} else if (order2 == null) {
			result = -1;
		} else if (order1 > order2) {
			result = +1;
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

	/**
	 * Uzupełnia enumerowanymi numerami kolejności poszczególnych elementów przekazanej kolekcji.
	 * Numery rozpoczynane są od 1, elementy usunięte są pomijane.
	 * @param collection kolekcja do uzupełnienia
	 */
	public static void enumerateCollection(ArrayList<? extends IOrderItem> collection) throws Exception{
		
		// The counter is incremented before use, so the first non-deleted item gets 1. Deleted
		// items keep their previous ordinal.
		Integer order = 0;
		
		for (IOrderItem i : collection){
			
			if( !i.isDeleted() ){
				order++;
				i.setOrdinal(order);
			}
		}
	}
}
