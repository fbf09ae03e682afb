/*
 * Builds the column layout (a ColumnsData) for each kind of list screen, chosen by a
 * RepositoryType. createColumnsData switches on the type and calls one private builder. The
 * builder adds text, image, check or progress columns to the single ColumnsDataCreator made in the
 * constructor, attaches extra ColumnAttribute entries to some of them, and returns the creator's
 * ColumnsData. That result is stored and read back through getColumnsData, and setSort can then
 * add a sort to it. Header texts come from the application's Resources, except a few literal ones.
 * Several builders read application parameters through ParameterManager while they run, so
 * parameter values are read when a layout is built.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.utils.manager.LanguageManager;

public class ColumnsDataFactory {
	/**
	 * Holds the layout from the last createColumnsData call that matched a case. It is null on a
	 * new factory. The default branch leaves it unchanged, so getColumnsData and setSort must both
	 * cope with null.
	 */
	private ColumnsData _columnsData = null;
	/**
	 * Every builder uses this one creator. Each builder adds its columns to this instance and then
	 * returns its getColumnsData(). Nothing in this class replaces or clears the instance between
	 * builds.
	 */
	final ColumnsDataCreator _columnsCreator;

	/**
	 * Captured once in the constructor, after the language update. Every res.getString header
	 * lookup in the builders goes through this object.
	 */
	private Resources res;

	/**
	 * Literal header texts are used as they stand and are not looked up through res, so they do
	 * not change with the application language. PESEL is static, while the NIP and e-mail headers
	 * are instance finals; the values themselves are fixed either way.
	 */
	private static final String ColumnPESELName = "PESEL";
	private final String ColumnNipName = "NIP";
	private final String ColumnContactEmailName = "E-mail:";
	/**
	 * Computed once, when the class loads, by scaling 10 through the DisplayMeasure singleton. The
	 * document detail list applies it twice to the quantity column: once through setRightPadding,
	 * and once as the string form of the same number in a RightColumnPadding attribute.
	 */
	private static final int RightPadding = DisplayMeasure.getInstance()
			.scalePixelLength(10);

	/**
	 * The language update runs before Resources are fetched, so every header looked up later comes
	 * from Resources obtained after that update. The creator is made first and kept for every
	 * later build on this factory.
	 */
	public ColumnsDataFactory() {
		this._columnsCreator = new ColumnsDataCreator();
		new LanguageManager().updateLang();
		res = Application.getInstance().getApplication()
				.getResources();
	}

	/**
	 * Returns null until createColumnsData has handled a type that has a case. Callers must build
	 * a layout before reading it.
	 */
	public ColumnsData getColumnsData() {
		return this._columnsData;
	}

	/**
	 * Adds one sort specification on the element id that is given. It does nothing when no layout
	 * has been built yet, so it has to follow createColumnsData. A LibraryException raised while
	 * building the description or adding the specification goes to ExceptionHandler and is not
	 * thrown to the caller.
	 */
	public void setSort(String elementId, SortDirection sortDirection) {
		try {
			if (_columnsData != null) {
				ElementDescription sortColumn = new ElementDescription(
						elementId);
				SortSpecification sortSpecification = new SortSpecification(
						sortColumn, sortDirection);
				_columnsData.addSortSpecification(sortSpecification);
			}
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Picks the builder for the repository type and stores its result in _columnsData. Some types
	 * share a builder. Two builders take a flag that the case sets: for example,
	 * DocumentDetailList passes true and DocumentDetailListWerify passes false. Types without a
	 * case reach default and leave the stored layout as it was.
	 */
	public void createColumnsData(RepositoryType repositoryType) {
		switch (repositoryType) {
		case CustomerList:
			_columnsData = getCustomerListColumnsData();
			break;
		case BarcodeList:
			_columnsData = getBarcodeListColumnsData();
			break;
		case Product:
			_columnsData = getProductListColumnsData();
			break;
		case DocumentDetailsProductList:
			_columnsData = getDocumentDetailsProductListColumnsData();
			break;
		case ProductWarehouseList:
			_columnsData = getProductWarehouseListColumnsData();
			break;
		case CustomerContactList:
			_columnsData = getCustomerContactListColumnsData();
			break;
		// Both delivery address types fall through to the same builder, so they get identical
		// layouts.
		case DeliveryAddressList:
		case DataCustomerCardDeliveryAddress:
			_columnsData = getDeliveryAddressListColumnsData();
			break;
		case CustomerBankAccountList:
			_columnsData = getCustomerBankAccountListColumnsData();
			break;
		case DataCustomerCardVatGroup:
			_columnsData = getCustomerVatGroupCardListColumnsData();
			break;
		case ProductStockList:
			_columnsData = getProductStockListColumnsData();
			break;
		// The product card price view and the price list share one layout. Its net and gross
		// columns depend on the ShowPriceViewOnDocumentDetail parameter.
		case DataProductCardPrice:
		case ProductPriceList:
			_columnsData = getProductPriceListColumnsData();
			break;
		// All four unit types share the product unit layout.
		case ProductUnitList:
		case ProductUnitSale:
		case ProductUnitPurchase:
		case ProductUnitForWerify:
			_columnsData = getProductUnitListColumnsData();
			break;
		case UserMessageList:
			_columnsData = getUserMessageListColumnsData();
			break;
		// true here makes the SelectedPosition column visible whatever the FilterSelectedOff
		// parameter holds. The Werify case below passes false, which leaves visibility to that
		// parameter alone.
		case DocumentDetailList:
			_columnsData = getDocumentDetailListColumnsData(true);
			break;
		case DocumentDetailListWerify:
			_columnsData = getDocumentDetailListColumnsData(false);
			break;

		// isPriceHidden false keeps the worth and discount columns. The WithNoPrices case below
		// passes true, which drops them.
		case DataDocumentDetailList:
			_columnsData = getDocumentSummaryDetailListColumnsData(false);
			break;
		case DataDocumentDetailListWithNoPrices:
			_columnsData = getDocumentSummaryDetailListColumnsData(true);
			break;

		case DataDocumentDetailListREM:
			_columnsData = getDocumentSummaryDetailListREMColumnsData();
			break;
		case DataFinancialDocDetailList:
			_columnsData = getFinancialDocSummaryDetailListColumnsData();
			break;
		case BillsList:
			_columnsData = getBillsListColumnsData();
			break;
		case DocumentErrorList:
			_columnsData = getDocumentErrorListColumnsData();
			break;
		case OrderProducerList:
			_columnsData = getOrderProducerListColumnsData();
			break;
		case ReportList:
			_columnsData = getReportListColumnsData();
			break;
		// Archived and active target lists are built by the same method, so they get identical
		// column sets.
		case ArchivedTargetList:
		case TargetList:
			_columnsData = getTargetListColumnsData();
			break;
		case SurveyList:
			_columnsData = getSurveyListColumnsData();
			break;
		case ProductCategoryList:
			_columnsData = getProductCategoryListColumnsData();
			break;
		case UnitList:
			_columnsData = getUnitListColumnsData();
			break;
		case PriceList:
			_columnsData = getPriceListColumnsData();
			break;
		case SignatureAssignmentList:
			_columnsData = getSignatureAssignmentListColumnsData();
			break;
		case SignedLocationList:
			_columnsData = getSignedLocations();
			break;
		case FreeLocationList:
			_columnsData = getFreeLocations();
			break;
		case BarcodesList:
			_columnsData = getBarcodes();
			break;
		case ProductAssignmentList:
			_columnsData = getProductAssignments();
			break;
		case PaymentList:
			_columnsData = getPaymentListColumnsData();
			break;
		case DeliveryFormList:
			_columnsData = getDeliveryFormColumnsData();
			break;
		// Unknown types leave the previous layout in place. On a fresh factory, getColumnsData
		// therefore still returns null after this call.
		default:
			break;
		}
	}

	/**
	 * Payment rows. The document number gets weight 1.0, and both its header text colour and its
	 * value text colour map to the value named Color. The amount is end-aligned. The currency
	 * symbol and the payment date both refer to Amount. Every header here is a single space rather
	 * than a resource text.
	 */
	private ColumnsData getPaymentListColumnsData() {
		ColumnAttributes documentNumberAttributes = _columnsCreator
				.addTextColumn("DocumentNumber", " ", 1, FieldType.String, -1,
						null, false, false, null, (float) 8.8, 1, false)
				.getColumnAttributes();
		// The weight is passed as the string "1.0" because ColumnAttribute carries string values.
		// The two mapping attributes both name "Color": one applies to the header text and one to
		// the value text.
		documentNumberAttributes.add(new ColumnAttribute(
				ColumnAttributeType.Weight.getValue(), "1.0"));
		documentNumberAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));
		documentNumberAttributes.add(new ColumnAttribute(
				ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

		ColumnAttributes amountAttributes = _columnsCreator
				.addTextColumn("Amount", " ", 1, FieldType.String, -1, null,
						false, false, null, (float) 8.6, 1, false)
				.getColumnAttributes();
		// Gravity.END is converted to its integer text. Every gravity and typeface attribute in
		// this class is passed in that form.
		amountAttributes.add(new ColumnAttribute(
				ColumnAttributeType.HorizontalGravity.getValue(),
				Integer.toString(Gravity.END)));
		amountAttributes.add(new ColumnAttribute(
				ColumnAttributeType.Weight.getValue(), "1.0"));

		// The currency symbol passes "Amount" in the sixth argument, where the first column of
		// each layout passes null and most others pass "Name".
		_columnsCreator.addTextColumn("CurrencySymbol", " ", 1,
				FieldType.String, -1, "Amount", true, false, null,
				(float) 8.6, 1, false);

		// This uses the longer overload, which adds three arguments: true, the format "DT" and
		// ColumnType.Date. The payment timestamp therefore gets a Date column type, while the
		// other payment columns keep the shorter call.
		_columnsCreator.addTextColumn("PaymentDate", " ", 1,
				FieldType.Datetime, -1, "Amount", true, false, null,
				(float) 9.8, 1, false, true, "DT", ColumnType.Date);
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Product assignment rows. The name's value text colour maps to HighlightColor, which is
	 * exactly the id of the last column added in this method. Amount, MinAmount, Unit and
	 * AmountAssignment all refer to Name and share the same remaining arguments.
	 */
	private ColumnsData getProductAssignments() {
		_columnsCreator
				.addTextColumn("Name", res.getString(R.string.ColumnPriceListName), 1,
						FieldType.String, -1, null, false, false, null, (float) 9.8,
						1, false, true, null, ColumnType.Text)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.TextColorValueMapping.getValue(), "HighlightColor"));

		_columnsCreator
				.addTextColumn("Amount",
						res.getString(R.string.quantityBar), 2, FieldType.String, -2, "Name",
						true, true, null, (float) 9.8, 0, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("MinAmount",
						res.getString(R.string.ColumnMinAmount), 2, FieldType.String, -2, "Name",
						true, true, null, (float) 9.8, 0, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("Unit",
						res.getString(R.string.UnitTxt), 2, FieldType.String, -2, "Name",
						true, true, null, (float) 9.8, 0, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("AmountAssignment",
						res.getString(R.string.ColumnMnoznik), 2, FieldType.String, -2, "Name",
						true, true, null, (float) 9.8, 0, false, true, null, ColumnType.Text);

		// Supplies the value that the Name colour mapping points to. Its header is just its id. It
		// passes 0 as the size and true, then false, in the twelfth and thirteenth arguments, the
		// reverse of the visible Name column above.
		_columnsCreator
				.addTextColumn("HighlightColor",
						"HighlightColor", 1, FieldType.String, -1, "Name",
						false, false, null, (float) 0, 1, true, false, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Barcode rows. Name comes first. Unit, default quantity, warehouse name and description
	 * follow, all referring to Name. A BarcodeId column closes the layout.
	 */
	private ColumnsData getBarcodes() {
		_columnsCreator
				.addTextColumn("Name", res.getString(R.string.ColumnPriceListName), 1,
						FieldType.String, -1, null, false, false, null, (float) 9.8,
						1, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("Unit",
						res.getString(R.string.UnitTxt), 2,
						FieldType.String, -2, "Name", true, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("DefQuantity",
						res.getString(R.string.quantityBar), 2,
						FieldType.String, -2, "Name", true, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("WarName",
						res.getString(R.string.WDWarehouseName), 3,
						FieldType.String, -2, "Name", true, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("Description",
						res.getString(R.string.DARemarksLabel), 4,
						FieldType.String, -2, "Name", true, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		// BarcodeId uses the same argument pattern as HighlightColor in getProductAssignments:
		// header equal to its id, size 0, and true then false in the twelfth and thirteenth
		// arguments.
		_columnsCreator
				.addTextColumn("BarcodeId",
						"BarcodeId", 2, FieldType.String, -1, "Name",
						false, false, null, (float) 0, 1, true, false, null, ColumnType.Text);
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Free locations show only the name. Signed locations below add Unit and the LocationUnitId
	 * column.
	 */
	private ColumnsData getFreeLocations() {
		_columnsCreator
				.addTextColumn("Name", res.getString(R.string.ColumnPriceListName), 1,
						FieldType.String, -1, null, false, false, null, (float) 9.8,
						1, false, true, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	private ColumnsData getSignedLocations() {
		_columnsCreator
				.addTextColumn("Name", res.getString(R.string.ColumnPriceListName), 1,
						FieldType.String, -1, null, false, false, null, (float) 9.8,
						1, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("Unit",
						res.getString(R.string.UnitTxt), 2,
						FieldType.String, -2, "Name", true, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);
		// LocationUnitId uses the same zero-size pattern as BarcodeId.
		_columnsCreator
				.addTextColumn("LocationUnitId",
						"LocationUnitId", 3,
						FieldType.String, -1, "Name", false, false, null,
						(float) 0, 1, true, false, null,ColumnType.Text);
		return _columnsCreator.getColumnsData();
	}

	/**
	 * A single-column layout that reuses the price list name header.
	 */
	private ColumnsData getPriceListColumnsData() {
		_columnsCreator
				.addTextColumn("Name", res.getString(R.string.ColumnPriceListName), 1,
						FieldType.String, -1, null, false, false, null, (float) 9.8,
						1, false, true, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Signature assignment rows. Position, Remarks and IsDefault are flagged with
	 * setHiddenIfEmpty(true). IsDefault passes ColorManager.InfoColorText in the ninth argument,
	 * where the other columns pass null. EntityTypeName passes false in the seventh argument,
	 * where Position, Remarks and IsDefault pass true.
	 */
	private ColumnsData getSignatureAssignmentListColumnsData() {
		_columnsCreator
				.addTextColumn(
						"Name",
						res.getString(R.string.ColumnSignatureAssignmentName),
						1, FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);
		_columnsCreator
				.addTextColumn(
						"EntityTypeName",
						res.getString(R.string.ColumnSignatureAssignmentEntityTypeName),
						2, FieldType.String, -1, "Name", false, false, null,
						(float) 8, 0, false, true, null, ColumnType.Text);
		_columnsCreator
				.addTextColumn(
						"Position",
						res.getString(R.string.ColumnSignatureAssignmentPosition),
						3, FieldType.String, -1, "Name", true, false, null,
						(float) 8, 0, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);
		_columnsCreator
				.addTextColumn(
						"Remarks",
						res.getString(R.string.ColumnSignatureAssignmentRemarks),
						4, FieldType.String, -1, "Name", true, false, null,
						(float) 8, 0, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn(
						"IsDefault",
						res.getString(R.string.ColumnSignatureIsDefault),
						5, FieldType.String, -1, "Name", false, false, ColorManager.InfoColorText,
						(float) 8, 1, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Unit dictionary rows. DivisibleText passes null in the tenth and eleventh arguments, where
	 * Name passes 9.8 and 1.
	 */
	private ColumnsData getUnitListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnProductUnitName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator.addTextColumn("DivisibleText",
				res.getString(R.string.ColumnProductUnitDivisibleName), 2,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	private ColumnsData getProductCategoryListColumnsData() {
		_columnsCreator
				.addTextColumn(
						"Name",
						res.getString(R.string.ColumnProductCategoryListName),
						1, FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the same columns as the customer list, in the same order, up to DistinguishFeature.
	 * It leaves out the contact person, phone and e-mail columns.
	 */
	private ColumnsData getBarcodeListColumnsData() {
		ColumnAttributes nameAttributes = _columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnCustomerNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false)
				.getColumnAttributes();
		nameAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));

		// getBoolean receives true as its default. When the CustomerColor parameter is false, only
		// the header colour mapping stays on Name and the value colour mapping is skipped.
		if (ParameterManager.getBoolean(ParameterType.CustomerColor, true)) {
			nameAttributes.add(new ColumnAttribute(
					ColumnAttributeType.TextColorValueMapping
							.getValue(), "Color"));
		}

		// An image column for the delete-proposal icon, end-aligned with 16 as its last argument.
		// It gets a padding of 3 on both the left and the right through attributes.
		ColumnAttributes data = _columnsCreator
				.addImageColumn("DeleteProposalIcon", null, 1, FieldType.Int,
						-2, null, false, false, false, Gravity.END, 16)
				.getColumnAttributes();

		data.add(new ColumnAttribute(
				ColumnAttributeType.LeftColumnPadding.getValue(), "3"));
		data.add(new ColumnAttribute(
				ColumnAttributeType.RightColumnPadding.getValue(), "3"));

		// SystemId
		_columnsCreator.addTextColumn("SystemId",
				res.getString(R.string.ColumnSystemName), 2, FieldType.String,
				-2, "Name", false, false, null, null, null, false, true, null, ColumnType.Text);

		// City
		_columnsCreator.addTextColumn("City",
				res.getString(R.string.ColumnCityName), 2, FieldType.String,
				-2, "Name", false, false, null, null, null, false, true, null, ColumnType.ChooseFromTheList);

		// Address
		_columnsCreator.addTextColumn("Address",
				res.getString(R.string.ColumnAddressName), 2, FieldType.String,
				-2, "Name", false, true, null, null, null, false);

		_columnsCreator
				.addTextColumn("NIP",
						ColumnNipName, 3,
						FieldType.String, -2, "Name", true, false, null,
						null, null, false)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("PESEL",
						ColumnPESELName, 3,
						FieldType.String, -2, "Name", true, true, null,
						null, null, false)
				.setHiddenIfEmpty(true);
		_columnsCreator
				.addTextColumn("DistinguishFeature",
						res.getString(R.string.ColumnDistinguishFeatName), 4,
						FieldType.String, -2, "Name", true, false,
						0xFF164D8A, (float) 8, null, false).setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Customer rows. The order is name, delete-proposal icon, system id, city, address, NIP,
	 * PESEL, distinguishing feature, then contact person, phone and e-mail. Every column after the
	 * icon refers to Name. The tax ids, the feature and the three contact columns are all flagged
	 * setHiddenIfEmpty(true).
	 */
	private ColumnsData getCustomerListColumnsData() {
		ColumnAttributes nameAttributes = _columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnCustomerNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false)
				.getColumnAttributes();
		nameAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));

		// The value colour of the name follows the CustomerColor parameter, which defaults to
		// true, just as in the barcode layout.
		if (ParameterManager.getBoolean(ParameterType.CustomerColor, true)) {
			nameAttributes.add(new ColumnAttribute(
					ColumnAttributeType.TextColorValueMapping
							.getValue(), "Color"));
		}

		ColumnAttributes data = _columnsCreator
				.addImageColumn("DeleteProposalIcon", null, 1, FieldType.Int,
						-2, null, false, false, false, Gravity.END, 16)
				.getColumnAttributes();

		data.add(new ColumnAttribute(
				ColumnAttributeType.LeftColumnPadding.getValue(), "3"));
		data.add(new ColumnAttribute(
				ColumnAttributeType.RightColumnPadding.getValue(), "3"));

		// SystemId
		_columnsCreator.addTextColumn("SystemId",
				res.getString(R.string.ColumnSystemName), 2, FieldType.String,
				-2, "Name", false, false, null, null, null, false, true, null, ColumnType.Text);

		// City
		_columnsCreator.addTextColumn("City",
				res.getString(R.string.ColumnCityName), 2, FieldType.String,
				-2, "Name", false, false, null, null, null, false, true, null, ColumnType.ChooseFromTheList);

		// Address
		_columnsCreator.addTextColumn("Address",
				res.getString(R.string.ColumnAddressName), 2, FieldType.String,
				-2, "Name", false, true, null, null, null, false);

		_columnsCreator
				.addTextColumn("NIP",
						ColumnNipName, 3,
						FieldType.String, -2, "Name", true, false, null,
						null, null, false)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("PESEL",
						ColumnPESELName, 3,
						FieldType.String, -2, "Name", true, true, null,
						null, null, false)
				.setHiddenIfEmpty(true);
		_columnsCreator
				.addTextColumn("DistinguishFeature",
						res.getString(R.string.ColumnDistinguishFeatName), 4,
						FieldType.String, -2, "Name", true, false,
						0xFF164D8A, (float) 8, null, false).setHiddenIfEmpty(true);

		// The three contact columns appear only in this layout and not in the otherwise matching
		// barcode layout.
		_columnsCreator
				.addTextColumn("ContactPerson",
						res.getString(R.string.ContactPerson), 4,
						FieldType.String, -2, "Name", true, false,
						null, null, null, false).setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("ContactPhone",
						res.getString(R.string.ColumnPhoneNoName), 4,
						FieldType.String, -2, "Name", true, false,
						null, null, null, false).setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("ContactEmail",
						res.getString(R.string.RDColumnEmailName), 4,
						FieldType.String, -2, "Name", true, false,
						null, null, null, false).setHiddenIfEmpty(true);
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Product rows. Name is followed by catalog, trade and producer indexes, warehouse and
	 * localisation. A dynamic localisation column is added only when the EnableLocations parameter
	 * equals exactly 1; for example, a value of 0 or 2 leaves it out.
	 */
	private ColumnsData getProductListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnProductNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator.addTextColumn("CatalogIndex",
				res.getString(R.string.ColumnCatalogIndexName), 2,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("TradeIndex",
				res.getString(R.string.ColumnTradeIndexName), 3,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("IndexProducer",
				res.getString(R.string.txtIdProducer), 3,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("WarehouseName",
				res.getString(R.string.ColumnWarehouseName), 3,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("Localisation",
				res.getString(R.string.ColumnLocalisation), 3,
				FieldType.String, -2, "Name", true, true, null, null, null,
				false, true, null, ColumnType.Text);
		// Any exception raised inside this block is caught and ignored, so the layout is still
		// returned. If the parameter read fails, the dynamic localisation column is simply absent.
		try {
			if (ParameterManager.getInteger(ParameterType.EnableLocations, 0) == 1) {
				_columnsCreator.addTextColumn("ProductDynamicLocalisation",
						res.getString(R.string.ColumnDynamicLocalisation), 3,
						FieldType.String, -2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text);
			}
		} catch (Exception e) {
		}
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Builds the same columns as the product list. The one difference is WarehouseName, which
	 * passes true in the eighth argument where the product list passes false.
	 */
	private ColumnsData getDocumentDetailsProductListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnProductNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator.addTextColumn("CatalogIndex",
				res.getString(R.string.ColumnCatalogIndexName), 2,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("TradeIndex",
				res.getString(R.string.ColumnTradeIndexName), 3,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("IndexProducer",
				res.getString(R.string.txtIdProducer), 3,
				FieldType.String, -2, "Name", true, false, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("WarehouseName",
				res.getString(R.string.ColumnWarehouseName), 3,
				FieldType.String, -2, "Name", true, true, null, null, null,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("Localisation",
				res.getString(R.string.ColumnLocalisation), 3,
				FieldType.String, -2, "Name", true, true, null, null, null,
				false, true, null, ColumnType.Text);
		// The same guarded optional column as in the product list. A failure here also leaves the
		// column out without stopping the build.
		try {
			if (ParameterManager.getInteger(ParameterType.EnableLocations, 0) == 1) {
				_columnsCreator.addTextColumn("ProductDynamicLocalisation",
						res.getString(R.string.ColumnDynamicLocalisation), 3,
						FieldType.String, -2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text);
			}
		} catch (Exception e) {
		}

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Product rows with warehouse detail. Net and gross prices are Decimal columns with the format
	 * "C". The layout also has a type icon, three indexes, a unit and a warehouse chooser, an
	 * optional category column, and a stock-available column whose colours come from Color.
	 */
	private ColumnsData getProductWarehouseListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnProductNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator
				.addImageColumn("ProductTypeIcon",
						res.getString(R.string.ColumnProductTypeIconName), 2,
						FieldType.Int, -2, "Name", false, false, false,
						Gravity.START, 48);

		_columnsCreator.addTextColumn("NetPrice",
				res.getString(R.string.ColumnNetPriceName), 2,
				FieldType.Decimal, -2, "Name", true, false, null, (float) 8,
				null, false, false, "C");

		_columnsCreator.addTextColumn("GrossPrice",
				res.getString(R.string.ColumnGrossPriceName), 2,
				FieldType.Decimal, -2, "Name", true, true, null, (float) 8,
				null, false, false, "C");

		_columnsCreator.addTextColumn("CatalogIndex",
				res.getString(R.string.ColumnCatalogIndexName), 3,
				FieldType.String, -1, "Name", true, false, null, (float) 8,
				null, false, true, null);

		_columnsCreator.addTextColumn("TradeIndex",
				res.getString(R.string.ColumnTradeIndexName), 4,
				FieldType.String, -1, "Name", true, false, null, (float) 8,
				null, false, true, null);

		_columnsCreator.addTextColumn("IndexProducer",
				res.getString(R.string.txtIdProducer), 4,
				FieldType.String, -1, "Name", true, false, null, (float) 8,
				null, false, true, null);

		_columnsCreator.addTextColumn("UnitName",
				res.getString(R.string.ColumnUnitName), 4,
				FieldType.String, -2, "Name", false, false, null, (float) 8.6,
				null, false, false, null);

		_columnsCreator.addTextColumn("WarehouseName",
				res.getString(R.string.ColumnWarehouseName), 5,
				FieldType.String, -1, "Name", false, false, null, (float) 8.6,
				1, false, true, null, ColumnType.ChooseFromTheList);

		// The category column is added only when multi-level categories are off. The parameter
		// defaults to false, so the column is present unless that parameter is set to true.
		if(!ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false)) {
			_columnsCreator.addTextColumn("ProductCategoryName",
					res.getString(R.string.ColumnCategoryName), 5,
					FieldType.String, -1, "Name", false, false, null, (float) 8.6,
					1, true, true, null, ColumnType.ChooseFromTheList);
		}

		// Both the header text and the value text of the stock column take their colour from the
		// value named Color.
		ColumnAttributes stockAvailableAttributes = _columnsCreator
				.addTextColumn("StockAvailable",
						res.getString(R.string.ColumnStockAvailableName), 5,
						FieldType.String, -2, "Name", false, false, null,
						(float) 8.6, null, false, false, null)
				.getColumnAttributes();
		stockAvailableAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));
		stockAvailableAttributes.add(new ColumnAttribute(
				ColumnAttributeType.TextColorValueMapping.getValue(),
				"Color"));
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Contact rows. The contact details refer to Name and are flagged setHiddenIfEmpty(true).
	 * Email uses the literal "E-mail:" header instead of a resource.
	 */
	private ColumnsData getCustomerContactListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnContactNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator
				.addTextColumn("Position",
						res.getString(R.string.ColumnContactPositionName), 2,
						FieldType.String, -2, "Name", true, false, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("PhoneNo",
						res.getString(R.string.ColumnContactPhoneNoName), 3,
						FieldType.String, -2, "Name", true, false, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("CellPhoneNo",
						res.getString(R.string.ColumnContactCellPhoneNoName), 3,
						FieldType.String, -2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("Email",
						ColumnContactEmailName, 4, FieldType.String,
						-2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("Remarks",
						res.getString(R.string.ColumnRemarksName2), 5,
						FieldType.String, -2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		// IsDefault is a Bool column of ColumnType.CheckBox. It passes null in the sixth argument
		// rather than Name, and true in the twelfth.
		_columnsCreator
				.addTextColumn("IsDefault",
						res.getString(R.string.ColumnContactIsDefaultName), 4,
						FieldType.Bool, -2, null, false, false, null, null,
						null, true, true, null, ColumnType.CheckBox);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Delivery address rows. Firm name, phone, full name, remarks and the default marker are all
	 * flagged setHiddenIfEmpty(true). Here IsDefault is a String text column, unlike the Bool
	 * check box used in the contact and bank account layouts.
	 */
	private ColumnsData getDeliveryAddressListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnContactNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator
				.addTextColumn("FirmName",
						res.getString(R.string.FirmName), 2,
						FieldType.String, -2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("PhoneNo",
						res.getString(R.string.tel), 3,
						FieldType.String, -2, "Name", true, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("FullName",
						res.getString(R.string.ColumnContactFullNameName), 4,
						FieldType.String, -2, "Name", false, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator
				.addTextColumn("Remarks",
						res.getString(R.string.ColumnRemarksName2), 5,
						FieldType.String, -2, "Name", false, true, null, null,
						null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		// The column is kept in a local so that setHiddenIfEmpty can be called as a separate
		// statement. This acts on the same returned column as the chained calls used elsewhere.
		TextColumn _IsDefaultColumn = _columnsCreator.addTextColumn(
				"IsDefault", res.getString(R.string.ColumnContactIsDefaultName),
				6, FieldType.String, -2, "Name", false, true, null, null, null,
				false, true, null, ColumnType.Text);
		_IsDefaultColumn.setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * A single full-name column for delivery forms.
	 */
	private ColumnsData getDeliveryFormColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.FieldFullNameLabel), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);
		return _columnsCreator.getColumnsData();
	}

	/**
	 * Bank account rows are keyed by BankName instead of Name, so AccountNumber and Description
	 * refer to BankName.
	 */
	private ColumnsData getCustomerBankAccountListColumnsData() {
		_columnsCreator
				.addTextColumn("BankName",
						res.getString(R.string.ColumnAccountBankName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator
				.addTextColumn("AccountNumber",
						res.getString(R.string.ColumnAccountNumberName), 2,
						FieldType.String, -2, "BankName", true, false, null,
						null, null, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn("Description",
						res.getString(R.string.ColumnAccountDescriptionName),
						3, FieldType.String, -2, "BankName", true, false, null,
						null, null, false, true, null, ColumnType.Text);

		// The same Bool CheckBox default marker as in the contact layout. It refers to null, not
		// to BankName.
		_columnsCreator.addTextColumn("IsDefault",
				res.getString(R.string.ColumnContactIsDefaultName), 4,
				FieldType.Bool, -2, null, false, false, null, null, null, true,
				true, null, ColumnType.CheckBox);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * VAT group rows. DateFrom and DateTo are String columns, not Datetime. They and Role refer to
	 * GroupName and are flagged setHiddenIfEmpty(true).
	 */
	private ColumnsData getCustomerVatGroupCardListColumnsData() {
		_columnsCreator
				.addTextColumn("GroupName",
						res.getString(R.string.menuVatGroupAddLabel), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator.addTextColumn("DateFrom",
				res.getString(R.string.ColumnVatGroupDateFrom), 2,
				FieldType.String, -2, "GroupName", true, false, null, null,
				null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator.addTextColumn("DateTo",
				res.getString(R.string.ColumnVatGroupDateTo), 3,
				FieldType.String, -2, "GroupName", true, false, null, null,
				null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		_columnsCreator.addTextColumn("Role",
				res.getString(R.string.ColumnVatGroupRole), 4,
				FieldType.String, -2, "GroupName", true, false, null, null,
				null, false, true, null, ColumnType.Text)
				.setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Stock per warehouse. Available and LocalStock are Decimal columns with the format "UA".
	 */
	private ColumnsData getProductStockListColumnsData() {
		_columnsCreator
				.addTextColumn("WarehouseName",
						res.getString(R.string.ColumnWarehouseName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator.addTextColumn("Available",
				res.getString(R.string.ColumnAvailableName), 2,
				FieldType.Decimal, -2, "WarehouseName", true, false, null,
				(float) 8.6, null, false, false, "UA");

		// Each stock figure is followed by a UnitName column that has the same third argument: 2
		// after Available here, and 3 after LocalStock below.
		_columnsCreator.addTextColumn("UnitName",
				res.getString(R.string.ColumnUnitName), 2, FieldType.String,
				-2, "WarehouseName", false, false, null, (float) 8.6, null,
				false, false, null);

		_columnsCreator.addTextColumn("LocalStock",
				res.getString(R.string.ColumnStockName), 3, FieldType.Decimal,
				-2, "WarehouseName", true, false, null, (float) 8.6, null,
				false, false, "UA");

		// The second UnitName column, paired with LocalStock through the shared third argument 3.
		// Its other arguments match the first UnitName column.
		_columnsCreator.addTextColumn("UnitName",
				res.getString(R.string.ColumnUnitName), 3, FieldType.String,
				-2, "WarehouseName", false, false, null, (float) 8.6, null,
				false, false, null);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Price rows. The ShowPriceViewOnDocumentDetail value, default 1, decides which price columns
	 * are added. A value of 4 adds neither, 3 adds only gross, 2 adds only net, and any other
	 * value, such as 1, adds both. If reading the value throws, it stays null and neither price
	 * column is added.
	 */
	private ColumnsData getProductPriceListColumnsData() {
		// A boxed Integer, so that null can record a failed parameter read. Both checks below test
		// for null first.
		Integer ShowPriceViewOnDocumentDetail = null;
		try {
			ShowPriceViewOnDocumentDetail = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 1);
		} catch (Exception e) {
		}
		_columnsCreator.addTextColumn("PriceName",
				res.getString(R.string.ColumnProductPriceName), 1,
				FieldType.String, -1, null, false, false, null, (float) 9.8, 1,
				false, true, null);
		// Worked example for the value 3: it is not null and not 4, but it equals 3, so net is
		// skipped. The gross test below then passes, because 3 is not 2.
		if (ShowPriceViewOnDocumentDetail != null && ShowPriceViewOnDocumentDetail != 4 && ShowPriceViewOnDocumentDetail != 3) {
			TextColumn _netPriceColumn = _columnsCreator.addTextColumn("NetPrice",
					res.getString(R.string.ColumnProductPriceNetPriceName), 2,
					FieldType.String, -2, "PriceName", true, false, null,
					(float) 8, null, false, false, null);
			// Each price column that is added becomes user-sortable, and its value text colour
			// maps to Color.
			_netPriceColumn.setCanUserSort(true);

			_netPriceColumn
					.getColumnAttributes()
					.add(new ColumnAttribute(
							ColumnAttributeType.TextColorValueMapping
									.getValue(), "Color"));
		}

		if (ShowPriceViewOnDocumentDetail != null && ShowPriceViewOnDocumentDetail != 4 && ShowPriceViewOnDocumentDetail != 2) {
			TextColumn _grossPriceColumn = _columnsCreator.addTextColumn("GrossPrice",
					res.getString(R.string.ColumnProductPriceGrossPriceName), 2,
					FieldType.String, -2, "PriceName", true, true, null, (float) 8,
					null, false, false, null);
			_grossPriceColumn.setCanUserSort(true);

			_grossPriceColumn
					.getColumnAttributes()
					.add(new ColumnAttribute(
							ColumnAttributeType.TextColorValueMapping
									.getValue(), "Color"));
		}

		// Discount is added in every case, whatever the price view value. It uses the format "P"
		// and is user-sortable.
		_columnsCreator
				.addTextColumn("Discount",
						res.getString(R.string.ColumnProductPriceDiscountName),
						2, FieldType.Decimal, -2, "PriceName", true, true, null,
						(float) 8, null, false, false, "P")
				.setCanUserSort(true);

		_columnsCreator.addTextColumn("Description",
				res.getString(R.string.ColumnProductPriceDescName), 3,
				FieldType.String, -2, "PriceName", true, false, null, (float) 8,
				null, false, true, null);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Product unit rows. UnitName comes first, then the conversion rate as a Decimal with the
	 * format "C", then the divisibility text.
	 */
	private ColumnsData getProductUnitListColumnsData() {
		_columnsCreator
				.addTextColumn("UnitName",
						res.getString(R.string.ColumnProductUnitName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		_columnsCreator.addTextColumn("ConversionRate",
				res.getString(R.string.ColumnProductUnitConversionRateName), 2,
				FieldType.Decimal, -1, "UnitName", true, false, null,
				(float) 8, null, false, false, "C");

		_columnsCreator.addTextColumn("DivisibleText",
				res.getString(R.string.ColumnProductUnitDivisibleName), 3,
				FieldType.String, -2, "UnitName", true, false, null, null,
				null, false, true, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Message rows. The date comes first as a Datetime of ColumnType.Date with the format "DS".
	 * The short text refers to MessageDate instead of a Name column.
	 */
	private ColumnsData getUserMessageListColumnsData() {
		_columnsCreator.addTextColumn("MessageDate",
				res.getString(R.string.ColumnMessageDateName), 1,
				FieldType.Datetime, -1, null, true, false, null, (float) 9.8, 1,
				false, true, "DS", ColumnType.Date);

		_columnsCreator.addTextColumn("MessageShort",
				res.getString(R.string.ColumnMessageShortName), 2,
				FieldType.String, -1, "MessageDate", false, false, null,
				(float) 8, null, false, true, null);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Document position rows. addFlagColumn affects only the visibility of SelectedPosition; the
	 * Flag column is added in every case.
	 */
	private ColumnsData getDocumentDetailListColumnsData(boolean addFlagColumn) {

		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnProductNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false);

		// Each of the three index columns passes true in the twelfth argument. It is then made not
		// sortable and filterable by the user.
		TextColumn catalogIndexColumn = _columnsCreator.addTextColumn("CatalogIndex",
				res.getString(R.string.ColumnDetailCatalogIndexName), 5,
				FieldType.String, -2, "Name", true, false, null, (float) 8,
				null, true, true, null);
		catalogIndexColumn.setCanUserSort(false);
		catalogIndexColumn.setCanUserFilter(true);

		TextColumn tradeIndexColumn = _columnsCreator.addTextColumn("TradeIndex",
				res.getString(R.string.ColumnDetailTradeIndexName), 5,
				FieldType.String, -2, "Name", true, false, null, (float) 8,
				null, true, true, null);
		tradeIndexColumn.setCanUserSort(false);
		tradeIndexColumn.setCanUserFilter(true);

		TextColumn indexProducerColumn = _columnsCreator.addTextColumn("IndexProducer",
				res.getString(R.string.txtIdProducer), 5,
				FieldType.String, -2, "Name", true, false, null, (float) 8,
				null, true, true, null);
		indexProducerColumn.setCanUserSort(false);
		indexProducerColumn.setCanUserFilter(true);

		// Quantity is the only column this method makes editable. It is a String column with 72 in
		// the fifth argument. It is end-aligned, user-sortable, and padded on the right by
		// RightPadding.
		TextColumn userQuantityColumn = _columnsCreator.addTextColumn("UserQuantity",
				res.getString(R.string.ColumnDetailQuantity), 1,
				FieldType.String, 72, "Name", false, false, null, null, null,
				false, false, null);
		userQuantityColumn.setIsEditable(true);
		userQuantityColumn.setIsReadOnly(false);
		userQuantityColumn.setCanUserSort(true);

		// The padding is set on the column itself, and it is added again below as a
		// RightColumnPadding attribute holding the same number as text.
		userQuantityColumn.setRightPadding(RightPadding);

		ColumnAttributes userQuantityAttributes = userQuantityColumn.getColumnAttributes();
		userQuantityAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
				Integer.toString(Gravity.END)));

		userQuantityAttributes.add(new ColumnAttribute(ColumnAttributeType.RightColumnPadding.getValue(),
				Integer.toString(RightPadding)));

		// The type icon is start-aligned with 48 as its last argument. It is then given a left
		// padding of 3.
		_columnsCreator
				.addImageColumn("ProductTypeIcon",
						res.getString(R.string.ColumnProductTypeIconName), 2,
						FieldType.Int, -2, "Name", false, false, false,
						Gravity.START, 48).setLeftPadding(3);

		// The same multi-level category gate as in the warehouse product layout. The category
		// column is added only when that parameter is false or unset.
		if (ParameterManager.getBoolean(
				ParameterType.MultiLevelProductCategories, false) == false) {
			_columnsCreator.addTextColumn("ProductCategoryName",
					res.getString(R.string.ColumnCategoryName), 2,
					FieldType.String, -1, "Name", false, false, null,
					(float) 8.6, 1, true, true, null, ColumnType.ChooseFromTheList);
		}

		_columnsCreator.addTextColumn("WarehouseName",
				res.getString(R.string.ColumnWarehouseName), 2,
				FieldType.String, -1, "Name", false, false, null, (float) 8.6,
				1, false, true, null, ColumnType.ChooseFromTheList);

		_columnsCreator.addTextColumn("UnitName",
				res.getString(R.string.ColumnUnitName), 2, FieldType.String,
				-2, "Name", false, false, null, (float) 8.6, null, false,
				false, null);

		_columnsCreator.addTextColumn("NetPrice",
				res.getString(R.string.ColumnDetailNetPriceName), 3,
				FieldType.Decimal, -2, "Name", true, false, null, (float) 8,
				null, false, false, "C");

		_columnsCreator.addTextColumn("GrossPrice",
				res.getString(R.string.ColumnDetailGrossPriceName), 4,
				FieldType.Decimal, -1, "Name", true, false, null, (float) 8,
				null, false, false, "C");

		// Stock available is a plain String column and is made not user-sortable.
		_columnsCreator.addTextColumn("StockAvailable",
				res.getString(R.string.ColumnAvailableName), 4,
				FieldType.String, -2, "Name", false, false, null, (float) 8.6,
				null, false, false, null)
				.setCanUserSort(false);

		// Each check column from here to Flag is three-state and shows "0" as its empty value
		// text.
		CheckColumn inStockColumn = _columnsCreator.addCheckColumn("InStock",
				res.getString(R.string.ColumnDetailInStockName), 5,
				FieldType.Bool, -1, "Name", true, false, null, null, null,
				true, true, null);
		inStockColumn.setEmptyValueText("0");
		inStockColumn.setIsThreeState(true);

		CheckColumn activePromotionColumn = _columnsCreator.addCheckColumn("ActivePromotion",
				res.getString(R.string.ColumnDetailActivePromotionName), 5,
				FieldType.Bool, -1, "Name", true, false, null, null, null,
				true, true, null);
		activePromotionColumn.setEmptyValueText("0");
		activePromotionColumn.setIsThreeState(true);

		// Example: for DocumentDetailListWerify, addFlagColumn is false. If FilterSelectedOff is
		// unset, it defaults to false and the result is false. If that parameter is true, the
		// result is true for both case types.
		boolean visibleColumn = ParameterManager
				.getBoolean(ParameterType.FilterSelectedOff,
						false) || addFlagColumn;
		// The only check column whose thirteenth argument comes from a variable; the others here
		// pass true.
		CheckColumn selectedPositionColumn = _columnsCreator
				.addCheckColumn("SelectedPosition",
						res.getString(R.string.ColumnDetailSelectedPositionsName), 5,
						FieldType.Bool, -2, "Name", true, false, null, null, null, true, visibleColumn, null);
		selectedPositionColumn.setEmptyValueText("0");
		selectedPositionColumn.setIsThreeState(true);

		CheckColumn flagColumn = _columnsCreator.addCheckColumn("Flag",
				res.getString(R.string.ColumnDetailFlagName), 5,
				FieldType.Bool, -2, "Name", true, false, null, null, null,
				true, true, null);
		flagColumn.setEmptyValueText("0");
		flagColumn.setIsThreeState(true);

		// CanModify has an empty header and is a Bool text column. It passes true then false in
		// the twelfth and thirteenth arguments, like the id-only columns in the other layouts.
		_columnsCreator.addTextColumn("CanModify", "", 5,
				FieldType.Bool, -2, "Name", false, false, null, null, null,
				true, false, null);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Summary rows for a document. When isPriceHidden is true, WorthNet, WorthGross and Discount
	 * are all dropped. That leaves name, icon, quantity, unit, indexes, remarks and attribute
	 * value.
	 */
	private ColumnsData getDocumentSummaryDetailListColumnsData(boolean isPriceHidden) {
		ColumnAttributes fullNameAttributes = _columnsCreator
				.addTextColumn("FullName",
						res.getString(R.string.fullName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 8.8, 1, false)
				.getColumnAttributes();
		// The name length limit comes from ProductNameLength, default 80, and is stored as its
		// decimal string, for example "80". LineCount is set to "2" next to it.
		int productNameLength = ParameterManager.getInteger(ParameterType.ProductNameLength, 80);
		fullNameAttributes.add(new ColumnAttribute(ColumnAttributeType.MaxTextLength.getValue(), String.valueOf(productNameLength)));
		fullNameAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

		if(!isPriceHidden) {
			TextColumn getWorthNet = _columnsCreator.addTextColumn("WorthNet",
					res.getString(R.string.ColumnWorthNetName), 1,
					FieldType.String, -2, "FullName", true, false, null, (float) 8.6,
					1, false, false, null);
			// The net worth column gets setHeight(-1). Its gravity attributes place the text at
			// the end horizontally and at the bottom vertically.
			getWorthNet.setHeight(-1);

			ColumnAttributes worthNetAttributes = getWorthNet.getColumnAttributes();
			worthNetAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
					Integer.toString(Gravity.END)));

			worthNetAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),
					Integer.toString(Gravity.BOTTOM)));
		}
		_columnsCreator
				.addImageColumn("ProductTypeIcon",
						res.getString(R.string.ColumnProductTypeIconName), 2,
						FieldType.Int, -2, "FullName", false, false, false,
						Gravity.START, 48).setLeftPadding(3);

		// In this summary, UserQuantity uses the ColumnAvailableName header.
		_columnsCreator.addTextColumn("UserQuantity",
				res.getString(R.string.ColumnAvailableName), 2,
				FieldType.String, -2, "FullName", false, false, null, null,
				null, false, false, null);

		_columnsCreator.addTextColumn("UnitName",
				res.getString(R.string.ColumnUnitName), 2, FieldType.String,
				-1, "FullName", false, false, null, (float) 8.6, null, false,
				false, null);

		// Gross worth follows the same isPriceHidden gate as net worth and is end-aligned.
		if(!isPriceHidden) {
			_columnsCreator.addTextColumn("WorthGross",
					res.getString(R.string.ColumnWorthGrossName), 2,
					FieldType.String, -2, "FullName", true, false, null, (float) 8.6,
					1, false, false, null)
					.getColumnAttributes()
					.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
							Integer.toString(Gravity.END)));
		}

		_columnsCreator.addTextColumn("TradeIndex",
				res.getString(R.string.ColumnDetailTradeIndexName), 3,
				FieldType.String, -1, "FullName", true, false, null, (float) 8.6,
				null, false, false, null);

		// Discount needs two conditions: the ShowDiscountViewOnDocumentDetail parameter must be
		// true (its default is false), and prices must be shown. For example, a WithNoPrices list
		// never gets the discount column, even when the parameter is true.
		if(ParameterManager.getBoolean(ParameterType.ShowDiscountViewOnDocumentDetail, false) && !isPriceHidden) {
			_columnsCreator
					.addTextColumn("Discount",
							res.getString(R.string.ColumnDiscountName), 3,
							FieldType.String, -2, "FullName", true, false, null, (float) 8.6,
							1, false, false, null)
					.getColumnAttributes()
					.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
							Integer.toString(Gravity.END)));
		}


		_columnsCreator.addTextColumn("CatalogIndex",
				res.getString(R.string.ColumnDetailCatalogIndexName), 4,
				FieldType.String, -1, "FullName", true, false, null, (float) 8.6,
				null, false, false, null);

		// Remarks is flagged setHiddenIfEmpty(true) and gets a LineCount of "2".
		TextColumn remarksColumn = _columnsCreator.addTextColumn("Remarks",
				res.getString(R.string.ColumnDetailRemarksName), 5,
				FieldType.String, -1, "FullName", true, false, null, (float) 8.6,
				null, false, false, null);
		remarksColumn.setHiddenIfEmpty(true);

		remarksColumn.getColumnAttributes()
				.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

		// AttributeValue passes Color.BLACK in the ninth argument where the other columns pass
		// null, and it is flagged setHiddenIfEmpty(true).
		_columnsCreator
				.addTextColumn("AttributeValue",
						res.getString(R.string.ColumnDetailAttributeValue), 6,
						FieldType.String, -1, "FullName", false, false, Color.BLACK,
						(float) 8.6, null, false, false, null)
				.setHiddenIfEmpty(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * A reduced summary: the name with a LineCount of "2", then quantity, unit and catalog index.
	 * There are no price, icon or remarks columns.
	 */
	private ColumnsData getDocumentSummaryDetailListREMColumnsData() {

		_columnsCreator
				.addTextColumn("FullName",
						res.getString(R.string.ColumnProductNameName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 8.8, 1, false)
				.getColumnAttributes()
				.add(new ColumnAttribute(ColumnAttributeType.LineCount
						.getValue(), "2"));

		_columnsCreator.addTextColumn("UserQuantity",
				res.getString(R.string.ColumnAvailableName), 2,
				FieldType.String, -2, "FullName", false, false, null, null,
				null, false, false, null);

		_columnsCreator.addTextColumn("UnitName",
				res.getString(R.string.ColumnUnitName), 2, FieldType.String,
				-1, "FullName", false, false, null, (float) 8.6, null, false,
				false, null);

		_columnsCreator.addTextColumn("CatalogIndex",
				res.getString(R.string.ColumnDetailCatalogIndexName), 3,
				FieldType.String, -1, "FullName", true, false, null,
				(float) 8.6, null, false, false, null);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Financial document rows. Title, currency symbol and amount information each get weight
	 * "1.0", and each takes both its header colour and its value colour from Color. The title also
	 * gets a LineCount of "2".
	 */
	private ColumnsData getFinancialDocSummaryDetailListColumnsData() {

		ColumnAttributes titleAttributes = _columnsCreator
				.addTextColumn("Title",
						res.getString(R.string.ColumnFindDocTitleName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 8.8, 1, false)
				.getColumnAttributes();
		titleAttributes.add(new ColumnAttribute(
				ColumnAttributeType.Weight.getValue(), "1.0"));
		titleAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));

		titleAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
		titleAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount
				.getValue(), "2"));

		ColumnAttributes currencySymbolAttributes = _columnsCreator
				.addTextColumn("CurrencySymbol",
						res.getString(R.string.ColumnFindDocCurrencySymbol), 1,
						FieldType.String, -1, null, true, false, null,
						(float) 8.6, 1, false)
				.getColumnAttributes();
		currencySymbolAttributes.add(new ColumnAttribute(
				ColumnAttributeType.Weight.getValue(), "1.0"));
		// The currency symbol is aligned to the end horizontally and to the bottom vertically, as
		// the net worth column is in the document summary.
		currencySymbolAttributes.add(new ColumnAttribute(
				ColumnAttributeType.HorizontalGravity.getValue(),
				Integer.toString(Gravity.END)));

		currencySymbolAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),
				Integer.toString(Gravity.BOTTOM)));

		currencySymbolAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping
				.getValue(), "Color"));

		currencySymbolAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

		ColumnAttributes amountInformationAttributes = _columnsCreator.addTextColumn("AmountInformation",
				res.getString(R.string.amount), 2, FieldType.String, -1,
				"CurrencySymbol", false, false, null, (float) 8.6, 1, false)
				.getColumnAttributes();
		amountInformationAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
				Integer.toString(Gravity.END)));

		// The header typeface style is set from Typeface.NORMAL, passed as its integer text.
		amountInformationAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextStyle.getValue(),
				Integer.toString(Typeface.NORMAL)));

		amountInformationAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

		amountInformationAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));

		amountInformationAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Bill rows. The layout has the number, an end-aligned issue date, the payment date, the
	 * overdue text, gross worth and amount to pay as Decimal columns with "C", and a three-state
	 * Paid check column.
	 */
	private ColumnsData getBillsListColumnsData() {
		_columnsCreator
				.addTextColumn("Number",
						res.getString(R.string.ColumnBillNumberName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("IssueDate",
				res.getString(R.string.ColumnBillIssueDateName), 1,
				FieldType.Datetime, -2, "Number", false, false, null,
				(float) 9, null, false, true, null, ColumnType.Date)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(Gravity.END)));

		// PaymentDate is typed FieldType.String even though its ColumnType is Date, while
		// IssueDate above is a Datetime.
		_columnsCreator.addTextColumn("PaymentDate",
				res.getString(R.string.ColumnBillPaymentDateName), 2,
				FieldType.String, -1, "Number", true, false, null, (float) 8,
				null, false, true, null, ColumnType.Date);

		_columnsCreator.addTextColumn("Overdue",
				res.getString(R.string.ColumnBillOverdueName), 3,
				FieldType.String, -1, "Number", true, true, null, null, 1,
				false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("WorthGross",
				res.getString(R.string.ColumnBillWorthGrossName), 4,
				FieldType.Decimal, -1, "Number", true, true, null, (float) 8,
				null, false, false, "C");

		_columnsCreator.addTextColumn("WorthToPay",
				res.getString(R.string.ColumnBillWorthToPayName), 5,
				FieldType.Decimal, -1, "Number", true, false, null, (float) 8,
				null, false, false, "C");

		CheckColumn paidColumn = _columnsCreator.addCheckColumn("Paid",
				res.getString(R.string.ColumnBillPaidName), 5,
				FieldType.Bool, -2, "Number", true, false, null, null, null,
				true, true, null);
		paidColumn.setEmptyValueText("0");
		paidColumn.setIsThreeState(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Error rows: position name, then name and description, both referring to PositionName. The
	 * last two pass 0 in the eleventh argument, where the first passes 1.
	 */
	private ColumnsData getDocumentErrorListColumnsData() {
		_columnsCreator
				.addTextColumn("PositionName",
						res.getString(R.string.ColumnDocumentErrorTitle), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("Name",
				res.getString(R.string.ColumnDocumentErrorName), 2,
				FieldType.String, -2, "PositionName", true, false, null,
				(float) 8, 0, false, true, null, ColumnType.Text);

		_columnsCreator.addTextColumn("Description",
				res.getString(R.string.ColumnDocumentErrorDescription), 3,
				FieldType.String, -2, "PositionName", true, true, null, null,
				0, false, true, null, ColumnType.Text);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Order rows. An end-aligned order date of ColumnType.Date refers to NumOrderProd.
	 */
	private ColumnsData getOrderProducerListColumnsData() {
		_columnsCreator
				.addTextColumn("NumOrderProd",
						res.getString(R.string.ColumnOrderProducerNumOrderProd),
						1, FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		_columnsCreator
				.addTextColumn(
						"OrderDate",
						res.getString(R.string.ColumnOrderProducerOrderDate),
						1, FieldType.Datetime, -2, "NumOrderProd", false,
						false, null, (float) 9, 1, false, true, null, ColumnType.Date)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(Gravity.END)));

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Report rows. The status chooser takes its colours from Color. DateFrom and DateTo use the
	 * format "DS" and are end-aligned.
	 */
	private ColumnsData getReportListColumnsData() {

		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnReportListName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		ColumnAttributes statusAttributes = _columnsCreator
				.addTextColumn("Status",
						res.getString(R.string.ColumnReportListStatus), 2,
						FieldType.String, -1, "Name", false, false, null,
						(float) 8, 1, false, true, null, ColumnType.ChooseFromTheList)
				.getColumnAttributes();
		statusAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));
		statusAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

		_columnsCreator
				.addTextColumn("DateFrom",
						res.getString(R.string.ColumnReportListDateFrom), 1,
						FieldType.Datetime, -2, "Name", true, false, null,
						(float) 9, 0, false, true, "DS", ColumnType.Date)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(Gravity.END)));

		_columnsCreator.addTextColumn("DateTo",
				res.getString(R.string.ColumnReportListDateTo), 2,
				FieldType.Datetime, -2, "Name", true, false, null,
				(float) 8.6, 0, false, true, "DS", ColumnType.Date)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(Gravity.END)));

		// StatusType is an Int column with an empty header. It passes 3 in the eleventh argument
		// and null as the ColumnType.
		_columnsCreator.addTextColumn("StatusType", "", 2,
				FieldType.Int, -1, "Name", false, false, null,
				(float) 8.6, 3, true, false, null, null);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Target rows. A progress column for CurrentTimeInPercentNormal comes first, with the header
	 * "p" and the format "DS". Then come the name, the value description coloured from Color, the
	 * percentage with "P", the date range, and an IsArchived check.
	 */
	private ColumnsData getTargetListColumnsData() {

		// The only progress column in this class. Its id and Datetime type come from the target
		// data, and it refers to null like a first column.
		ColumnAttributes progressAttributes = _columnsCreator
				.addProgressColumn("CurrentTimeInPercentNormal", "p", 1,
						FieldType.Datetime, -2, null, false, false, null,
						(float) 8.2, 0, false, false, "DS")
				.getColumnAttributes();
		// Top padding "25", bottom padding "250" and MinLineCount "250" are passed exactly as
		// given.
		progressAttributes.add(new ColumnAttribute(
				ColumnAttributeType.TopColumnPadding.getValue(), "25"));
		progressAttributes.add(new ColumnAttribute(
				ColumnAttributeType.BottomColumnPadding.getValue(),
				"250"));
		progressAttributes.add(new ColumnAttribute(
				ColumnAttributeType.MinLineCount.getValue(), "250"));
		ColumnAttributes nameAttributes = _columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnTargetListName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text)
				.getColumnAttributes();
		nameAttributes.add(new ColumnAttribute(
				ColumnAttributeType.BottomColumnPadding.getValue(), "25"));
		nameAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount
				.getValue(), "2"));

		ColumnAttributes descriptionAttributes = _columnsCreator
				.addTextColumn("TargetValueAndCurrentValueString",
						res.getString(R.string.ColumnTargetListDescription), 2,
						FieldType.String, -1, "Name", false, false, null,
						(float) 9, 1, false)
				.getColumnAttributes();
		descriptionAttributes.add(new ColumnAttribute(
				ColumnAttributeType.Weight.getValue(), "1.0"));
		descriptionAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));
		descriptionAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping
				.getValue(), "Color"));

		_columnsCreator.addTextColumn("CurrentValueInPercent",
				res.getString(R.string.ColumnTargetListCurrentValueInPercent),
				3, FieldType.Decimal, -2, "Name", true, false, null,
				(float) 8, null, false, false, "P");

		// The date range uses the literal headers "Od: " and "Do: " and does not use resources.
		_columnsCreator.addTextColumn("DateFrom",
				"Od: ", 4, FieldType.Datetime, -2,
				"Name", true, false, null, (float) 8.2, 0, false, true, "DS", ColumnType.Date);

		// DateTo passes false in the thirteenth argument, where DateFrom passes true, and it is
		// also set to show a separator.
		_columnsCreator.addTextColumn("DateTo",
				"Do: ", 4, FieldType.Datetime, -2,
				"Name", true, false, null, (float) 8.2, 0, false, false, "DS", ColumnType.Date)
				.setShowSeparator(true);

		// IsArchived is three-state with "0" as its empty value text, like the check columns in
		// the document and bill layouts.
		CheckColumn isArchivedColumn = _columnsCreator.addCheckColumn("IsArchived",
				res.getString(R.string.archiwalny), 5,
				FieldType.Bool, -2, "Name", false, false, null, null, null,
				true, true, null);
		isArchivedColumn.setEmptyValueText("0");
		isArchivedColumn.setIsThreeState(true);

		return _columnsCreator.getColumnsData();
	}

	/**
	 * Survey rows. The status is coloured from Color. ValidFrom, ValidTo and SurveyDate use the
	 * overload that ends with an extra true, and each is end-aligned or hidden through attributes.
	 */
	private ColumnsData getSurveyListColumnsData() {
		_columnsCreator
				.addTextColumn("Name",
						res.getString(R.string.ColumnSurveyListName), 1,
						FieldType.String, -1, null, false, false, null,
						(float) 9.8, 1, false, true, null, ColumnType.Text);

		ColumnAttributes statusAttributes = _columnsCreator
				.addTextColumn("Status",
						res.getString(R.string.ColumnSurveyListStatus), 2,
						FieldType.String, -1, "Name", false, false, null,
						(float) 8, 1, false, true, null, ColumnType.ChooseFromTheList)
				.getColumnAttributes();
		statusAttributes.add(new ColumnAttribute(
				ColumnAttributeType.ColumnHeaderTextColorMapping
						.getValue(), "Color"));
		statusAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping
				.getValue(), "Color"));

		_columnsCreator
				.addTextColumn("ValidFrom",
						res.getString(R.string.ColumnSurveyListValidFrom), 1,
						FieldType.Datetime, -2, "Name", true, false, null,
						(float) 8.6, 0, false, true, "DS", ColumnType.Date, true)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(Gravity.END)));

		_columnsCreator
				.addTextColumn("ValidTo",
						res.getString(R.string.ColumnSurveyListValidTo), 2,
						FieldType.Datetime, -2, "Name", true, false, null, (float) 8.6, 0, false, true, "DS", ColumnType.Date, true)
				.getColumnAttributes()
				.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(Gravity.END)));

		// SurveyDate uses the "DT" format, while the validity dates use "DS". It is hidden through
		// a HideIfEmpty attribute with the value "1" rather than through setHiddenIfEmpty.
		_columnsCreator
				.addTextColumn("SurveyDate",
						res.getString(R.string.ColumnSurveyListSurveyDate), 3,
						FieldType.Datetime, -2, "Name", true, false, null,
						(float) 8.6, 0, false, false, "DT", ColumnType.Date, true)
				.getColumnAttributes()
				.add(new ColumnAttribute(
						ColumnAttributeType.HideIfEmpty.getValue(), "1"));

		return _columnsCreator.getColumnsData();
	}
}
