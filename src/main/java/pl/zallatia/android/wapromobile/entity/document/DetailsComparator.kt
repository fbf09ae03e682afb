package pl.zallatia.android.wapromobile.entity.document

/**
 * Komparator elementu powinien umożliwiać sortowanie wiersze dokumentu różnych typów.
 * Możliwe jest jednoczesne sortowanie wierszy typu DocumentTradeDetail i DocumentWarehouseDetail.
 */
class DetailsComparator: Comparator<DocumentDetail>
{
   override fun compare(lhs: DocumentDetail, rhs: DocumentDetail): Int
   {
      // Ordering is entirely DocumentDetail.compareTo, so mixed trade and warehouse rows sort only
      // as that method allows.
      return lhs.compareTo(rhs)
   }
}
