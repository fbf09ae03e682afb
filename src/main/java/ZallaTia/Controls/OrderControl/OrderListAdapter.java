/*
 * Builds the rows of the reorder list from an item list it shares with its caller. Each row is a
 * RelativeLayout made once, holding a bold name label, a thin spacer, an icon and a value label
 * under the name. getView either builds a new row or reuses a recycled one, then writes the item's
 * name and value through the ViewHolder kept in the row's tag. The list is held by reference, so
 * remove and insert change the caller's collection directly. getItemId reports each item's own id
 * rather than its position.
 */
package ZallaTia.Controls.OrderControl;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Implementacja adaptera listy do obsługi kontrolki zmiany kolejności pozycji.
 */
public class OrderListAdapter extends BaseAdapter {
	
	private static final int NameLabelTextColor = Color.rgb(0, 0, 0);
	private static final int ValueLabelTextColor = Color.rgb(102, 102, 102);
	
	private static final int HPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int VPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int SeparatorHeight = DisplayMeasure.getInstance().scalePixelLength(30);
	private static final int ValuePadding = DisplayMeasure.getInstance().scalePixelLength(5);
	
	/**
	 * Fixed ids let the RelativeLayout rules point at sibling views; they only need to be unique
	 * inside one row.
	 */
	private static final int NameLabelId = 1;
	private static final int ValueLabelId = 2;
	private static final int ImageId = 3;
	private static final int SpacerId = 4;
	
	/**
	 * Zbiór z danymi do wyświetlenia.
	 */
	private final ArrayList<IOrderItem> _collection;
	
	/**
	 * Kontekst komponentu nadrzędnego (listy uporządkowanej).
	 */
	private final Context _context;
	
	/**
	 * Inicjalizuje nowe wystąpienie klasy.
	 * @param collection Zbiór z danymi.
	 * @param context Kontekst.
	 */
	OrderListAdapter(
			ArrayList<IOrderItem> collection,
			Context context
	) {
		// The list is stored, not copied, so reordering done by ContentView on its data source
		// shows here after notifyDataSetChanged.
		_collection = collection;
		_context = context;
	}
	
	/**
	 * Tworzy nową kolumnę listy.
	 * @param position Numer pozycji listy.
	 * @return Komponent z kolumną.
	 */
	private RelativeLayout createColumnView(int position) {		
		
		 RelativeLayout result = new RelativeLayout(_context);
		 
		 result.setPadding(
				HPadding, 
				VPadding,
				HPadding, 
				VPadding
		);	 
		 
		 result.setClickable( false );
		 result.setGravity(Gravity.CENTER_VERTICAL);
		 
		 // The holder keeps the views that show data so a recycled row can be refilled without
		 // looking them up; the spacer shows no data and is not kept.
		 ViewHolder viewHolder = new ViewHolder();
		 
		 Label nameLabel = createNameLabel();
		 viewHolder.nameLabel = nameLabel;		 
		 result.addView( nameLabel );
		 
		 HorizontalSpacer spacer = createSpacer();
		 result.addView( spacer );
		 
		 ImageView image = createImageView();
		 viewHolder.image = image; 
		 result.addView( image );
		 
		 Label valueLabel = createValueLabel();
		 viewHolder.valueLabel = valueLabel;
		 result.addView(valueLabel);	 
		 			 
		 // getView reads the holder back from this tag, so every row it receives as convertView
		 // must have been built here.
		 result.setTag(viewHolder);
		 
		 return result;
	}
	
	/**
	 * Tworzy separator pomiędzy komponentami.
	 * @return Komponent rozdzielający treść.
	 */
	private HorizontalSpacer createSpacer() {
		
		HorizontalSpacer result = new HorizontalSpacer(_context);
		 
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				 1, 
				 SeparatorHeight
		 );		 
		 // Placed just left of the icon; aligning to both parent edges ties the spacer's height to
		 // the row rather than to SeparatorHeight alone.
		 params.addRule(RelativeLayout.LEFT_OF, ImageId);
		 params.addRule(RelativeLayout.CENTER_VERTICAL, NameLabelId);
		 params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		 
		 result.setLayoutParams( params );
		 
		 result.setId(SpacerId);
		 
