/*
 * Context menu control that collects ContextMenuItem children in a list and presents them through
 * a ListView backed by ContextMenuAdapter. In Dialog style, show() rebuilds the list and adapter
 * and wraps them in a new Dialog; in List style, initializeMenu() adds the list directly to this
 * panel. Item clicks close the dialog, if one is showing, and then call the item's selected().
 * Enabled and visible flags can be pinned by hard values, after which the ordinary setters are
 * ignored.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka menu kontekstowego
 */
public class ContextMenu extends Panel implements IControl, IControlContainer, IMargin
{
    /**
     * Lista elementów menu
     */
    private List<ContextMenuItem> _itemsList;

    /**
     * Domyślny kolor tła
     */
    private static final int BackgroundColor = Color.rgb(242, 243, 244);

    /**
     * Pozycja obiektu
     */
    private int _position;

    /**
     * Adapter obiektu
     */
    private ContextMenuAdapter _adapter;

    /**
     * Wskaźnik na okno menu
     */
    private Dialog _dialog;

    /**
     * Widok menu
     */
    private LinearLayout _menuContent;

    /**
     * Lista elementów menu
     */
    private ListView _list;

    /**
     * Czy przyciski okna są ukryte
     */
    private boolean _hideButtons;

    /**
     * Styl menu
     */
    private ContextMenuStyle _menuStyle;

    /**
     * Tytuł menu
     */
    private String _title;

    /**
     * Rodzic kontrolki
     */
    private IControl _parent;

    /**
     * Stan dostępności
     */
    private boolean _isEnabled;

    /**
     * Czy widoczny
     */
    private boolean _isVisible;

    /**
     * Unikalny identyfikator
     */
    private final UUID _guid;

    /**
     * Obsługa zmiany stanu widoczności
     */
    private IControl.OnVisibleChanged _visibleChanged;

    /**
     * Obsługa zmiany stanu dostępności
     */
    private OnEnabledChanged _enabledChanged;

    /**
     * Kontekst elementu
     */
    private Context _context;

    /**
     * Kolor tła
     */
    private int _backgroundColor;

    /**
     * Tworzy separator między elementami listy
     */
    private final DividerDrawable _dividerDrawable = new DividerDrawable();

    /**
     * Wartość stanu dostępności. Jeśli NULL można ustawić właściwość isEnabled
     */
    private Boolean _hardEnabled;

    /**
     * Wartość stanu widoczności. Jeśli NULL można ustawić właściwość visible
     */
    private Boolean _hardVisible;

    /**
     * Inicjalizuje obiekt
     *
     * @param context
     *     Kontekst
     */
    public ContextMenu(Context context)
        throws Exception
    {
        // Defaults set here (enabled, visible, buttons hidden, Dialog style, a translated default
        // title) let show() work on a menu that only had items added.
        super(context);

        _itemsList = new ArrayList<>();

        _isEnabled = true;
        _isVisible = true;
        _guid = UUID.randomUUID();
        _visibleChanged = null;
        value = null;
        _enabledChanged = null;

        _hardEnabled = null;
        _hardVisible = null;

        _hideButtons = true;
        _menuStyle = ContextMenuStyle.Dialog;

        _title = Dictionary.getInstance()
                        .translate("adcd2ad8-a8fc-4665-bf1e-fb247bc1a257", "Akcje", ContextType.UserMessage);

        // initialize stores the context and default background color, which createList and
        // createAdapter read later, so it must run before any menu is built.
        initialize(context);
    }

    /**
     * Zwraca numer porządkowy.
     *
     * @return Pozycja elementu
     **/
    public int getPosition()
    {
        // The position is assigned only by show(int), so it stays 0 until that method has been
        // called.
        return _position;
    }

