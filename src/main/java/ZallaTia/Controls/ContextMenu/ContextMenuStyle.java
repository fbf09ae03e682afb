/*
 * Enumerates the two context menu styles with numeric codes 1 for Dialog and 2 for List, and
 * converts a code back to a style through getStyle. The lookup scans values() and stops at the
 * first match.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * 
 * Styl menu kontekstowego
 * 
 */
public enum ContextMenuStyle
{
   Dialog(1),
   List(2);

   private int _value;

   /**
    * Inicjalizuje obiekt
    * 
    * @param value
    *           Wartość
    */
   private ContextMenuStyle(final int value)
   {
      _value = value;
   }

   /**
    * Zwraca wartość
    * 
    * @return Wartość
    **/
   public int getValue()
   {
      return _value;
   }

   /**
    * Zwraca styl menu.
    * 
    * @param value
    *           Wartość
    * 
    * @return Styl menu
    * 
    */
   public static ContextMenuStyle getStyle(int value) throws LibraryException
   {
      ContextMenuStyle style = null;
      for (int i = 0, il = ContextMenuStyle.values().length; i < il && style == null; i++)
      {
         if (ContextMenuStyle.values()[i].getValue() == value)
         {
            style = ContextMenuStyle.values()[i];
         }
      }
      // Any code without a style, for example 3, raises a LibraryException with a translated
      // message instead of returning a default style.
      if (style == null)
      {
         throw new LibraryException(Dictionary.getInstance().translate("a1522613-ece0-41d8-9c68-4d4e0252c21f",
               "Nieznany styl menu kontekstowego", ContextType.Error));
      }
      return style;
   }
}