		 return result;
	}
	
	/**
	 * Tworzy komponent z wyświetlaną wartością.
	 * @return Komponent z wyświetlaną wartością.
	 */
	private Label createValueLabel() {
		Label result = new Label(_context);
		 
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.WRAP_CONTENT,  
				 RelativeLayout.LayoutParams.WRAP_CONTENT
		 );
		 // Starts at the left edge and sits under the name label, which the BELOW rule finds by
		 // its id.
		 params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 params.addRule(RelativeLayout.BELOW, NameLabelId);		 
		 result.setLayoutParams( params );
		 
		 result.setTextSize(12);
		 result.setTextColor(ValueLabelTextColor);
		 result.setPadding(0, ValuePadding, 0 , 0);
		 
		 result.setId(ValueLabelId);
		 
		 return result;
	}
	
	/**
	 * Tworzy nowy komponent ze zdjęciem/ikoną.
	 * @return Komponent z obrazem.
	 */
	private ImageView createImageView() {
		 ImageView result = new ImageView( _context );
		 
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.WRAP_CONTENT,  
				 RelativeLayout.LayoutParams.WRAP_CONTENT
		 );
		 // Pinned to the right edge and stretched over the row height; the left padding keeps it
		 // clear of the spacer.
		 params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 params.addRule(RelativeLayout.CENTER_VERTICAL, NameLabelId);
		 result.setLayoutParams( params );
		 result.setPadding(HPadding, 0 , 0, 0); 
				 
		 result.setId(ImageId);
		 
		 return result;
	}
	
	/**
	 * Tworzy komponent z nazwą elementu.
	 * @return Komponent z nazwą elementu.
	 */
	private Label createNameLabel() {
		Label result = new Label( _context );
		 
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.WRAP_CONTENT,
				 RelativeLayout.LayoutParams.WRAP_CONTENT
		 );		 
		 // With alignWithParent, a rule whose anchor is missing or gone falls back to the parent;
		 // with no other rules, the name sits at the top left.
		 params.alignWithParent = true;		 
		 result.setLayoutParams( params );
		 
		 result.setTypeface(Typeface.BOLD);
		 result.setTextSize(14.7f);
		 result.setTextColor(NameLabelTextColor);
		 result.setId(NameLabelId);
		 
		 return result;
	}
	
	/**
	 * Uzupełnia kolumnę danymi.
	 * @param position Numer pozycji z danymi do wyświetlenia.
	 * @param viewHolder Przetrzymuje komponenty formularza.
	 */
	private void fillViewsWithData(
			int position,
			ViewHolder viewHolder) {
		// Reads straight from the shared list, so a position outside its size throws
		// IndexOutOfBoundsException.
		IOrderItem item = (IOrderItem) getItem(position);
		
		String name = item.getName();
		viewHolder.setName(name);
		
		String value = item.getValue();
		viewHolder.setValue(value);
	}
	
	@Override
	public int getCount() {
			
		return _collection.size();
	}
	
	@Override
	public Object getItem(int position) {
		return _collection.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		IOrderItem item = (IOrderItem) getItem(position);
		
		// The Integer id is unboxed to long here, so a null id throws NullPointerException.
		return item.getId();
	}
	
	@Override
	public View getView(
			int position,
			View convertView,
			ViewGroup parent
	) {
		
		RelativeLayout layout;
		// A null convertView means no recycled row is available; otherwise the view is cast and
		// its tag read as a ViewHolder.
		if( convertView == null ) {
			
			layout = createColumnView(position);
		} else {
			layout = (RelativeLayout)convertView;
		}
		
		ViewHolder viewHolder = (ViewHolder)layout.getTag();		

		fillViewsWithData(position, viewHolder);
		
		return layout;
	}

	/**
	 * Usuwa element ze zbioru.
	 * @param item Element do usunięcia.
	 */
	public void remove(IOrderItem item){
		// Removes the first equal item from the shared list; nothing here calls
		// notifyDataSetChanged, so the caller has to.
		this._collection.remove(item);
	}
	
	/**
	 * Wstawia element do zbioru na wskazaną pozycję.
	 * @param item Element do wstawienia.
	 * @param idx Pozycja docelowa.
	 */
	public void insert(IOrderItem item, int idx){
		// idx may range from 0 to the list size; later items shift down one place.
		this._collection.add(idx, item);
	}
	
	/**
	 * Przetrzymuje referencje do komponentów formularza.
	 */
	static class ViewHolder {		  
		  ImageView image;		  
		  Label nameLabel;		  
		  public Label valueLabel;		  
		  
		  public void setName(String text) {			  
			  nameLabel.setText(text);
		  }
		  
		  public void setValue(String text) {
			  valueLabel.setText(text);
		  }
	}	
}
