package pl.zallatia.android.wapromobile.entity.document

/**
 * Tworzy obiekt typu elementu dokumentu, który odpowiada elementowi nagłówka dokumentu, w jednej wersji metody
 * obiekt jest tworzony na podstawie typu dokumentu, ID dokumentu i ID elementu nagłówka; w drugiej wersji metody, polegającej na przekazaniu
 * parametru - definicji elementu zawierającej pozycje wymagalne do zdefiniowania obiektu elementu (zwłaszcza wartości liczbowe)
 */
public class DocumentDetailFactory
{

   /**
    * Tworzy obiekt typu elementu nagłówka dokumentu. Obiekt jest tworzony na podstawie typu dokumentu, ID dokumentu i ID elementu nagłówka. Sprawdzenie
    * typu dokumentu determinuje quasi-wielodziedziczenie - ustala, jaki obiekt tworzyć, dla którego typu dokumentu, z jakimi polami
    * DocumentTradeDetail, DocumentWarehouseDetail albo DocumentOrderDetail. Aplikacja operuje obiektami wyłącznie tych typów, ale po zainicjalizowaniu
    * zwracany jest obiekt typu DocumentDetail, czyli obiekt nadrzędnego interfejsu - pozwala to na odwoływanie się do pozycji nagłówka jak do
    * interfejsu i zantynomizowanie zachowań niektórych z nich - na przykładzie wyliczania wartości nagłówka dokumentu.
    */
   @Throws(Exception::class)
   fun createDocumentDetail(documentType: Int?, productUniqueId: Int?, documentDetailId: Int? ): DocumentDetail?
   {
      // A null documentType is looked up as 0. Any type not listed below yields null, so callers
      // must handle a null result. This case grouping must stay identical to the grouping in the
      // parameter-based overload.
      return when (DocumentType.getType(documentType ?: 0))
      {
         // Trade rows cover only Faktura and Paragon.
         DocumentType.Faktura,
         DocumentType.Paragon -> DocumentTradeDetail(productUniqueId, documentDetailId)

         // These eight types all share the warehouse row class.
         DocumentType.Su,
         DocumentType.RW,
         DocumentType.PW,
         DocumentType.PZ,
         DocumentType.Wz,
         DocumentType.Mw,
         DocumentType.RO,
         DocumentType.REM -> DocumentWarehouseDetail(productUniqueId, documentDetailId)

         // Offer is grouped with the two order types, so it gets DocumentOrderDetail.
         DocumentType.ZamowienieOdb,
         DocumentType.ZamowienieDost,
         DocumentType.Offer -> DocumentOrderDetail(productUniqueId, documentDetailId)

         else -> null
      }
   }

   /**
    * Tworzy obiekt typu elementu nagłówka dokumentu. Obiekt jest tworzony na podstawie typu dokumentu oraz obiektu zawierającego wszystkie
    * pozycje obiektu elementu nagłówka (m.in. wartości liczbowe). Sprawdzenie typu dokumentu determinuje quasi-wielodziedziczenie - ustala,
    * który rodzaj obiektów tworzyć, dla którego typu dokumentu, z jakimi polami: DocumentTradeDetail, DocumentWarehouseDetail
    * lub DocumentOrderDetail. Aplikacja operuje obiektami wyłącznie tych typów, ale po zainicjalizowaniu zwracany jest obiekt typu DocumentDetail,
    * czyli obiekt nadrzędnego interfejsu - pozwala to na odwoływanie się do pozycji nagłówka jak do interfejsu i uogólnienie zachowań niektórych
    * z nich - na przykładzie wyliczania wartości nagłówka dokumentu.
    */
   fun createDocumentDetail(documentType: Int?, parameter: DocumentDetailParameter?): DocumentDetail?
   {
      // Must map the same types to the same subclasses as the ID-based overload. A null parameter
      // is passed straight to the subclass constructor.
      return when (DocumentType.getType(documentType ?: 0))
      {
         DocumentType.Faktura,
         DocumentType.Paragon -> DocumentTradeDetail(parameter)

         DocumentType.Su,
         DocumentType.RW,
         DocumentType.PW,
         DocumentType.PZ,
         DocumentType.Wz,
         DocumentType.Mw,
         DocumentType.RO,
         DocumentType.REM -> DocumentWarehouseDetail(parameter)

         DocumentType.ZamowienieOdb,
         DocumentType.ZamowienieDost,
         DocumentType.Offer -> DocumentOrderDetail(parameter)

         else -> null
      }
   }
}
