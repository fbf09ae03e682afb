package ZallaTia.Controls.OrderControl;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Kontrolka przechwytująca kliknięcia.
 * 
 * Po kliknięciu na kontrolkę jest wyświetlana okno określające kolejność elementów.
 */
public class OrderControlView extends ZallaTia.Controls.ImageView {
	
	private static final String SaveText = Dictionary.getInstance().translate("26cfdfda-7401-4e79-bc49-2fa486033a82", "Zapisz", ContextType.UserMessage);
	private static final String CancelText = Dictionary.getInstance().translate("704c0e04-4626-444c-9cd5-63a46bf0beaa", "Anuluj", ContextType.UserMessage);
	
	/**
	 * Tytuł okna przesuwania pozycji.
	 */
	private String _dialogTitle = Dictionary.getInstance().translate("51927afa-2f00-42fe-a762-52a322109f93", "Kolejno\u015b\u0107 element\u00f3w", ContextType.UserMessage);
	
	/**
	 * Tytuł nagłówka wewnątrz okna dialogowego.
	 */
	private String _headerTitle;
	
	/**
	 * Komponent okna dialogowego.
	 */
	private ContentView _contentView;
	
	/**
	 * Okno dialogowe, które wyświetla kontrolkę do zmiany kolejności pozycji.
	 */
	private Dialog _dialog;
	/**
	 * Passed to the dialog only when the dialog is first created. Changing it afterwards does not
	 * affect a dialog that already exists.
	 */
	private int _backgroundId;
	
	/**
	 * Zbiór danych używanych w oknie.
	 */
	private ArrayList<IOrderItem> _dataSource;
	
	/**
	 * Przechowuje oryginalną kolejność pozycji.
	 */
	private Map<Integer, Integer> _origMap;
	
	/**
	 * Przechowuje oryginalne położenie pozycji na liście.
	 */
	private ArrayList<IOrderItem> _origOrder;

	/**
	 * Optional. When it is null, a cancel click only restores the ordinals.
	 */
	private OnClickListener _cancelClicked;

	private OnClickListener _saveClicked;

	/**
	 * Inicjalizuje nowe wystąpienie klasy bez atrybutów.
	 * @param context Kontekst tworzonej kontrolki.
	 * @throws LibraryException
	 */
	public OrderControlView(Context context) throws LibraryException {
		this(context, null);
	}
	
	/**
	 * Inicjalizuje nowe wystąpienie klasy.
	 * @param context Kontekst tworzonej kontrolki.
	 * @param attrs Atrybuty.
	 * @throws LibraryException
	 */
	public OrderControlView(
			Context context,
			AttributeSet attrs
	) throws LibraryException {
		
		super( context, attrs );
		
		// Created here so that storeOrigOrdinal can clear and refill it on every show.
		_origMap = new HashMap<Integer, Integer>();
		_origOrder = new ArrayList<IOrderItem>();
		
		initialize(context);
	}
	
	/**
	 * Tworzy nowe wystąpienie okna dialogowego.
	 * @throws Exception 
	 */
	private void createDialog() throws Exception {
		
		Context context = getContext();		
		Dialog.Builder builder = new Dialog.Builder(context);
		
		builder.setActionButtonText(SaveText);
		builder.setActionButtonListener(_saveListener);
		
		builder.setCancelButtonText(CancelText);
		builder.setCancelButtonListener(_cancelListener);
		
		builder.setDialogFullscreen(true);		
		builder.setBackgroundColor(Color.TRANSPARENT);
		
		View header = createHeader(context);
		View view = createDialogContent(context);
		
		_dialog = builder.create();
		_dialog.setBackgroundId(_backgroundId);
		
		_dialog.addDialogContent( header );
		_dialog.addDialogContent( view );
	}
	
	/**
	 * Tworzy i konfiguruje zawartość okna dialogowego.
	 * @param context Kontekst.
	 * @return Komponent z zawartością okna.
	 * @throws Exception 
	 */
	private View createDialogContent(Context context) throws Exception {
		
		// The content view receives the same list reference, so drags reorder this class's
		// _dataSource in place.
		_contentView = new ContentView(context);
		
		// ustawienie danych
		_contentView.setDataSource( _dataSource );
		_contentView.setHeaderText( _headerTitle );		
		
		return _contentView;
	}
	
	/**
	 * Tworzy i konfiguruje nagłówek
	 * @param context Kontekst
	 * @return Komponent nagłówka okna dialogowego.
	 */
	private View createHeader(Context context) {
		
		Header result = new Header(context);
		result.setTextValue(_dialogTitle);
		
		return result;
	}

	/**
	 * Zwraca nową kolejnością elementów.
	 * @return Nowa kolejność elementów.
	 * @throws Exception 
	 */
	public ArrayList<IOrderItem> getDataSource() throws Exception  {
		// Valid only after the dialog has been shown once, because _contentView is null before
		// that.
		return _contentView.getDataSource();
	}
	
