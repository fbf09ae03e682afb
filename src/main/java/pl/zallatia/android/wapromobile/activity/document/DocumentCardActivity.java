/*
 * Shows one document, either a Document or a FinancialDocument, as a two-page tab: a header page
 * listing its attributes and a detail page listing its positions. onCreate reads the document and
 * display settings from the application container stored for the DocumentCard window. It picks the
 * entity and repository types from the document type, then builds the tab. Pages are filled by
 * fillPage whenever the tab selection changes; the first fill of a page configures its list and
 * later fills only refresh it. While the window is resumed the application's replication-blocked
 * flag is set to true, and it is cleared on pause and on destroy.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.DataSource.DataSource;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksParamRepository;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class DocumentCardActivity extends FakeStepActivity {

    /**
     * Names under which the two pages are registered in the tab; the selection listener compares
     * against the same names to tell which page is showing.
     */
    private static final String PageDocumentHeaderName = "HEADER";
    private static final String PageDocumentDetailName = "DETAIL";
    /**
     * Shared entity keys used to look up values in the container data; _documentEntity is set to
     * one of these two.
     */
    private static final Entity DocumentEntity = new Entity(EntityType.Document.getValue());
    private static final Entity FinancialDocumentEntity = new Entity(EntityType.FinancialDocument.getValue());
    protected Tab _tab = null;
    /**
     * Pages whose list has already been configured; fillPage checks it so the one-time setup runs
     * only on the first fill of each page.
     */
    protected ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    /**
     * Numeric type read from the container and turned into a DocumentType to choose the branch in
     * onCreate.
     */
    Integer _documentType = null;
    Entity _documentEntity = null;
    Entity _documentDetailEntity = null;
    /**
     * At most one of _document and _financialDocument is set by onCreate, depending on the type
     * branch; fillPage checks them in that order.
     */
    Document _document = null;
    FinancialDocument _financialDocument = null;
    protected AttributeList _attrListHeader = null;
    protected MultiRowList _attrListDetail = null;
    /**
     * Chosen in onCreate from the document type; fillPage uses the header type for fillList and
     * the detail type for columns and the data source.
     */
    private RepositoryType _headerRepositoryType;
    private RepositoryType _detailsRepositoryType;
    /**
     * Defaults to true and is overwritten only when the container carries a ShowDelete value;
     * fillPage passes it to the detail list as a value of the detail entity.
     */
    private Boolean _showDelete = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        // Null when nothing was stored for this window, in which case all setup below is skipped
        // and no tab is added.
        EntityData paramData = (EntityData) application.getContainerData(WindowType.DocumentCard.getValue());

        if (paramData != null) {
            try {
                // The type may sit under either entity: Document is tried first, then
                // FinancialDocument; with neither present the error is reported and the window
                // closes.
                _documentType = (Integer) paramData.getValue(DocumentEntity,
                        "Type");
                if (_documentType == null) {
                    _documentType = (Integer) paramData.getValue(FinancialDocumentEntity,
                            "Type");
                }
                if (_documentType == null) {
                    String messageText = this.getResources().getString(
                            R.string.MsgDocNotDefined);
                    throw new LibraryException(messageText);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
                finish();
                // The return keeps the rest of onCreate from running, because finish() only asks
                // for the close and does not stop this method.
                return;
            }
            // Only a stored parameter value of 4 turns this on; a missing parameter or a read
            // failure leaves it false and just prints the stack trace.
            boolean showPriceView = false;
            try {
                Integer showPriceViewOnDetail = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);

                if (showPriceViewOnDetail != null && showPriceViewOnDetail.equals(4)) {
                    showPriceView = true;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                // Types in the first group use the Document and DocumentDetail entities, Kp and Kw
                // use the financial ones, and any other type throws the not-defined message, which
                // the outer catch reports before closing the window.
                switch (DocumentType.getType(_documentType)) {
                    case Faktura:
                    case Paragon:
                    case Su:
                    case Wz:
                    case RW:
                    case PW:
                    case PZ:
                    case Mw:
                    case ZamowienieOdb:
                    case ZamowienieDost:
                    case Offer:
                    case RO:
                    case REM:
                        _documentEntity = DocumentEntity;
                        _documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
                        _document = (Document) paramData.getFirstElement(_documentEntity);
                        _headerRepositoryType = RepositoryType.DataDocumentHeader;
                        // REM gets its own detail list; the two order types use the no-prices list
                        // when showPriceView is set and the normal list otherwise; every other
                        // type here uses the normal list. For example, ZamowienieOdb with the
                        // parameter at 4 resolves to DataDocumentDetailListWithNoPrices.
                        if(DocumentType.getType(_documentType) == DocumentType.REM)
                            _detailsRepositoryType = RepositoryType.DataDocumentDetailListREM;
                        else if (DocumentType.getType(_documentType) == DocumentType.ZamowienieOdb || DocumentType
                                .getType(_documentType) == DocumentType.ZamowienieDost)
                            if (showPriceView) {
                                _detailsRepositoryType = RepositoryType.DataDocumentDetailListWithNoPrices;
                            } else {
                                _detailsRepositoryType = RepositoryType.DataDocumentDetailList;
                            }
                        else {
                            _detailsRepositoryType = RepositoryType.DataDocumentDetailList;
                        }
                        break;
                    case Kp:
                    case Kw:
                        _documentEntity = FinancialDocumentEntity;
                        _documentDetailEntity = new Entity(EntityType.FinancialDocDetail.getValue());
                        _financialDocument = (FinancialDocument) paramData.getFirstElement(
                                _documentEntity);
                        _headerRepositoryType = RepositoryType.DataFinancialDocumentHeader;
                        _detailsRepositoryType = RepositoryType.DataFinancialDocDetailList;
                        break;
                    default:
                        String messageText = this.getResources().getString(
                                R.string.MsgDocNotDefined);
                        throw new LibraryException(messageText);
                }

                // A Title value in the container overrides the default review title.
                if (paramData.isEntityValueFromDataCollection(
                        "Title", _documentEntity)) {
                    _title = (String) paramData.getValue(_documentEntity, "Title");
                } else {
                    _title = getResources().getString(R.string.DocumentReviewTitle);
                }

                setWindowTitle(_title);
                // The step count and index are read in every case but handed to the step display
                // only when the card is not in review mode.
                _isReview = (Boolean) paramData.getValue(_documentEntity,
                        "IsReview");
                setIsReview(_isReview);
                // Boolean.TRUE.equals treats a missing or null TurnPaymentOn as false.
                _turnOnPayment = Boolean.TRUE.equals(paramData.getEntityValueFromDataCollection("TurnPaymentOn", _documentEntity));
                _stepsCount = (Integer) paramData.getValue(_documentEntity,
                        "StepsCount");
                _currentStepIndex = (Integer) paramData.getValue(_documentEntity,
                        "CurrentStepIndex");
                if(paramData.isEntityValueFromDataCollection("ShowDelete", _documentEntity)){
                    _showDelete = (Boolean) paramData.getValue(_documentEntity,
                            "ShowDelete");
                }

                // The tab must exist before addContent; afterInitialization runs last, once the
                // tab and all fields are in place.
                _tab = createTab();

                addContent(_tab);
                if (!_isReview) {
                    setStepsCount(_stepsCount);
                    setCurrentStepIndex(_currentStepIndex);
                }
                afterInitialization();
            } catch (Exception e) {
                // A failure while reading the values or building the tab is reported and the
                // window closes.
                ExceptionHandler.handleException(e);
                finish();
            }
        }
    }

    /**
     * Asks the AI-remarks parameter repository for the settings tied to the given document type;
     * any exception passes to the caller.
     */
    protected AIRemarksParam checkAIRemarksFuncIsNeeded(int docType) throws Exception
    {
        return new AIRemarksParamRepository(null).getAIRemarksParamByDocumentType(docType);
    }

    /**
     * Builds a header page and a detail page and ties page filling to tab selection. If building a
     * page throws, the error is reported and the tab is returned with the pages added up to that
     * point.
     */
    private Tab createTab() {
        Tab tab = new Tab(this);
        tab.setTabsStyle(TabsStyle.Normal);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tab.setLayoutParams(fParams);
        tab.addOnSelectedChanged(new OnSelectedChanged() {

            @Override
            public void selectedChanged() throws Exception {
                // Maps the selected page name back to a PageType; a selection matching neither
                // name fills nothing.
                PageType pageType = null;
                if (tab.isTabSelected(PageDocumentHeaderName))
                    pageType = PageType.DOCUMENT_HEADER_PAGE;
                else if (tab.isTabSelected(PageDocumentDetailName))
                    pageType = PageType.DOCUMENT_DETAIL_PAGE;
                if (pageType != null)
                    fillPage(pageType);
            }
        });
        try {
            ScrollView docMainScroll;
            TabPage page;
            page = new TabPage(this);
            page.setIndicator(getResources().getString(
                    R.string.PageDocumentHeaderTitle));
            // The header list sits in a ScrollView through a full-width LinearLayout so a long
            // attribute list can scroll, while the detail list is added to its page directly.
            docMainScroll = new ScrollView(this);
            FrameLayout.LayoutParams sParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            docMainScroll.setLayoutParams(sParam);
            LinearLayout attrParams = new LinearLayout(this);
            FrameLayout.LayoutParams attrpParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            attrParams.setLayoutParams(attrpParams);
            _attrListHeader = new AttributeList(this, BinaryService.getInstance());
            attrParams.addView(_attrListHeader);
            docMainScroll.addView(attrParams);
            page.addView(docMainScroll);
            tab.addPage(PageDocumentHeaderName, page);

            page = new TabPage(this);
            page.setIndicator(getResources().getString(
                    R.string.PageDocumentDetailTitle));
            _attrListDetail = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal, false);
            _attrListDetail.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.addView(_attrListDetail);
            tab.addPage(PageDocumentDetailName, page);

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return tab;
    }

    /**
     * Fills one page from the in-memory document. A new EntityData is built on each call, so the
     * page reflects the document's current state; list setup runs only when the page is not yet in
     * _pagesFilled, and refresh runs every time. The page is recorded only at the end, so an
     * exception during setup leaves it unrecorded and the setup is tried again on the next fill.
     */
    protected void fillPage(PageType p) throws Exception {
        List EntityList;
        EntityData data = new EntityData();
        switch (p) {

            case DOCUMENT_HEADER_PAGE:
                // With neither document set the header data stays empty.
                if (_document != null)
                    data.addEntityElement(_documentEntity, _document);
                else if (_financialDocument != null)
                    data.addEntityElement(_documentEntity, _financialDocument);
                if (!_pagesFilled.contains(p)) {
                    _attrListHeader.showHeader(false);
                    _attrListHeader.fillList(new RepositoryIdentity(_headerRepositoryType.getValue()), 1, data, true);
                }
                _attrListHeader.refresh(data);
                break;

            case DOCUMENT_DETAIL_PAGE:
                // When no document is set, a null detail list is passed on.
                if (_document != null) {
                    EntityList = _document.getDocumentDetailsEntityList();
                }
                else if (_financialDocument != null) {
                    EntityList = _financialDocument.getDocumentDetailsEntityList();
                }
                else EntityList = null;

                data.addEntityElementList(_documentDetailEntity, EntityList);
                data.setValue(_documentDetailEntity, "ShowDelete", _showDelete);
                // WithoutDetails and IsOrderDocument are added only for a Document; the order flag
                // is true for ZamowienieDost, ZamowienieOdb and Offer.
                if(_document != null) {
                    data.setValue(_documentDetailEntity, "WithoutDetails", _document.WithoutDetails());
                    DocumentType type = DocumentType.getType(_document.getType());
                    data.setValue(_documentDetailEntity, "IsOrderDocument", type == DocumentType.ZamowienieDost ||
                            type == DocumentType.ZamowienieOdb|| type == DocumentType.Offer);
                }
                if (!_pagesFilled.contains(p)) {
                    _attrListDetail.setHeaderStyle(BackgroundStyle.WaproGray);
                    _attrListDetail.hideSortFilterMenu(true);
                    _attrListDetail.showHeader(true);
                    _attrListDetail.setTitle(getResources().getString(
                            R.string.PageDocumentDetailTitle));
                    _attrListDetail.disableSelector(true);
                    // Columns and data source both come from _detailsRepositoryType, so the detail
                    // list matches the type picked in onCreate.
                    ColumnsData columnsData;
                    ColumnsDataFactory f = new ColumnsDataFactory();
                    f.createColumnsData(_detailsRepositoryType);
                    columnsData = f.getColumnsData();
                    RepositoryIdentity repositoryIdentity = new RepositoryIdentity(_detailsRepositoryType.getValue());
                    DataSourceProvider dataSourceProvider = new DataSourceProvider();
                    DataSource dataSource = new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null);
                    _attrListDetail.showHeader(true);
                    _attrListDetail.addColumnCollection(columnsData);
                    _attrListDetail.setDataSource(dataSource);
                }
                _attrListDetail.refresh(data);
                // The title is rebuilt after each refresh with the row count; three positions give
                // the page title, two spaces and "(3)".
                String titleDet = getResources().getString(R.string.PageDocumentDetailTitle) + "  (" + _attrListDetail.getItemCount() + ")";
                _attrListDetail.setTitle(titleDet);
                break;
        }

        if (!_pagesFilled.contains(p))
            _pagesFilled.add(p);
    }

    /**
     * Clears the replication block, then for a Document copies a non-empty getOrRemarks value back
     * into the remarks and asks the AI-remarks repository to delete its rubbish entity. Failures
     * there are swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        WaproMobileApplication.isReplicationBlocked().postValue(false);
        if (_document != null) {
            try {
                if(_document.getOrRemarks() != null && !Objects.equals(_document.getOrRemarks(), "")) {
                    _document.setRemarks(_document.getOrRemarks());
                }
                AIRemarksRepository aiRemarksRepository = new AIRemarksRepository(null);
                aiRemarksRepository.deleteRubbishEntity();
            } catch (Exception e) {
                // cleanup failures are ignored
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clears the block only when it is currently true; a null value is left as is.
        if(WaproMobileApplication.isReplicationBlocked().getValue() != null)
            if(WaproMobileApplication.isReplicationBlocked().getValue()) {
                WaproMobileApplication.isReplicationBlocked().postValue(false);
            }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Replication stays blocked while this card is in the foreground.
        WaproMobileApplication.isReplicationBlocked().postValue(true);
        super.onResume();
    }

    /**
     * Identifies the two pages both for fillPage and for the _pagesFilled record.
     */
    enum PageType {
        DOCUMENT_HEADER_PAGE, DOCUMENT_DETAIL_PAGE;

    }

}
