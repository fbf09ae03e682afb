package ZallaTia.Controls.OrderControl;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implementacja panelu zawartości dla kontrolki zmiany kolejności pozycji.
 */
public class ContentView extends Panel {

	/**
	 * Static fields are computed once, when the class loads, so Dictionary and DisplayMeasure must
	 * be ready before the first ContentView is created.
	 */
	private static final String HeaderText = Dictionary.getInstance().translate("3b8a8bc8-d088-4d22-aaa5-685e1fb9c121", "Przeci\u0105gnij elementy aby zmieni\u0107 kolejno\u015b\u0107.", ContextType.UserMessage);
	private static final int HeaderTextColor = Color.rgb(255, 255, 255);
	private static final int Margin = DisplayMeasure.getInstance().scalePixelLength(5);
	private static final int HeaderPadding = DisplayMeasure.getInstance().scalePixelLength(13);
	private static final int BottomPadding = DisplayMeasure.getInstance().scalePixelLength(5);
	
	/**
	 * Komponent z nagłówkiem.
	 */
	private Label _header;
	
	/**
	 * Komponent listy uporządkowanej.
	 */
	private OrderListView _orderList;
	
	/**
	 * Zbiór elementów do uporządkowania.
	 */
	private ArrayList<IOrderItem> _dataSource;
	
	/**
	 * Adapter obsługujący zbiór elementów.
	 */
	private OrderListAdapter _adapter;
	
	/**
	 * Inicjalizuje nowe wystąpienie klasy bez atrybutów. 
	 * @param context Kontekst
	 */
	public ContentView(Context context) {
		this(context, null);
	}
	
	/**
	 * Inicjalizuje nowe wystąpienie klasy. 
	 * @param context Kontekst
	 * @param attrs Atrybuty.
	 */
	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	/**
	 * Tworzy nowy nagłówek.
	 * @param context Kontekst.
	 * @return Komponent z nagłówkiem.
	 */
	private Label createHeader(Context context) {		
		Label result = new Label( context );
		result.setText( HeaderText );
		result.setTextSize(14.7f);
		result.setTextColor(HeaderTextColor);
		
		result.setPadding( 
				HeaderPadding,
				HeaderPadding, 
				HeaderPadding,
				HeaderPadding 
		);
		
		return result;		
	}
	
	/**
	 * Tworzy liste zawartości.
	 * @param context Kontekst.
	 * @return Komponent listy zawartości.
	 */
	private OrderListView createOrderList(Context context) {
		
		OrderListView result = new OrderListView(context);
		result.setBackgroundResource(R.drawable.dock);
		result.setDropListener(_orderListDrop);
		
		// A height of 0 with weight 1 makes the list fill whatever vertical space the header
		// leaves.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		result.setLayoutParams(params);
		
		DividerDrawable divider = new DividerDrawable();
		result.setDivider(divider);
		result.setDividerHeight(2);
		result.setDrawSelectorOnTop(true);
		
		// The top, left and right padding from the background resource are kept, and only the
		// bottom padding is replaced.
		int top = result.getPaddingTop();
		int left = result.getPaddingLeft();
		int right = result.getPaddingRight();
		// jedynie dolny padding ma ustawiony
		result.setPadding(left, top, right, BottomPadding);
		
		// The only state is the empty set, which matches every state, so touched or selected rows
		// are never highlighted.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		
		result.setSelector(selector);
		
		return result;
	}
	
	/**
	 * Zwraca aktualne ustawienie elementów listy.
	 * @return Zbiór elementów z ponumerowaną kolejnością.
	 */
	public ArrayList<IOrderItem> getDataSource() throws Exception {
		// Renumbers before returning, so ordinals match list positions. For example, the third
		// non-deleted item gets 3.
		OrderItemComparator.enumerateCollection(_dataSource);
		return _dataSource;
	}
	
	/**
	 * Wywoływane, gdy element ma zostać przeniesiony.
	 * @param from Pozycja źródłowa.
	 * @param to Pozycja docelowa.
	 */
	protected void handleDropItem(int from, int to) throws Exception {
		
		// zmienia kolejność elementów w zbiorze
		IOrderItem item = _dataSource.get(from);
		item.setOrdinal(to + 1); // +1 - kolejność liczona jest od 1
		// The list is the caller's own ArrayList, so this move reorders it in place. For example,
		// [A, B, C] with from 0 and to 2 becomes [B, C, A].
		_dataSource.remove(from);
		_dataSource.add(to, item);
		
		_adapter.notifyDataSetChanged();
		
		// Renumbering overwrites the ordinal set above. Deleted items get no number and do not
		// advance the count, so [A, X deleted, B] yields A=1 and B=2, while X keeps its old
		// ordinal.
		OrderItemComparator.enumerateCollection(_dataSource);
	}
	
	/**
	 * Inicjalizuje zawartość panelu.
	 * @param context Kontekst
	 */
	private void initialize(Context context) {
		
		setOrientation( LinearLayout.VERTICAL );		
		setLayoutParams(
				new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT
				)
		);
		
		setMargin(new OffsetValue(Margin, Margin, Margin, Margin));
		
		_header = createHeader(context);
		addView(_header);
		
		_orderList = createOrderList(context);
		addView(_orderList);
	}
	
	/**
	 * Ustawia zbiór elementów.
	 * @param dataSource Zbiór elementów.
	 */
	public void setDataSource(ArrayList<IOrderItem> dataSource) {
		
		// The list is kept by reference and sorted in place. Primary items come first, then items
		// by ordinal with nulls last, and ties are broken by id.
		_dataSource = dataSource;
		
		Collections.sort(_dataSource, new OrderItemRepairComparator());
		
		_adapter = new OrderListAdapter(_dataSource, getContext());
		_orderList.setAdapter(_adapter);
	}
	
	/**
	 * Ustawia tekst nagłówka.
	 * @param text Tekst nagłówka.
	 */
	public void setHeaderText(String text) {
		// A null text is ignored, so the translated default instruction stays.
		if( text != null ) {
			_header.setText(text);
		}
	}
	
	// przechwycenie zdarzenia przeciągnięcia
	private final OrderListView.DropListener _orderListDrop = new OrderListView.DropListener() {		
		@Override
		public void drop(int from, int to) {
			// drop cannot throw checked exceptions, so failures are routed to the shared handler.
			try {
				handleDropItem(from, to);
			} catch(Exception ex) {
				
				ExceptionHandler.handleException(ex);
			}
		}
	};
}