	/**
	 * Wywoływane, gdy okno dialogowe zostanie anulowane.
	 * @throws Exception 
	 */
	protected void handleCancelClicked() throws Exception {
		
		// ustawiamy oryginalną kolejność
		_dataSource.clear();
		_dataSource.addAll(_origOrder);
		for (IOrderItem item : _dataSource) {
			
			// Ordinals come from the snapshot taken when the dialog was last opened, and an id
			// missing from the snapshot gets null. Positions in the list are restored above.
			Integer id = item.getId();
			Integer ordinal = _origMap.get(id);			
			item.setOrdinal(ordinal);
		}
		_contentView.setDataSource( _dataSource );
		
		// Runs after the ordinals are restored, so the listener sees the values from when the
		// dialog was opened.
		if( _cancelClicked != null ) {
			_cancelClicked.onClick(this);
		}
	}
	
	/**
	 * Wywoływane, gdy okno dialogowe zostanie zapisane.
	 */
	protected void handleSaveClicked() {
		if( _saveClicked != null ) {
			_saveClicked.onClick(this);
		}
	}
	
	/**
	 * Wykonuje operacje pokazujące okno dialogowe z kontrolkami do ustalania
	 * kolejności wyświetlania elementów.
	 * @throws Exception 
	 */
	protected void handleShowDialog() throws Exception {
		
		// The dialog and its content are built only on the first show, using the data source set
		// at that moment.
		if( _dialog == null ) {			
			createDialog();
		}
		
		// The snapshot is taken after createDialog, whose repair sort reorders items without
		// changing their ordinals. It is taken before showing, so cancel returns to the state at
		// open time.
		storeOrigOrdinal();
		_dialog.show();
	}
	
	/**
	 * Zapamiętuje aktualna kolejność elementow w zbiorze danych do podmienienia
	 * w przypadku gdy użytkownik anuluje akcję zmiany kolejności
	 */
	private void storeOrigOrdinal() {
		
		_origMap.clear();
		_origOrder.clear();
		_origOrder.addAll(_dataSource);
		
		// Keyed by id, so items sharing an id keep only the last ordinal seen.
		for (IOrderItem item : _dataSource) {
			
			Integer  id = item.getId();
			Integer ordinal = item.getOrdinal();
			
			_origMap.put(id, ordinal);
		}
	}
	
	/**
	 * Inicjalizuje zawartość kontrolki.
	 * @param context Kontekst kontrolki.
	 * @throws LibraryException
	 */
	private void initialize(Context context) throws LibraryException {
		
		// 1) Konfiguracja widoczności kontrolki
		setClickable( true );
		setOnClickListener( _onClickListener );
		setImageResource(R.drawable.grabber_pressed); // 2) Konfiguracja zawartości
	}

	/**
	 * Ustawia listę detektora zdarzenia kliknięcia przycisku anulowania.
	 * @param listener Detektor zdarzenia kliknięcia przycisku.
	 */
	public void setCancelClicked(OnClickListener listener) {
		_cancelClicked = listener;
	}
	
	/**
	 * Ustawia źródło danych.
	 * @param dataSource Źródło danych.
	 */
	public void setDataSource(ArrayList<IOrderItem> dataSource) {
		// Must be set before the first click, because the dialog keeps the list it was built with.
		_dataSource = dataSource;
	}
	
	/**
	 * Ustawia tytuł okna przesuwania pozycji.
	 * @param title Tytuł okna przesuwania pozycji.
	 */
	public void setDialogTitle(String title) {
		// A null title is ignored, so the translated default title stays.
		if( title != null ) {
			_dialogTitle = title;
		}
	}

	/**
	 * Ustawia tytuł nagłówka oknie przesuwania pozycji.
	 * @param text Tytuł nagłówka.
	 */
	public void setHeaderText(String text) {
		if( text != null ) {
			_headerTitle = text;
		}
	}
	
	/**
	 * Ustawia listę detektora zdarzenia kliknięcia przycisku zapisania.
	 * @param listener Detektor zdarzenia kliknięcia przycisku.
	 */
	public void setSaveClicked(OnClickListener listener) {
		_saveClicked = listener;
	}
	
	/**
	 * Ustawia identyfikator obrazu tła.
	 * @param backgroundId Identyfikator obrazu tła.
	 */
	public void setBackgroundId(int backgroundId) {
		
		_backgroundId = backgroundId;
	}
	
	// Obsługa zdarzenia kliknięcia ikony przesuwania pozycji
	private final View.OnClickListener _onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// View.OnClickListener cannot throw checked exceptions, so errors go to the shared
			// handler.
			try {
				handleShowDialog();
			} catch(Exception ex) {
				
				ExceptionHandler.handleException( ex );
			}
		}
	};
	
	// Obsługa przycisku akceptacji.
	private final ZallaTia.Controls.Dialog.OnClickListener _saveListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		@Override
		public boolean onClick(View view) {
			
			handleSaveClicked();
			return true;
		}
	};
	
	// Obsługa przycisku anulowania.
	private final ZallaTia.Controls.Dialog.OnClickListener _cancelListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		@Override
		public boolean onClick(View view) throws Exception {			
			
			handleCancelClicked();
			return true;
		}
	};	

}
