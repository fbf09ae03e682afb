/*
 * Builds and drives a modal sort picker. The constructor keeps the sortable, non-image columns,
 * one per field mapping, and builds the dialog at once, so show and setOnClickListener may be
 * called right after construction. Each kept column becomes a single-choice row whose id is the
 * column id, and ids are turned back into field mappings by scanning the column list. show applies
 * SortParameters by clearing the rows, selecting the matching column (or the first one) and
 * checking a direction button. The caller's action-button listener can then read the choice
 * through getSortMapping and getDirection.
 */
package ZallaTia.Controls.MultiRowList.Sort;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ChoiceList.ChoiceListCollectionAdapter;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.RadioButton;
import ZallaTia.Controls.ScrollPanel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortDialog {

	private static final int HorizontalPadding = 7;
	
	private static final int VerticalPadding = 15;
	
	private static final int BackgroundColor = ColorManager.BackgroundGrayColor;
	
	private static final int TextColor = Color.rgb(0xff, 0xff, 0xff);
	
	private static final int DirectionTextColor = Color.rgb(0x00, 0x00, 0x00);
	
	private static final float TextSize = 14.7f;
	
	private ChoiceList _choiceList;
	
	private Dialog _dialog;
	
	/**
	 * The same list instance is handed to the adapter, so changing a row's selected flag and then
	 * calling invalidateData redraws that row.
	 */
	private List<ChoiceListRow> _dataSource;
	
	private RadioButton _ascButton;
	
	private RadioButton _descButton;
	
	/**
	 * Field mapping of the selected row, or null when nothing is selected; getSortMapping returns
	 * it.
	 */
	private String _selectedItemMapping = null;
	
	/**
	 * Columns kept in insertion order with unique field mappings; this order fixes the row order,
	 * and the first entry is the default sort column.
	 */
	private final List<IColumnInfo> _columns = new ArrayList<IColumnInfo>();
	
	//region Konstruktory
	
    /**
     * Konstruktor dialogu sortowania kolumn
     */
    public SortDialog(Context context, List<IColumnInfo> columns) throws Exception
    {
    	this._context = context;
    	
    	// Image columns and columns the user may not sort by are skipped, so they never become
    	// rows.
    	for (IColumnInfo column : columns)
    	{
    		if (column.getColumnType() != ColumnType.Image && column.canUserSort())
    		{
    			this.addColumn(column);
    		}
    	}
    	
    	// Builds the whole dialog now, creating _dataSource, _choiceList and both radio buttons,
    	// which every later public call relies on.
    	this.createView(this._context);
    }
    
    private void addColumn(IColumnInfo column)
    {
    	String mapping = column.getFieldMapping();
    	
    	// Keeps only the first column seen for a mapping: with A and B both mapped to "name", A is
    	// added and B is dropped; the scan stops at the first match.
    	boolean isExist = false;
    	Iterator<IColumnInfo> iterator = _columns.iterator();
    	
    	while (iterator.hasNext() 
    			&& isExist == false)
    	{
			IColumnInfo col = iterator.next();
			
			if (mapping.equals(col.getFieldMapping()))
			{
				isExist = true;
			}
		}
    	
    	if (isExist == false)
    	{
    		this._columns.add(column);
    	}
    }
    
	//endregion Konstruktory
	
	//region Obiekty
	
	private final AdapterView.OnItemClickListener _singleChoiceListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(
				AdapterView<?> adapterView, 
				View view, 
				int position, 
				long id) 
		{
			// The row id is the column id set in createDataSource, so it is narrowed back to int
			// to find the row and its mapping.
			SortDialog.this.handleSingleChoice( (int)id );
		}
	};
	
	private final OnClickListener _cancelButtonClick = new OnClickListener()
	{
        @Override
        public boolean onClick(View v) 
        {
        	SortDialog.this.handleCancelClicked();
            return true;
        }
	};
	
	//endregion Obiekty
	
	//region Dodatkowe parametry i pola
	private final Context _context;
	//endregion Dodatkowe parametry i pola
	
	//region Akcje
	
	protected void handleCancelClicked()
	{
		this._dialog.cancel();
	}
	
	protected void handleSingleChoice(int id)
	{
		// Deselects every row first so that only the tapped row stays selected.
		this.clearSelection();
		
		ChoiceListRow row = this.getRow(id);
		row.setSelected(true);
		
		// Ustawiam nazwę nowo wybranej kolumny
		this._selectedItemMapping = this.getColumnMapping(id);
		
		// Redraws the list so the changed selected flags become visible.
		this._choiceList.invalidateData();
	}
	
	//endregion Akcje
	
	//region Metody prywatne
	
	private ChoiceListRow getRow(int id)
	{
		// Linear scan returning the first row whose id matches, or null when no row has that id.
		ChoiceListRow result = null;
		
		Iterator<ChoiceListRow> iterator = _dataSource.iterator();
		while (iterator.hasNext() && result == null)
		{
			ChoiceListRow row = iterator.next();
			if (row.getId() == id)
			{
				result = row;
			}
		}
		
		return result;
	}
	
	private void clearSelection()
	{
		// The mapping is reset inside the loop, so with no rows it keeps its previous value.
		for (ChoiceListRow row : _dataSource)
		{
			// Czyszczę wybraną pozycję
			this._selectedItemMapping = null;
			
			// Zaznaczam anulowanie bieżącego zaznaczenia (zaznaczanie nowego wymusza zdjęcie poprzedniego)
			row.setSelected(false);
		}
	}
	
	/**
	 * Zamyka dialog
	 */
	public void cancel()
	{
		this._dialog.cancel();
	}
	
	//endregion Metody prywatne
	
	//region Tworzenie widoków
	
	public void createView(Context context) throws Exception 
	{
		// Layout: a vertical panel holds a scroll area with the column list, then a direction
		// block with a title and two radio buttons. The action button gets no listener here;
		// setOnClickListener attaches it later.
		Dialog.Builder builder = new Dialog.Builder(context);
		
		// Tytuł
		builder.setTitle(context.getResources().getString(R.string.sortuj));
		builder.setTitleIcon(ColorManager.setTint(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_sort, null).mutate(), Color.WHITE));
		
		// Kontener dla zawartości
		Panel panel = new Panel(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		panel.setLayoutParams(params);
		
		// Zawartość w ScrollPanelu
		ScrollPanel content = this.createContent(context);
		panel.addView(content);
		
		// Zawartość listy
		ChoiceList choiceList = this.createChoiceList(context);
		content.addView(choiceList);
		
		Panel directionContainer = new Panel(context);
		directionContainer.setOrientation(LinearLayout.VERTICAL);
		
		ViewGroup.LayoutParams directionPanelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		directionContainer.setLayoutParams( directionPanelParams );
		
		panel.addView(directionContainer);
		
		Label directionTitle = this.createDirectionTitle(context);
		directionContainer.addView(directionTitle);
		
		RadioGroup directionPanel = this.createDirectionPanel(context);
		directionContainer.addView(directionPanel);
		
		// Oprawa dialogu
		builder.setContentView(panel);
		builder.setActionButtonText(context.getResources().getString(R.string.zapisz));
		builder.setCancelButtonText(context.getResources().getString(R.string.anuluj));
		builder.setCancelButtonListener( this._cancelButtonClick );

		// Tworzę dialog
		this._dialog = builder.create();
	}
	
	private Label createDirectionTitle(Context context)
	{
		Label title = new Label(context);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT );

		title.setLayoutParams( params );
		// Same values as HorizontalPadding and VerticalPadding: 7 left and right, 15 top and
		// bottom.
		title.setPadding(7, 15, 7, 15);
		title.setText( context.getResources().getString( R.string.kierunek ) );
		title.setTextColor( TextColor );
		title.setTextSize( TextSize );
		title.setBackgroundColor(BackgroundColor);
		
		return title;
	}
	
	private RadioGroup createDirectionPanel(Context context)
	{
		RadioGroup directionButtons = new RadioGroup(context);
		directionButtons.setOrientation( RadioGroup.HORIZONTAL );
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT );
		
		directionButtons.setLayoutParams( params );
		// Side padding only, using the same horizontal value as the title above it.
		directionButtons.setPadding(HorizontalPadding, 0 , HorizontalPadding, 0);
		
		RadioButton ascButton = this.createAscButton(context);
		directionButtons.addView( ascButton );
		
		Panel spacer = this.createSpacer(context);
		directionButtons.addView( spacer );
		
		RadioButton descButton = this.createDescButton(context);
		directionButtons.addView( descButton );
		
		// Kept so getDirection and setSelectedSortDirection can read and check the buttons
		// directly.
		this._ascButton = ascButton;
		this._descButton = descButton;
		
		return directionButtons;
	}
	
	private Panel createSpacer(Context context)
	{
		Panel spacer = new Panel(context);
		
		// A gap 14 wide and 0 high, placed between the ascending and descending buttons in the
		// horizontal group.
		ViewGroup.LayoutParams spacerParams = new ViewGroup.LayoutParams(
				14 /*width*/,
				0 /* height */);
		spacer.setLayoutParams( spacerParams );
		
		return spacer;
	}
	
	private RadioButton createDescButton(Context context)
	{
		RadioButton descButton = this.createRadioButton(context);
		descButton.setText( context.getResources().getString( R.string.malejaco ) );
		
		return descButton;
	}
	
	private RadioButton createAscButton(Context context)
	{
		RadioButton ascButton = this.createRadioButton(context);
		ascButton.setText( context.getResources().getString( R.string.rosnaco ) );
		
		return ascButton;
	}
	
	private RadioButton createRadioButton(Context context)
	{
		RadioButton button = new RadioButton(context);
		
		// Aby nie dociskać do lewej krawędzi
		button.setPadding(button.getPaddingLeft() + 7, button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());
		
		button.setTextColor(DirectionTextColor);
		
		return button;
	}
	
	private ChoiceList createChoiceList(Context context) 
	{
		// Fills _dataSource before the list exists, so the adapter receives the finished rows.
		List<ChoiceListRow> dataSource = this.createDataSource();
		
		// Tworzę listę
		this._choiceList = new ChoiceList(context);

		// Ustawiam layout paramsy dla listy
		LinearLayout.LayoutParams choiceListParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1 /*Weight*/ );
		
		this._choiceList.setLayoutParams( choiceListParams );
		
		// Ustawiam adapter
		ChoiceListCollectionAdapter adapter = new ChoiceListCollectionAdapter(context, dataSource, 1);
        // Single-select mode plus this dialog's click listener; the deselect-then-select work
        // happens in handleSingleChoice.
        adapter.setSelectableSingleMode(true);
        
        adapter.setOnItemClickListener( this._singleChoiceListener );
        
        this._choiceList.setAdapter(adapter);
        
        return this._choiceList;
	}
	
	private List<ChoiceListRow> createDataSource() 
	{
		// Sized to the column count, with one row per kept column in the same order, so row i
		// matches _columns.get(i).
		int size = this._columns.size();
		this._dataSource = new ArrayList<ChoiceListRow>(size);
		
		for (IColumnInfo column : _columns)
		{
			int id = column.getColumnId();
			String displayText = column.getHeader();
			
			ChoiceListRow row = new ChoiceListRow(id, displayText);
			
			this._dataSource.add(row);
		}
		
		return this._dataSource;
	}
	
	private ScrollPanel createContent(Context context)
	{
		ScrollPanel content = new ScrollPanel(context);
		content.setOrientation(LinearLayout.VERTICAL);
		
		// Height 0 with weight 1 makes the scroll area take all the height left over by the
		// direction block, which wraps its content.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				0, 
				1 );
		
		// Ustawiam layout paramsy dla zawartości
		content.setLayoutParams(contentParams);
		
		return content;
	}
	
	//endregion Tworzenie widoków
	
	//region Getery i Setery
	
	/**
	 * Wybrany sposób sortowania
	 */
	public SortDirection getDirection()
	{
		// Descending is returned whenever the ascending button is unchecked, including when
		// neither button was ever checked.
		boolean isAsc = this._ascButton.isChecked();
		
		return (isAsc == true) ? SortDirection.Ascending: SortDirection.Descending;
	}
	
	//endregion Getery i Setery
	
	//region Metody i Interfejsy publiczne
	
	/**
	 * Ustawianie listenera akcji
	 */
	public void setOnClickListener(OnClickListener listener)
	{
		// The dialog already exists after the constructor, so this can be called before show.
		this._dialog.setActionButtonListener(listener);
	}

	public void show(SortParameters sortParameters)
	{
		// Parameters are applied before showing, so the dialog opens with the given sort column
		// and direction already marked.
		this.updateParameters(sortParameters);
		
		this._dialog.show();
	}
	
	/**
	 * Clears every row first, because setSelectedMapping only selects a row and never deselects
	 * one.
	 */
	private void updateParameters(SortParameters sortParameters)
	{
		// Wyłączam wszystko
		this.clearSelection();
		
		// Ustawiam to co mam ustawić
		this.setSelectedMapping(sortParameters.getSortFieldMapping());
		this.setSelectedSortDirection(sortParameters.getSortDirection());
	}
	
	public void setSelectedSortDirection(SortDirection direction)
	{
		// A null direction makes the switch throw NullPointerException; a value without its own
		// case leaves both buttons unchanged.
		switch (direction)
		{
			case Ascending:
				this._ascButton.setChecked(true);
				break;
			
			case Descending:
				this._descButton.setChecked(true);
				break;
				
			default:
				break;
		}
	}
	
	public void setSelectedMapping(String mapping)
	{
		this._selectedItemMapping = null;
		
		// A null mapping falls back to the first column: with columns mapped to "name" and "date",
		// null selects the "name" row. With no columns nothing is selected.
		if (mapping == null && _columns.size() > 0)
		{
			mapping = _columns.get(0).getFieldMapping();
		}
		
		if (mapping != null)
		{
			Iterator<ChoiceListRow> iterator = _dataSource.iterator();
			// Stops at the first row whose column mapping matches; if none matches, the selection
			// stays null and the list is not redrawn.
			while (iterator.hasNext() && _selectedItemMapping == null)
			{
				ChoiceListRow row = iterator.next();
				String currentMapping = this.getColumnMapping(row.getId());
				
				if (mapping.equals(currentMapping))
				{
					row.setSelected(true);
					this._selectedItemMapping = currentMapping;
					
					this._choiceList.invalidateData();
				}
			}
		}
	}
	
	private String getColumnMapping(int id)
	{
		// Returns the mapping of the first column with this id, or null when no column has it.
		String result = null;
		
		Iterator<IColumnInfo> iterator = _columns.iterator();
		while (iterator.hasNext() && result == null)
		{
			IColumnInfo column = iterator.next();
			if (column.getColumnId() == id)
			{
				result = column.getFieldMapping();
			}
		}
		
		return result;
	}
	
	public String getSortMapping()
	{
		// Null until a row is selected by a tap or by show, and also null when show's mapping
		// matched no row.
		return this._selectedItemMapping;
	}
	
	//endregion Metody i Interfejsy publiczne
}