    /**
     * Dodaje kontrolkę
     *
     * @param contextItem
     *     Element menu kontekstowego
     */
    private void addContextMenuItem(final ContextMenuItem contextItem)
    {
        // Null items are ignored; the same item added twice is stored twice, because the list is
        // an ArrayList.
        if (contextItem != null)
        {
            // Registering _stateChanged makes any later change on the item refresh the adapter's
            // displayed items.
            contextItem.setOnItemStateChanged(_stateChanged);
            contextItem.setParent(this);
            _itemsList.add(contextItem);
            // The adapter exists only after initializeMenu; items added earlier go only into
            // _itemsList and reach the adapter through setItems when it is created.
            if (_adapter != null)
            {
                _adapter.addItem(contextItem);
                _adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    /**
     * Dodawanie komórki
     *
     * @param cell
     *            Komórka
     * @param info
     *            Informacja o położeniu
     */
    public void addControl(final IControl cell, final ControlLayoutInfo info)
    {
        // Controls of any other type are ignored, and the layout info is not used.
        if (cell instanceof ContextMenuItem)
        {
            addContextMenuItem((ContextMenuItem) cell);
        }
    }

    /**
     * Deklaracja metody obsługującej zmianę stanu komponentu
     */
    private OnItemStateChanged _stateChanged = new OnItemStateChanged()
    {
        @Override
        public void stateChanged()
        {
            // Before the first menu is built there is nothing to refresh, so state changes are
            // dropped until an adapter exists.
            if (_adapter != null)
            {
                _adapter.updateDisplayItems();
                _adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void clear()
    {
        _itemsList.clear();
        if (_adapter != null)
        {
            _adapter.clear();
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tworzy Adapter
     */
    private void createAdapter()
    {
        // The click listener is given to the adapter so every row it creates routes clicks to
        // _itemClicked.
        _adapter = new ContextMenuAdapter(_context, _itemClicked);
        _adapter.setItems(_itemsList);
    }

    /**
     * Tworzy widok listy okna menu
     */
    private LinearLayout createDialogList()
    {
        LinearLayout container = new LinearLayout(_context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                        )
        );

        // createList must run before the adapter is attached, because setAdapter is called on the
        // _list it assigns.
        createList();
        createAdapter();
        _list.setAdapter(_adapter);
        ZallaTia.Controls.EmptyView empty = new ZallaTia.Controls.EmptyView(_context);
        // The empty view starts hidden; ListView shows it in place of the list whenever the
        // adapter reports no rows.
        empty.setVisibility(View.GONE);
        _list.setEmptyView(empty);

        container.addView(_list);
        container.addView(empty);

        return container;
    }

    /**
     * Tworzy listę
     */
    private void createList()
    {
        _list = new ListView(_context);
        _list.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                        )
        );

        // The color is read when the list is created, so setBackgroundColor takes effect on the
        // next list built; in Dialog style that is the next show().
        _list.setBackgroundColor(_backgroundColor);
        _list.setCacheColorHint(_backgroundColor);
        _list.setDivider(_dividerDrawable);
        // The divider height comes from the drawable itself, so the gap always matches the drawn
        // separator.
        _list.setDividerHeight(_dividerDrawable.getHeight());
    }

    @Override
    public Unit getControlHeight()
    {
        // This control reports no explicit width, height or minimum sizes; these getters return
        // null.
        return null;
    }

    /**
     * Zwraca listę elementów menu
     *
     * @return Lista elementów menu
     **/
    public List<ContextMenuItem> getContextMenuItems()
    {
        // The internal list itself is returned, so changes made through it do not trigger the
        // adapter notifications that addControl and removeControl send.
        return _itemsList;
    }

    @Override
    public Unit getControlWidth()
    {
        return null;
    }

    @Override
    public IControl getControlParent()
    {
        return _parent;
    }

    @Override
    public UUID getObjectId()
    {
        return _guid;
    }

    public Unit getMinHeight()
    {
        return null;
    }

    public Unit getMinWidth()
    {
        return null;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged()
    {
        return null;
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    /**
     * Inicjalizuje komponent
     *
     * @param context
     *     Kontekst
     */
    private void initialize(Context context)
        throws Exception
    {
        _context = context;
        _backgroundColor = BackgroundColor;
    }

    /**
     * Inicjalizuje menu
     */
    public void initializeMenu()
        throws Exception
    {
        // Each call builds a new list and adapter from _itemsList; in Dialog style it also
        // replaces _dialog, and in List style it appends the freshly built content to this panel.
        _menuContent = createDialogList();

        if (isDialogMode())
        {
            // Title and hide-buttons settings are read from the fields at this moment; later
            // setter calls reach the dialog only through its own methods.
            Dialog.Builder builder = new Dialog.Builder(_context);
            builder.setContentView(_menuContent);
            builder.setTitle(_title);
            builder.setHideButtons(_hideButtons);
            _dialog = builder.create();
        }
        else
        {
            this.addView(_menuContent);
        }
    }

    /**
     * Wartość kontrolki
     */
    private Object value;

    @Override
    public boolean isEnabled()
    {
        return _isEnabled;
    }

    @Override
    public boolean isVisible()
    {
        return _isVisible;
    }

    /**
     * Metoda obsługi kliknięcia
     */
    private View.OnClickListener _itemClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                // The tag is expected to be the ViewHolder set by the adapter; the dialog is
                // dismissed before the item's action runs, and any exception is passed to
                // ExceptionHandler instead of leaving the click handler.
                ContextMenuAdapter.ViewHolder holder = (ContextMenuAdapter.ViewHolder) view.getTag();
                if ((_dialog != null) && _dialog.isShowing())
                {
                    _dialog.dismiss();
                }
                holder.item.selected();
            }
            catch (Exception exc)
            {
                ExceptionHandler.handleException(exc);
            }
        }
    };

    @Override
    /**
     * Usuwanie komórki
     *
     * @param cell
     *            Komórka
     */
    public void removeControl(final IControl cell)
    {
        // Non-item controls are ignored; only the first equal entry is removed from the list.
        if (cell instanceof ContextMenuItem)
        {
            ContextMenuItem item = (ContextMenuItem) cell;
            _itemsList.remove(item);
            if (_adapter != null)
            {
                _adapter.removeItem(item);
                _adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setBackgroundColor(final int value)
    {
        // Only the stored color changes; the existing list keeps its color until a new one is
        // created.
        _backgroundColor = value;
    }

    /**
     * Intentionally empty; this control has no can-be-enabled setting.
     */
    @Override
    public void setCanBeEnabled(boolean value)
    {

    }

    /**
     * Ustawienie rodzica komponentu
     *
     * @param parent
     *     Rodzic
     */
    public void setControlParent(IControl parent)
    {
        _parent = parent;
    }

    @Override
    public void setEnabled(boolean value)
    {
        // While a hard value is set, calls are ignored; otherwise the flag is updated before the
        // listener runs, so it stays changed even if the listener throws.
        if (_hardEnabled == null)
        {
            try
            {
                _isEnabled = value;
                if (_enabledChanged != null)
                {
                    _enabledChanged.enabledChanged(value);
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }

        }
    }

    @Override
    public void setHardEnabled(Boolean value)
    {
        // The previous hard value is cleared before setEnabled runs, so every call applies the
        // value before it is stored. The value must not be null, because it is unboxed for
        // setEnabled.
        _hardEnabled = null;
        setEnabled(value);
        _hardEnabled = value;
    }

    @Override
    public void setHardVisible(Boolean value)
    {
        // Same pattern as setHardEnabled: pinning false makes show() return without displaying,
        // and later setVisible calls cannot undo it.
        _hardVisible = null;
        setVisible(value);
        _hardVisible = value;
    }

    public void setHideButtons(boolean value)
    {
        _hideButtons = value;
        // Dialogs built later read _hideButtons, so the setting survives the dialog being rebuilt
        // on each show().
        if (_dialog != null)
        {
            _dialog.hideButtons(value);
        }
    }

    @Override
    public void setMargin(OffsetValue margin)
    {

    }

    @Override
    public void setMinHeight(Unit value)
    {
    }

    @Override
    public void setMinWidth(Unit value)
    {

    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged enabledChanged)
    {
        _enabledChanged = enabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged visibleChanged)
    {
        _visibleChanged = visibleChanged;
    }

    public void setTitle(String value)
        throws Exception
    {
        // A null title is ignored and the previous title is kept.
        if (value != null)
        {
            _title = value;
            if (_dialog != null)
            {
                _dialog.setWindowTitle(value);
            }
        }
    }

    @Override
    public void setValue(final Object value)
    {
        this.value = value;
    }

    @Override
    public void setVisible(boolean value)
    {
        if (_hardVisible == null)
        {
            try
            {
                _isVisible = value;
                if (_visibleChanged != null)
                {
                    _visibleChanged.visibleChanged(value);
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Pokazuje menu kontekstowe
     */
    public void show()
        throws Exception
    {
        // Nothing happens unless the menu is in Dialog style, enabled, visible and has at least
        // one item; for example an empty menu or a List-style menu makes this a no-op, and List
        // style is shown through initializeMenu instead.
        if (isDialogMode() && _isEnabled && _isVisible && (_itemsList.size() > 0))
        {
            initializeMenu();
            _dialog.show();
        }
    }

    /**
     * Pokazuje menu kontekstowe dla danego elementu listy
     *
     * @param position
     *     Pozycja w liście
     */
    public void show(int position)
        throws Exception
    {
        // The position is stored after show() returns, so it is updated even when the menu was not
        // displayed, but not when show() throws.
        show();
        _position = position;
    }

    /**
     * Sprawdza, czy menu jest w trybie dialog.
     *
     * @return Wynik oceny
     **/
    public boolean isDialogMode()
    {
        // A null style counts as not Dialog mode, so show() then displays nothing.
        return (_menuStyle != null) && _menuStyle.equals(ContextMenuStyle.Dialog);
    }

    /**
     * Ustawia styl menu
     *
     * @param value
     *     Styl menu
     **/
    public void setMenuStyle(final ContextMenuStyle value)
    {
        this._menuStyle = value;
    }

    /**
     * Zwraca styl menu
     *
     * @return Styl menu
     **/
    public ContextMenuStyle getMenuStyle()
    {
        return _menuStyle;
    }

    /**
     * Zwraca tytuł menu
     *
     * @return Tytuł menu
     **/
    public String getTitle()
    {
        return _title;
    }

    /**
     * Zwraca, czy przyciski okna są ukryte
     *
     * @return Czy przyciski są ukryte
     **/
    public boolean isHideButtons()
    {
        return _hideButtons;
    }
}
