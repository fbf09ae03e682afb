/*
 * Hosts an attribute list inside a list view with its own header, configured through setters and
 * fed by an IDataSource. setDataSource builds an AttributeListAdapter from the presentation,
 * grouping, name width, mappings and columns held at that moment, so those setters and
 * addColumnCollection must be called first. Both refresh methods load the data source, run the
 * after-load callback, show or hide the control depending on whether there is anything to show,
 * and then call the OnRefresh callback.
 */
package ZallaTia.Controls.AttributeList;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.List.SimpleListView;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AttributeListView extends SimpleListView implements IControlContainer {

    private PresentationType _presentation = PresentationType.Row;
    private String _groupBy;
    private IDataSource _dataSource;
    private Header _header;
    private OnRefresh _refresh = null;
    /**
     * In the switch below this name refers to the int constant, while in type positions such as
     * the _header field it still names the Header control class.
     */
    private static final int Header = 1;
    private static final int Footer = 2;
    private List<String> _excludedMappings = new ArrayList<>();
    private final List<IColumnInfo> _columns = new ArrayList<>(); 
    /**
     * Handed to the adapter as the name and value mappings unless replaced by setNameMapping and
     * setValueMapping before setDataSource.
     */
    private String _nameMapping = "Name";
    private String _valueMapping = "DisplayValue";
    private boolean _autoHide = false;
    private IControl.OnWindowVisibilityChanged _windowVisibilityChanged;
    private Integer _nameColumnWidthInColumnPresentation;
    private OnAfterDataSourceLoaded _afterDataSourceLoaded;

    public AttributeListView(Context context) {
        this(context, null);
    }

    public AttributeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // The list's own divider is removed; name/value rows turn on RowPanel's divider instead.
        setDivider(null);
        _header = new Header(context);
        _header.setStyle(BackgroundStyle.HeaderBright);
        addHeaderView(_header);
    }

    public void setPresentation(PresentationType presentation) {
        _presentation = presentation;
    }

    public void setGroupBy(String value) {
        _groupBy = value;
        // The default header is visible only when no grouping is set; showHeader can change this
        // later.
        int visibility = (_groupBy == null ? View.VISIBLE : View.GONE);
        _header.setVisibility(visibility);
    }

    public IDataSource getDataSource() {
        return _dataSource;
    }

    /**
     * Keeps the context data already on the data source; the OnRefresh callback runs even when no
     * data source is set.
     */
    public void refreshWithOldContextData() throws LibraryException, Exception {
        if (_dataSource != null)
            refreshDataSource();
        if (_refresh != null)
            _refresh.refresh();
    }

    public void refresh(EntityData contextData) throws LibraryException, Exception {
        if (_dataSource != null) {
            // The new context data is set before loading so the load uses it.
            _dataSource.setContextData(contextData);
            refreshDataSource();
        }
        if (_refresh != null)
            _refresh.refresh();
    }

    public void setOnWindowVisibilityChanged(IControl.OnWindowVisibilityChanged value) {
        _windowVisibilityChanged = value;
    }

    public void setOnRefresh(OnRefresh value) {
        _refresh = value;
    }

    public void setOnAfterDataSourceLoaded(OnAfterDataSourceLoaded value) {
        _afterDataSourceLoaded = value;
    }

    @Override
    protected void addInnerControl(int index, IControl innerControl) throws LibraryException {
        // Index 1 adds a list header and 2 a footer; any other index throws a LibraryException
        // with a translated message.
        switch (index) {
            case Header:
                View header = (View) innerControl;
                addHeaderView(header);
                break;
            case Footer: {
                View footer = (View) innerControl;
                addFooterView(footer);
                break;
            }
            default:
                throw new LibraryException(Dictionary.getInstance().translate("be33ee1b-29d6-4b93-a6a2-5af2716e083b", "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
        }
    }

    public void addColumnCollection(ColumnsData columns) throws LibraryException {
        // For a non-Row presentation a null collection is ignored. Columns are appended, not
        // replaced, so repeated calls accumulate them, and mappings listed in _excludedMappings
        // are skipped.
        if (!_presentation.equals(PresentationType.Row) && columns == null) {
            return;
        }
        List<IColumnInfo> columnList = columns.getColumnColumnInfoList();
        for (IColumnInfo column : columnList) {
            String mapping = column.getFieldMapping();
            if (!_excludedMappings.contains(mapping))
                _columns.add(column);
        }
    }

    public void setDataSource(IDataSource dataSource) throws Exception {
        _dataSource = dataSource;
        // Each call creates a new adapter; the strings and presentation are taken as they are now,
        // while _columns is passed as the same list object.
        ListAdapter adapter = new AttributeListAdapter(getContext(), _dataSource, _groupBy, _presentation, _nameColumnWidthInColumnPresentation, _columns, _nameMapping, _valueMapping);
        setAdapter(adapter);
    }

    /**
     * The after-load callback runs after load() returns. Visibility is set from whether there is
     * anything to show: Row presentation checks the data source for elements, and other
     * presentations check for any columns.
     */
    private void refreshDataSource() throws LibraryException, Exception {
        _dataSource.load();
        if (_afterDataSourceLoaded != null)
            _afterDataSourceLoaded.afterDataSourceLoaded();
        boolean showComponent=false;
        if(_presentation.equals(PresentationType.Row))
            showComponent= _dataSource.hasElements();
        else{
            if(_columns.size()>0)
                showComponent=true;
            else
                showComponent=false;
        }

        // With nothing to show the control is hidden only when auto-hide is on; every other case
        // sets it visible, which also undoes an earlier GONE.
        if (showComponent == false) {
            if (_autoHide)
                setVisibility(View.GONE);
            else
                setVisibility(View.VISIBLE);
        } else
            setVisibility(View.VISIBLE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The base class runs first; only VISIBLE maps to true, so INVISIBLE and GONE both report
        // false, and callback errors are reported here instead of reaching the view system.
        super.onWindowVisibilityChanged(visibility);
        try {
            if (_windowVisibilityChanged != null) {
                boolean isVisible = (visibility == View.VISIBLE);
                _windowVisibilityChanged.windowVisibilityChanged(isVisible);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    public void setNameColumnWidthInColumnPresentation(Integer nameColumnWidthInColumnPresentation) {
        _nameColumnWidthInColumnPresentation = nameColumnWidthInColumnPresentation;
    }

    public void setNameMapping(String value) {
        _nameMapping = value;
    }
    
    public void setValueMapping(String value) {
        _valueMapping = value;
    }

    public void setHeaderText(String value) {
        _header.setTextValue(value);
    }

    public void setAutoHidden(boolean value) {
        _autoHide = value;
    }

    public List<IColumnInfo> getColumns() {
        // Not a copy: this is the same list passed to each adapter built by setDataSource.
        return _columns;
    }

	/**
	 * Overrides the visibility chosen by setGroupBy.
	 */
	public void showHeader(boolean value) {
		if (value)
			_header.setVisibility(View.VISIBLE);
		else
			_header.setVisibility(View.GONE);
	}
}
