/*
 * Builds the Android views for a product card: a simple list filled from a repository, and five
 * scrolling pages (general, units and prices, producer, description and remarks, other) whose
 * controls are bound to a product element and a warehouse-data element, so that edits flow into
 * those elements. The page builders share private factories that create a labelled control, load a
 * repository data source for combos and attach the binding, while createPanel supplies the common
 * padding. Focus and selection listeners derive some values from others: the short name from the
 * full name, gross prices from net prices, and the category list from the chosen warehouse. The
 * general page also adds extra attribute fields for the product, filtered by access rights and
 * shaped by each attribute's type, dictionary, list values and mask. The callers must pass a
 * Product as the product and a ProductWarehouse as the warehouse data, because the listeners cast
 * to those types.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DateTime.DateTimePicker;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.DigitsInputFilter;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeTextChangedListener;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductAttributes;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Holds no fields and has only static members, so each call builds new controls, repositories and
 * data sources.
 */
public class CardActivityHelper
{	
	/**
	 * Builds a list in three steps: the view itself, then the column set for the repository type,
	 * then a data source for the same repository type. The columns are added before the data
	 * source is attached.
	 */
	public static MultiRowList createListFromRepository(Context context, RepositoryType repositoryType, String title, boolean disableKeyboard) throws LibraryException, Exception
	{
		MultiRowList multiRowList = CardActivityHelper.createList(context, title, disableKeyboard);
		CardActivityHelper.addColumnsToListFromRepository(multiRowList, repositoryType);
		CardActivityHelper.setDataSourceToListFromRepository(multiRowList, repositoryType);
		return multiRowList;
	}
	
	/**
	 * Makes a list that fills its parent and shows a gray header with the given title, with the
	 * sort and filter menu hidden. The disableKeyboard flag is passed straight to disableSelector.
	 */
	public static MultiRowList createList(Context context, String title, boolean disableKeyboard) throws LibraryException, Exception
	{
		MultiRowList multiRowList = new MultiRowList(context, BinaryService.getInstance(), ListType.Simple, false);
		multiRowList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		multiRowList.setHeaderStyle(BackgroundStyle.WaproGray);
		multiRowList.hideSortFilterMenu(true);
		multiRowList.showHeader(true);
		multiRowList.setTitle(title);
		multiRowList.disableSelector(disableKeyboard);
		return multiRowList;
	}
	
	/**
	 * Asks ColumnsDataFactory to build the column definitions for the repository type, then hands
	 * that collection to the list.
	 */
	public static void addColumnsToListFromRepository(MultiRowList multiRowList, RepositoryType repositoryType) throws LibraryException, Exception
	{
		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(repositoryType);
		multiRowList.addColumnCollection(columnsDataFactory.getColumnsData());
	}
	
	/**
	 * Wraps the repository type's numeric value in a RepositoryIdentity and gives the list a new
	 * DataSource with a new DataSourceProvider and no extra context.
	 */
	public static void setDataSourceToListFromRepository(MultiRowList multiRowList, RepositoryType repositoryType) throws LibraryException, Exception
	{		
		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(repositoryType.getValue());
		multiRowList.setDataSource(new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null));
	}
	
	/**
	 * Builds the general page. The fixed fields get consecutive layout positions from
	 * panelIteration, starting at 1. After them come the extra attribute controls, whose positions
	 * are i + 1 for each attribute index. product is cast to Product and productWarehouseData to
	 * ProductWarehouse, so other element types fail with a ClassCastException.
	 */
	public static ScrollView createScrollViewForGeneralPage(Context context, BasePersistanceEntityElement product, BasePersistanceEntityElement productWarehouseData, int warehouseId, boolean canDelete, ProductAttributes productAttributes) throws Exception 
	{
		ScrollView scrollView = new ScrollView(context);
		Panel panel = createPanel(context);
		
		String warehouseCaption = context.getResources().getString(R.string.ColumnWarehouseName);
		// The warehouse combo is editable only when no warehouse id was given (zero) and canDelete
		// is false. In every other case it stays disabled, showing whatever warehouseId
		// preselects.
		final ComboBox cbWarehouse = addComboBoxControl(context, warehouseCaption, true, warehouseId == 0 && !canDelete, RepositoryType.WarehouseList, "WarehouseId", "Name", "WarehouseId", productWarehouseData, null);
		
		// Zero means no warehouse was chosen, so nothing is preselected and the selection listener
		// further down takes over.
		if(warehouseId != 0)
			cbWarehouse.setSelectedObject(warehouseId);
				
		int panelIteration = 1;			
		panel.addControl(cbWarehouse, new ControlLayoutInfo(panelIteration++, null));
		
		String fullNameCaption = context.getResources().getString(R.string.ColumnFullNameName);
		TextBox fullName = addTextBoxControl(context, fullNameCaption, false, true, "FullName", product);
		// When the full name loses focus and the short Name is null or empty, the full name is
		// copied into Name. A Name that is already filled is never overwritten. Failures are
		// passed to ExceptionHandler so they do not escape the UI callback.
		fullName.setOnFocusChangeListener((v, hasFocus) ->
		{
			if (!hasFocus)
			{
				Product temp = ((Product) product);
				if(temp.getName() == null || temp.getName().isEmpty())
				{
					try
					{
						if (((Product) product).getFullName() != null)
							((Product) product).setName(((Product) product).getFullName());
					} catch (Exception ex)
					{
						ExceptionHandler.handleException(ex);
					}
				}
			}
		});
		panel.addControl(fullName, new ControlLayoutInfo(panelIteration++, null));
		
		String shortNameCaption = context.getResources().getString(R.string.FieldFullNameLabel);
		panel.addControl(addTextBoxControl(context, shortNameCaption, true, true, "Name", product), new ControlLayoutInfo(panelIteration++, null));
		
		
		//kategoria defaultowa jezeli jest ustawiony parametr SetDefaultCategory
		Entity productCategory = new Entity(EntityType.ProductCategory.getValue());
		EntityData productCategoryData = new EntityData();
		// This is the parameter's integer form, with 1 as the fallback. The comparison below uses
		// == on a boxed Integer, which relies on Integer's cache of small values for the test
		// against 1 to hold.
		final Integer SetDefaultCategory = ParameterManager.getInteger(ParameterType.SetDefaultCategory, 1);
		// The category list's context data carries the selected warehouse and the parameter value,
		// and the category data source is filtered with it when it loads.
		productCategoryData.setValue(productCategory, "WarehouseId", ((ProductWarehouse)productWarehouseData).getWarehouseId());
		productCategoryData.setValue(productCategory, "ParameterValue", SetDefaultCategory);
		
		// Only when canDelete is true and the parameter equals 1 is the product's current category
		// added as ProductCategoryId, and only if that category is not marked as the default one.
		if(canDelete && SetDefaultCategory == 1)
		{
			if(((Product)product).getCategoryId() != null )
			{
				ProductCategory productCategoryDefault = ProductCategory.find(((Product)product).getCategoryId());
				if (productCategoryDefault.getDefault() == false)
					productCategoryData.setValue(productCategory, "ProductCategoryId", productCategoryDefault.getCategoryId());
			}
		}
		
		String productCategoryCaption = context.getResources().getString(R.string.ProductCategory);
		// The category combo is editable when the boolean form of SetDefaultCategory is false and
		// a warehouse was given, or whenever canDelete is true.
		final ComboBox cbProductCategory = addComboBoxControl(context, productCategoryCaption, true, ((!ParameterManager.getBoolean(ParameterType.SetDefaultCategory, true) && warehouseId != 0) || canDelete), RepositoryType.ProductCategoryList, "CategoryId", "Name", "CategoryId", product, productCategoryData);
		
		// The category stays required even when the combo is disabled, so a disabled, empty
		// category still counts as missing.
		cbProductCategory.setRequiredWithoutEnabled(true);
		
		if(warehouseId == 0)
		{
			// This listener is installed only when no warehouse was passed in. Picking a warehouse
			// enables the category combo and reloads it for that warehouse. The manual handler
			// replaces the default one, so handleItemSelected is called explicitly.
			cbWarehouse.getManager().setOnItemSelected(() -> 
			{

				try
				{
					cbProductCategory.setEnabled(true);

					// handleItemSelected runs before the warehouse id is read back from
					// productWarehouseData, so the refresh uses what the selection handling stored
					// there.
					cbWarehouse.getManager().handleItemSelected();

					Entity entity = new Entity(EntityType.ProductCategory.getValue());
					EntityData entityData = new EntityData();
					// A new context is built for each selection, with the warehouse id and
					// parameter value but without the ProductCategoryId entry the initial context
					// may hold.
					entityData.setValue(entity, "WarehouseId", ((ProductWarehouse)productWarehouseData).getWarehouseId());
					entityData.setValue(entity, "ParameterValue", SetDefaultCategory);


					cbProductCategory.getManager().refresh(entityData);
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleException(ex);
				}
			});
		}
		else
		{
			// When a warehouse was given and the boolean form of the parameter is set, the
			// warehouse's default category id from the repository is preselected.
			if(ParameterManager.getBoolean(ParameterType.SetDefaultCategory, true))
			{
				int defaultId = new ProductCategoryRepository(null).getDefaultProductCategoryId(warehouseId);
				cbProductCategory.setSelectedObject(defaultId);
			}
		}
		panel.addControl(cbProductCategory, new ControlLayoutInfo(panelIteration++, null));
		
		String catalogIndexCaption = context.getResources().getString(R.string.ColumnCatalogIndexName);
		panel.addControl(addTextBoxControl(context, catalogIndexCaption, true, true, "CatalogIndex", product), new ControlLayoutInfo(panelIteration++, null));
		
		String tradeIndexCaption = context.getResources().getString(R.string.ColumnTradeIndexName);
		panel.addControl(addTextBoxControl(context, tradeIndexCaption, true, true, "TradeIndex", product), new ControlLayoutInfo(panelIteration++, null));
		
		// The location list gets a null WarehouseId and AllWarehouses = 1 as its context, so it
		// loads without a warehouse filter from this code.
		Entity flatLocationEntity = new Entity(EntityType.FlatLocation.getValue());
		EntityData flatLocationData = new EntityData();
		flatLocationData.setValue(flatLocationEntity, "WarehouseId", null);
		flatLocationData.setValue(flatLocationEntity, "AllWarehouses", 1);
		String locationCaption = context.getResources().getString(R.string.FlatLocation);
		// This is the only combo here with isRequired false. It binds to the product property
		// "Test" and takes its values from FlatLocationId.
		panel.addControl(addComboBoxControl(context, locationCaption, false, true, RepositoryType.FlatLocationList, "Test", "Name", "FlatLocationId", product, flatLocationData), new ControlLayoutInfo(panelIteration++, null));
		
		Product productCp = ((Product) product);
		
		// add an additional attributes
		if (productAttributes != null && productAttributes.getSize() > 0)
		{
			// The attributes are stored on the product before any attribute control is built.
			productCp.setProductAttrs(productAttributes);
			
			Panel myAddGrpPnl = null;
			ComboBox myAddControl = null;
			DatePickerView datePicker = null;
			TextBox myAddTxtBox = null;
			String myAddTxtName = null;
			AttributeType myAddAttrType = null;
			BasePersistanceEntityElement myAddBds = null;
			boolean myAddIsEnabled = false;
			
			// Each visible attribute becomes exactly one control, chosen in this order: a
			// dictionary combo if DictId is positive, otherwise a combo from the pipe-separated
			// list values, otherwise a text box. Attributes that are hidden, or whose type has no
			// case below, produce no control.
			for (int i = 0; i < productAttributes.getSize(); i++)
			{
				// A missing attribute name falls back to "Pole" plus the attribute's sequence
				// number, so sequence 4 gives "Pole4".
				myAddTxtName = productAttributes.getName(i) != null ? productAttributes.getName(i) : "Pole" + productAttributes.getSequence(i);
				myAddAttrType = productAttributes.getAttributeType(i);
				myAddBds = (BasePersistanceEntityElement)productAttributes.getEntityElement(i);
				myAddIsEnabled = productAttributes.getIsEditable(i);
				myAddTxtBox = null;
				datePicker = null;

				// Attributes whose sequence is outside 1..10, or for which the user lacks modify
				// access, are skipped before any control is made.
				if (!canShowItem(productAttributes.getSequence(i)))
				{
					myAddControl = null;
					continue;
				}
				
				// The group label and group panel are created once, on the first visible
				// attribute. Later attributes reuse the non-null myAddGrpPnl.
				if (myAddGrpPnl == null)
				{
					String label = context.getResources().getString(R.string.AddField);
					WizardHelper.createGroupLabel(context, label);
					myAddGrpPnl = WizardHelper.createGroupPanel(context);
				}
				
				// A positive DictId turns any attribute into a Choice, whatever its declared type.
				// A DictId that is not numeric makes parseInt throw NumberFormatException, which
				// ends the whole page build.
				if (productAttributes.getDictId(i) != null && Integer.parseInt(productAttributes.getDictId(i)) > 0)
					myAddAttrType = AttributeType.Choice;

				switch (myAddAttrType)
				{

				case Choice:

						AttributeDetailRepository attributeDetailRepository = new AttributeDetailRepository(null);
						// The dictionary entries are loaded by DictId. If the dictionary is empty,
						// no control is created and the loop moves on through the continue below.
						List<AttributeDetail> attributeDeatails = attributeDetailRepository.getAttributeDetailList(new EntityIdentity("DictId", productAttributes.getDictId(i)));

						if (!attributeDeatails.isEmpty())
						{
							ArrayList<String> captions = new ArrayList<String>();
							ArrayList<Integer> witch= new ArrayList<Integer>();

							int index = 0;
							int defaultIndex = 0;
							// Captions come from the entry names and values from the entry ids, in
							// repository order. The default index is the last entry whose name
							// equals the attribute's default value, or 0 when no name matches. For
							// example, with entries [A, B, C] and default "B", the id at index 1
							// is the one preselected.
							for (AttributeDetail attribute : attributeDeatails)
							{
								captions.add(attribute.getName());
								witch.add(attribute.getAttributeDetailId());

								// does this value should be default value
								if (attribute.getName().equals(productAttributes.getDefValue(i)))
									defaultIndex = index;

								index++;
							}

							// The combo is bound to the attribute element's "Value" property. The
							// position argument is the attribute index plus one.
							myAddControl = WizardHelper.addComboBoxControl(context, panel, i + 1, myAddBds, "Value", myAddTxtName,
									captions.toArray(new String[] {}), witch.toArray(new Integer[] {}),
									productAttributes.getIsRequired(i), true, true);

							// The default is applied only when canDelete is false. When no name
							// matched the default, the first entry is selected.
							if (!canDelete && !witch.isEmpty())
								myAddControl.setSelectedValue(witch.get(defaultIndex));

							String selectedValueString = myAddControl.getSelectedValueString();

							// The editable flag is applied only once something is selected. A
							// combo with an empty selection stays enabled, so a required field can
							// still be filled in.
							if (selectedValueString != null && !selectedValueString.isEmpty())
							{
								myAddControl.setEnabled(myAddIsEnabled);
							}

						}

						// dictionary attributes are fully handled by the combo box
						continue;
				case Date:
					datePicker = new DatePickerView(context);
					datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					datePicker.setDialogMode(true);
					datePicker.setLabelText(myAddTxtName);
					datePicker.setShouldZeroTime(true);
					break;
				case Integer:
				case Real:
				case Text:
				case Hyperlink:
					break;
				default:
					// other attribute types get no control
					continue;
				}

				// Non-empty list values make a combo even for Date, Integer, Real, Text or
				// Hyperlink attributes. When that happens myAddTxtBox stays null, so none of the
				// mask handling below applies.
				if (productAttributes.getListValues(i) != null && !productAttributes.getListValues(i).isEmpty())
				{
					ArrayList<String> myAddListValues = new ArrayList<String>();
					ArrayList<Integer> myAddListIds = new ArrayList<Integer>();
					// The split is on a literal "|", and String.split drops trailing empty
					// strings. So "S|M|L|" gives three items.
					String[] tmpListVals = productAttributes.getListValues(i).split("\\|");
					int index = 0;
					int defaultIndex = 0;
					
					for (String listVal : tmpListVals)
					{
						myAddListValues.add(listVal);
						// The value stored for each item is its zero-based position, not its text.
						// For "S|M|L" with default "M" the ids are 0, 1 and 2, and 1 is
						// preselected.
						myAddListIds.add(index); 
						//does this value should be default value
						if (listVal.equals(productAttributes.getDefValue(i)))
							defaultIndex = index;
						
						index++;
					}

					
					// This uses the same binding and position scheme as the dictionary combo, but
					// the values are list positions.
					myAddControl = WizardHelper.addComboBoxControl(context, panel, i + 1, myAddBds, "Value", myAddTxtName, 
							myAddListValues.toArray(new String[] {}), myAddListIds.toArray(new Integer[]{}), 
							productAttributes.getIsRequired(i), true, true);
					
					if (!canDelete && !myAddListIds.isEmpty())
						myAddControl.setSelectedValue(myAddListIds.get(defaultIndex));
					
					String selectedValueString = myAddControl.getSelectedValueString();
					
					if (selectedValueString != null && !selectedValueString.isEmpty())
						myAddControl.setEnabled(myAddIsEnabled);
										
				}
				else
				{
					// The text box is bound to the attribute element's "Value" property and starts
					// out enabled.
					myAddTxtBox = WizardHelper.addTextBoxControl(context, panel, i + 1, myAddBds, "Value", myAddTxtName, 
							productAttributes.getIsRequired(i), true, true);
					// The attribute type is stored in the view's tag, so code that holds only the
					// view can tell how to treat it.
					myAddTxtBox.setTag(myAddAttrType);
					// The default value is written only when canDelete is false. For Date
					// attributes, this raw text stays in place if the date conversion further down
					// fails.
					if (!canDelete)
						myAddTxtBox.setText(productAttributes.getDefValue(i));
					
					String textValue = myAddTxtBox.getTextValue();
					if (textValue != null && !textValue.isEmpty())
						myAddTxtBox.setEnabled(myAddIsEnabled);
				}
			
				// Runs only when a text box was created. The editable flag is applied here whether
				// or not the box has text, and this setting is the one that sticks.
				if (myAddTxtBox != null)
				{
					myAddTxtBox.setEnabled(myAddIsEnabled);
					if (myAddAttrType == AttributeType.Integer)
					{						
						// Integer attributes get a signed numeric keyboard. A length filter is
						// added only when the mask has more than one character.
						myAddTxtBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);													
						String mask = productAttributes.getMask(i);
						
						if (mask != null && mask.length() > 1)
						{							
							// The first run of digits in the mask gives the maximum length: "N5"
							// gives 5 and "12N3" gives 12. A mask with no digits falls back to 8.
							Pattern number = Pattern.compile("\\d+");
							Matcher matcher = number.matcher(mask);
							
							int fSize;
							if (matcher.find()) 
							{
								fSize = Integer.parseInt(matcher.group());		
											
							}	
							else
							{
								fSize = 8;
							}
							
							final int finalSize = fSize;
							InputFilter[] filters = new InputFilter[1];
							// Works on the whole text the field would hold after the edit.
							// Returning "" rejects the edit and returning null accepts it.
							filters[0] = new InputFilter() {
							@Override
							public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart,int dend)
								{
									// Joins the untouched prefix, the full source text and the
									// untouched suffix to preview the result. Deleting everything
									// gives "", which passes all three checks.
									String result = dst.subSequence(0, dstart) + src.toString()+ dst.subSequence(dend, dst.length());

									if (!result.matches("\\d*")) {
										return "";
									}

									// A leading zero is rejected once there is more than one
									// digit. "0" is allowed, but "05" is not.
									if (result.startsWith("0") && result.length() > 1) {
										return "";
									}

									// With a size of 5, "12345" is accepted and typing a sixth
									// digit is rejected.
									if (result.length() > finalSize) {
										return "";
									}

									return null;   // Return null to allow the edit
							}};
							myAddTxtBox.setFilters(filters);
						}
						
					}
					else if(myAddAttrType == AttributeType.Text)
					{
						// A Text attribute keeps the default keyboard and gets only a length limit
						// taken from its mask.
						String mask = productAttributes.getMask(i);
						if (mask != null && mask.length() > 1)
						{ 
							// Every digit in the mask is joined into one number, so "C30" gives 30
							// and "1x2" gives 12. A mask with no digits gets no filter.
							String maskSize = mask.replaceAll("[^0-9]","");
							if (!maskSize.isEmpty())
							{
								int fSize = Integer.parseInt(maskSize);
								myAddTxtBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(fSize) });
							}
						}
					}
					else if (myAddAttrType == AttributeType.Real)
					{
						myAddTxtBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						
						String mask = productAttributes.getMask(i);
						if (mask != null && mask.length() > 1)
						{
								
							int after,before;
							// The mask needs two digit groups separated by at least one non-digit.
							// "10,3" allows 10 digits before the point and 3 after it. If the
							// pattern does not match, the limits are 14 and 2.
							Pattern number = Pattern.compile("(\\d+)\\D+(\\d+)");
							Matcher matcher = number.matcher(mask);
							
							// Both groups are mandatory in this pattern, so after a successful
							// find the null checks always pass.
							if (matcher.find() && (matcher.group(1) != null && matcher.group(2) != null)) 
							{
								before = Integer.parseInt(matcher.group(1));
								after = Integer.parseInt(matcher.group(2));							
											
							}	
							else
							{
								before = 14;
								after = 2;
							}
							
						   final int maxDigitsBeforeDecimalPoint=before;
						   final int maxDigitsAfterDecimalPoint=after;
						   
						   InputFilter moneyFilter = new InputFilter() {

							   
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
									// Previews the text after the edit, in the same way as the
									// integer filter.
									String result = dest.subSequence(0, dstart) + source.toString()+ dest.subSequence(dend, dest.length());
						
									if (result.isEmpty()) {
										//this is possible if characters are deleted.
										return null;
									}
						
									// Only digits with at most one "." are allowed. A comma, a
									// minus sign or a second point is rejected. "12." passes this
									// check, and split then gives ["12"].
									if (!result.matches("\\d*(\\.\\d*)?")) {//allow for digits only before and digits only after selected decimalPointSplitter.
										return "";
									}
						
									String[] integralAndFractional = result.split("\\.");
						
									// a lone "." splits into no parts
									if (integralAndFractional.length > 0 && integralAndFractional[0].length() > maxDigitsBeforeDecimalPoint) {
										return "";
									}
						
									// With limits of 14 and 2, "3.14" is accepted and "3.141" is
									// rejected. The part before the point is checked only against
									// its own limit.
									if (integralAndFractional.length > 1 && integralAndFractional[1].length() > maxDigitsAfterDecimalPoint) {
										return "";
									}
						
									return null;
								}
							};
							
							myAddTxtBox.setFilters(new InputFilter[] { moneyFilter });
						}
						
					}
					else if(myAddAttrType == AttributeType.Date)
					{
						// Date attributes become a text box that cannot take focus. Taps go to the
						// click listener, which receives datePicker. That picker exists only when
						// the type really is Date, not when a DictId forced Choice.
						myAddTxtBox.setFocusable(false);
						myAddTxtBox.setFocusableInTouchMode(false);
						myAddTxtBox.setRequired(productAttributes.getIsRequired(i));
						// The click listener is given both the text box and the dialog-mode picker
						// created in the Date case above.
						myAddTxtBox.setOnClickListener(new AttributeTextChangedListener(myAddTxtBox, datePicker));
						if (!canDelete)
						try 
						{
							// A default given as an integer day count is shown as yyyy-MM-dd. Any
							// parse or format failure is swallowed, and the raw default set
							// earlier remains.
							myAddTxtBox.setText(formatDate(Integer.parseInt(productAttributes.getDefValue(i))));
						}
						catch (Exception e) {}
					}
				}
			}
		}
		scrollView.addView(panel);
		return scrollView;
	}
	
	/**
	 * Only sequences 1..10 can be shown. Each one maps to the access code 100 plus the sequence,
	 * so sequence 3 checks code 103. The attribute is shown only if the user has modify access for
	 * that code.
	 */
	private static boolean canShowItem (int sequence) throws Exception 
	{
		if (sequence < 1 || sequence > 10)
			return false;
		
		AccessCode ac = AccessCode.getType(100 + sequence);
		return new AccessDefinitionRepository(null).CheckAccessDefinition(ac, AccessRange.KModyfikacja, null, null);
	}
		
	/**
	 * Formats the date from convertFromCustomDays as year-month-day with a new SimpleDateFormat on
	 * each call, using the default locale.
	 */
	private static String formatDate(int customDays) 
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(convertFromCustomDays(customDays));
	}
	/**
	 * Calendar.add with DAY_OF_YEAR carries over into the month and year, so large offsets cross
	 * year boundaries correctly.
	 */
	private static Date convertFromCustomDays(int customDays) 
	{
		Calendar baseDate = Calendar.getInstance();
		baseDate.set(2025, Calendar.MAY, 13);
		
		// Counts forwards from the fixed base date set above. customDays 81951 gives the base
		// date itself, 81952 gives the day after it, and 81950 the day before. The time of day
		// stays at whatever Calendar.getInstance() returned.
		baseDate.add(Calendar.DAY_OF_YEAR, customDays - 81951);
		
		return baseDate.getTime();
	}
	
	/**
	 * Builds the stock, unit, tax and price page. It uses a plain vertical Panel rather than
	 * createPanel, so this page has no padding or margin. Stock and price fields are bound to
	 * productWarehouse, while tax, promotion and discount fields are bound to product.
	 */
	public static ScrollView createScrollViewForUnitsPage(Context context, BasePersistanceEntityElement product, BasePersistanceEntityElement productWarehouse) throws Exception
	{
		int panelIteration = 1;
		ScrollView scrollView = new ScrollView(context);
		Panel panel = new Panel(context);
		panel.setOrientation(Panel.VERTICAL);
		
		String title = context.getResources().getString(R.string.MinStock);
		final TextBox txtStockMim = addTextBoxControl(context, title, false, true, "StockMinimumString", productWarehouse);
		txtStockMim.setKeyboardType(KeyboardType.Numeric);
		panel.addControl(txtStockMim, new ControlLayoutInfo(panelIteration++, null));
		
		String maxStockTitle = context.getResources().getString(R.string.MaxStock);
		final TextBox txtStockMax = addTextBoxControl(context, maxStockTitle, false, true, "StockMaximumString", productWarehouse);
		txtStockMax.setKeyboardType(KeyboardType.Numeric);
		panel.addControl(txtStockMax, new ControlLayoutInfo(panelIteration++, null));
		
		Unit defaultUnit = getDefaultUnit();
		
		Entity unit = new Entity(EntityType.Unit.getValue());
		EntityData entityData = new EntityData();
		// A single Distinct context object is shared by all three unit combos, so each of them
		// loads its list with that flag.
		entityData.setValue(unit, "Distinct", true);
		
		String unitStockTitle = context.getResources().getString(R.string.txtUnitMagazynowania);
		final ComboBox cbStockUnit = addComboBoxControl(context, unitStockTitle, true, true, RepositoryType.UnitList, "UnitId", "Name", "UnitId", productWarehouse, entityData);
		// All three unit combos preselect the same default unit from getDefaultUnit. Nothing is
		// preselected when the repository has no units.
		if (defaultUnit != null)
			cbStockUnit.setSelectedObject(defaultUnit.getUnitId());
		panel.addControl(cbStockUnit, new ControlLayoutInfo(panelIteration++, null));
		
		String unitPurchaseTitle = context.getResources().getString(R.string.txtUnitPurchaise);
		final ComboBox cbPurchaseUnit = addComboBoxControl(context, unitPurchaseTitle, true, true, RepositoryType.UnitList, "PurchaseUnitId", "Name", "UnitId", productWarehouse, entityData);
		if(defaultUnit != null)
			cbPurchaseUnit.setSelectedObject(defaultUnit.getUnitId());
		panel.addControl(cbPurchaseUnit, new ControlLayoutInfo(panelIteration++, null));
		
		String unitSaleTitle = context.getResources().getString(R.string.txtUnitSale);
		final ComboBox cbSaleUnit = addComboBoxControl(context, unitSaleTitle, true, true, RepositoryType.UnitList, "SaleUnitId", "Name", "UnitId", productWarehouse, entityData);
		if(defaultUnit != null)
			cbSaleUnit.setSelectedObject(defaultUnit.getUnitId());		
		panel.addControl(cbSaleUnit, new ControlLayoutInfo(panelIteration++, null));
		
		String taxPurchaseTitle = context.getResources().getString(R.string.txtVATPurch);
		final ComboBox cbPurchaseTax = addComboBoxControl(context, taxPurchaseTitle, false, true, RepositoryType.TaxList, "TaxPurchaseValueCombo", "Name", "TaxId", product, null);
		// Both tax combos start with 6 selected. They are bound to the product's
		// TaxPurchaseValueCombo and TaxSaleValueCombo.
		cbPurchaseTax.setSelectedObject(6);
		panel.addControl(cbPurchaseTax, new ControlLayoutInfo(panelIteration++, null));
		
		String taxSaleTitle = context.getResources().getString(R.string.txtVATSell);
		final ComboBox cbSaleTax = addComboBoxControl(context, taxSaleTitle, false, true, RepositoryType.TaxList, "TaxSaleValueCombo", "Name", "TaxId", product, null);
		cbSaleTax.setSelectedObject(6);
		panel.addControl(cbSaleTax, new ControlLayoutInfo(panelIteration++, null));
		
		String nettoPurchase = context.getResources().getString(R.string.PurchaseNetPrice);
		final TextBox txtNettoPurchase =  addTextBoxControl(context, nettoPurchase, false, true, "PurchaseNetPriceString", productWarehouse);
		txtNettoPurchase.setKeyboardType(KeyboardType.Numeric);
		
		InputFilter[] inputFilter= new InputFilter[1];
		
		// All four price fields on this page get the same DigitsInputFilter(8, 2, 100000000),
		// which replaces any filters already on the box.
		inputFilter[0] = new DigitsInputFilter(8,2, 100000000);
        txtNettoPurchase.setFilters(inputFilter);
		
		// When the net purchase price loses focus, the gross purchase price is recalculated from
		// it and the product's purchase tax rate. Nothing happens if either value is null. A gross
		// price typed earlier is overwritten.
		txtNettoPurchase.setOnFocusChangeListener((v, hasFocus) -> 
		{
			if (!hasFocus)
			{
				Product tempProduct = ((Product) product);
				
				if(tempProduct.getTaxPurchaseValue() != null)
				{
					ProductWarehouse pw = ((ProductWarehouse) productWarehouse);
					if(pw.getPurchaseNetPrice() != null)
					{
						BigDecimal tax = tempProduct.getTaxPurchaseValue();
						BigDecimal netto = pw.getPurchaseNetPrice();
						
						// The tax is a percentage, so 23 gives a multiplier of 1.23.
						float taxValue = 1.0f + (tax.floatValue() / 100.0f);						
						// Rounds to two decimals in float arithmetic. A net price of 10.00 at 23
						// gives 1230 / 100 = 12.3, stored as the string "12.3".
						float taxValueResult = ((float)Math.round(netto.floatValue() * taxValue * 100.0f )) / 100.0f;
						
						try 
						{
							((ProductWarehouse) productWarehouse).setPurchaseGrossPriceString(Float.toString(taxValueResult));
						}
						catch (Exception ex)
						{
							ExceptionHandler.handleException(ex);
						}
					}
				}
				
			}
		});
		
		panel.addControl(txtNettoPurchase, new ControlLayoutInfo(panelIteration++, null));
		
		String grossPurchaseTitle = context.getResources().getString(R.string.PurchaseGrossPrice);
		final TextBox txtGrossPurchase = addTextBoxControl(context, grossPurchaseTitle, false, true, "PurchaseGrossPriceString", productWarehouse);
		txtGrossPurchase.setKeyboardType(KeyboardType.Numeric);
		
		inputFilter = new InputFilter[1];
		inputFilter[0] = new DigitsInputFilter(8,2, 100000000);
		txtGrossPurchase.setFilters(inputFilter);
		
		panel.addControl(txtGrossPurchase, new ControlLayoutInfo(panelIteration++, null));
		
		String promoSales = context.getResources().getString(R.string.Discountable);
		// The discount checkbox is bound to the product's Discountable flag through "IsChecked".
		panel.addControl(addCheckBoxControl(context, promoSales, "Discountable", product), new ControlLayoutInfo(panelIteration++, null));
		
		String promoStart = context.getResources().getString(R.string.PromoDateBeg);
	    panel.addControl(addDateTimePickerControl(context, promoStart, "PromoDateBeg", product), new ControlLayoutInfo(panelIteration++, null));    
	    
		String promoTo = context.getResources().getString(R.string.PromoDateEnd);
		panel.addControl(addDateTimePickerControl(context, promoTo, "PromoDateEnd", product), new ControlLayoutInfo(panelIteration++, null));
		
		String promoNetto =  context.getResources().getString(R.string.DiscountNetPrice);
		// The promotional net price is bound to the product, not to the warehouse data.
		final TextBox txtNettoPromo = addTextBoxControl(context, promoNetto, false, true, "PromoNetPriceString", product);
		txtNettoPromo.setKeyboardType(KeyboardType.Numeric);
		
		inputFilter = new InputFilter[1];	
		inputFilter[0] = new DigitsInputFilter(8,2, 100000000); 
		txtNettoPromo.setFilters(inputFilter);
		
		
		// This works like the purchase price listener, but it reads the promotional net price and
		// writes the promotional gross price. It also uses the product's purchase tax rate.
		txtNettoPromo.setOnFocusChangeListener((v, hasFocus) -> 
		{
			if (!hasFocus)
			{
				Product tempProduct = ((Product) product);
				if(tempProduct.getTaxPurchaseValue() != null )
				{
					if( tempProduct.getPromoNetPrice() != null)
					{
						// With a promotional net price of 5.00 and a tax of 8, this gives
						// round(540.0) / 100 = 5.4.
						BigDecimal tax = tempProduct.getTaxPurchaseValue();
						BigDecimal netto = tempProduct.getPromoNetPrice();
						
						float taxValue  = 1.0f + (tax.floatValue() / 100.0f);
						float taxValueResult = ((float) Math.round(netto.floatValue() * taxValue * 100.0f)) / 100.0f;
						
						try {
							((Product) product).setPromoGrossPriceString(Float.toString(taxValueResult));
						}
						catch (Exception ex)
						{
							ExceptionHandler.handleException(ex);
						}
					}
				}
			}
		});
		
		
		panel.addControl(txtNettoPromo, new ControlLayoutInfo(panelIteration++, null));
		
		String txtPromoGross =  context.getResources().getString(R.string.DiscountGrossPrice);
		final TextBox txtGrossPromo = addTextBoxControl(context, txtPromoGross, false, true, "PromoGrossPriceString", product);
		txtGrossPromo.setKeyboardType(KeyboardType.Numeric);
		
		inputFilter = new InputFilter[1];
		inputFilter[0] = new DigitsInputFilter(8,2, 100000000);
		txtGrossPromo.setFilters(inputFilter);
		
		
		panel.addControl(txtGrossPromo, new ControlLayoutInfo(panelIteration++, null));
		
		String promoDiscountTitle = context.getResources().getString(R.string.PromoPriceDiscountable);
		panel.addControl(addCheckBoxControl(context, promoDiscountTitle, "PromoPriceDiscountable", product), new ControlLayoutInfo(panelIteration++, null));
		
		String txtAdditionMin  = context.getResources().getString(R.string.DHColumnAdditionName);
		final TextBox txtMarkUp = addTextBoxControl(context, txtAdditionMin, false, true, "MinMarkUpString", productWarehouse);
		txtMarkUp.setKeyboardType(KeyboardType.Numeric);
		
		panel.addControl(txtMarkUp, new ControlLayoutInfo(panelIteration++, null));
		
		scrollView.addView(panel);
		return scrollView;
	}
	
	/**
	 * Builds a page with three unrequired, enabled text boxes bound to the product's producer,
	 * producer index and country.
	 */
	public static ScrollView createScrollViewForProducerPage(Context context, BasePersistanceEntityElement product) throws Exception
	{
		int panelIteration = 1;
		ScrollView scrollView = new ScrollView(context);
		Panel panel = createPanel(context);
		
		String producerType = context.getResources().getString(R.string.txtProducent);
		panel.addControl(addTextBoxControl(context, producerType, false, true, "Producer", product), new ControlLayoutInfo(panelIteration++, null));
		
		String idProducer = context.getResources().getString(R.string.txtIdProducer);
		panel.addControl(addTextBoxControl(context, idProducer, false, true, "IndexProducer", product), new ControlLayoutInfo(panelIteration++, null));
		
		String countryType =  context.getResources().getString(R.string.txtCountry);
		panel.addControl(addTextBoxControl(context, countryType, false, true, "Country", product), new ControlLayoutInfo(panelIteration++, null));
		
		scrollView.addView(panel);
		return scrollView;
	}
	
	/**
	 * Builds a page with three text areas for description, remarks and warning, plus a checkbox
	 * that controls whether the warning is shown. All are bound to the product.
	 */
	public static ScrollView createScrollViewForDescriptionRemarksPage(Context context, BasePersistanceEntityElement product) throws Exception
	{
		int panelIteration = 1;
		ScrollView scrollView = new ScrollView(context);
		Panel panel = createPanel(context);
		
		String description = context.getResources().getString(R.string.txtDescription);
		final TextBox txtDescription = addTextBoxControl(context, description, false, true, "Description", product);
		// setSingleLine(false) is called after the factory forces single-line mode, so these boxes
		// become seven-line multi-line fields.
		txtDescription.setLines(7);
		txtDescription.setSingleLine(false);
		panel.addControl(txtDescription, new ControlLayoutInfo(panelIteration++, null));
		
		String remarks = context.getResources().getString(R.string.DARemarksLabel);
		final TextBox txtRemarks = addTextBoxControl(context, remarks, false, true, "Remarks", product);
		txtRemarks.setLines(7);
		txtRemarks.setSingleLine(false);
		panel.addControl(txtRemarks, new ControlLayoutInfo(panelIteration++, null));
		
		String warning = context.getResources().getString(R.string.warning);
		final TextBox txtWarning = addTextBoxControl(context, warning, false, true, "Warning", product);
		txtWarning.setLines(7);
		txtWarning.setSingleLine(false);
		panel.addControl(txtWarning, new ControlLayoutInfo(panelIteration++, null));
			
		String warningShow = context.getResources().getString(R.string.ShowWarningLabel);
		panel.addControl(addCheckBoxControl(context, warningShow, "ShowWarning", product), new ControlLayoutInfo(panelIteration++, null));
		scrollView.addView(panel);
		return scrollView;
	}
	
	/**
	 * Builds a page with the original name, SWWKU, PKWiU, PLU and CN code fields bound to the
	 * product. Three of the captions are literal codes rather than string resources.
	 */
	public static ScrollView createScrollViewForOtherPage(Context context, BasePersistanceEntityElement product) throws Exception
	{
		int panelIteration = 1;
		ScrollView scrollView = new ScrollView(context);
		Panel panel = createPanel(context);
		
		String orNameTitle = context.getResources().getString(R.string.txtOrName);
		panel.addControl(addTextBoxControl(context, orNameTitle, false, true, "OriginalName", product), new ControlLayoutInfo(panelIteration++, null));
		
		String swwkuTitle = "SWWKU";
		panel.addControl(addTextBoxControl(context, swwkuTitle, false, true, "SWWKU", product), new ControlLayoutInfo(panelIteration++, null));
		
		String pkwiuTitle =  "PKWiU";
		panel.addControl(addTextBoxControl(context, pkwiuTitle, false, true, "PKWIU", product), new ControlLayoutInfo(panelIteration++, null));
		
		String pluTitle = "PLU";
		final TextBox txtPLU = addTextBoxControl(context, pluTitle, false, true, "PLU", product);
		
		// The PLU box is pre-filled with the value from getLatestPLU after its binding is
		// attached, and it accepts only unsigned digits.
		txtPLU.setText(getLatestPLU());
		txtPLU.setInputType(InputType.TYPE_CLASS_NUMBER);
		panel.addControl(txtPLU, new ControlLayoutInfo(panelIteration++, null));
		
		String cnTitle = context.getResources().getString(R.string.CNCode);
		panel.addControl(addTextBoxControl(context, cnTitle, false, true, "CN_Code", product), new ControlLayoutInfo(panelIteration++, null));

		scrollView.addView(panel);
		return scrollView;
	}
	
	/**
	 * Shared factory for single-line text boxes that fill the parent's width, with scaled padding
	 * of 4 horizontally and 7 vertically. When the element is non-null, sourcePropertyName is
	 * bound to the box's TextValue.
	 */
	private static TextBox addTextBoxControl(Context context, String caption, boolean isRequired, boolean isEnabled, String sourcePropertyName, BasePersistanceEntityElement persistanceElement) throws Exception
	{		
		TextBox textBox = new TextBox(context);
		textBox.setLabelText(caption);
		textBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textBox.setRequired(isRequired);
		textBox.setEnabled(isEnabled);
		textBox.setSingleLine(true);

		int padding_4 = DisplayMeasure.getInstance().scalePixelLength(4);
		int padding_7 = DisplayMeasure.getInstance().scalePixelLength(7);
		textBox.setPadding(padding_4, padding_7, padding_4, padding_7);
		
		if (persistanceElement != null)
		{
			// No binding is added for a null element, so the box then holds text that is never
			// written anywhere.
			textBox.addBinding(new Binding(persistanceElement, textBox, sourcePropertyName, "TextValue"));
		}
		
		return textBox;
	}

	/**
	 * Shared factory for list combos. columnMapping names the column that is displayed and
	 * valueMapping the one that is used as the value. The data source loads here, with the context
	 * data, before the combo is returned, so a repository failure is thrown from the page builder.
	 */
	private static ComboBox addComboBoxControl(Context context, String caption, boolean isRequired, boolean isEnabled, RepositoryType repositoryType, String sourcePropertyName, 
			                                   String columnMapping, String valueMapping, BasePersistanceEntityElement persistanceElement, EntityData contextData) throws Exception
	{
		ComboBox comboBox = new ComboBox(context);
		comboBox.setLabelText(caption);
		comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		comboBox.setRequired(isRequired);
		comboBox.setEnabled(isEnabled);
		
		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ComboBoxContentFactory.ListType.List);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);
		// When the loaded list has exactly one row, that row is selected automatically.
		comboBoxManager.setSelectFirstItemIfOnlyOne(true);
		
		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(repositoryType.getValue());
		DataSource dataSource = new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null);
		// contextData may be null, as for the warehouse and tax combos. In that case the
		// repository gets no extra filter from this code.
		dataSource.setContextData(contextData);
		dataSource.load();		
		comboBoxManager.setDataSource(dataSource);
		
		if (persistanceElement != null)
		{
			// The element's property is bound to the combo's SelectedValue, so the stored value
			// comes from the valueMapping column.
			comboBox.addBinding(new Binding(persistanceElement, comboBox, sourcePropertyName, "SelectedValue"));
		}
		
		return comboBox;
	}

	/**
	 * Builds a full-width checkbox whose IsChecked is bound to the element's property when the
	 * element is non-null.
	 */
	private static CheckBox addCheckBoxControl(Context context, String caption, String sourcePropertyName, BasePersistanceEntityElement persistanceElement) throws Exception
	{
		CheckBox checkBox = new CheckBox(context);
		checkBox.setLabelText(caption);
		checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (persistanceElement != null)
		{
			checkBox.addBinding(new Binding(persistanceElement, checkBox, sourcePropertyName, "IsChecked"));
		}
		
		return checkBox;
	}	
	
	/**
	 * Builds an enabled, optional date picker in dialog mode, bound through its Date property when
	 * the element is non-null.
	 */
	private static DateTimePicker addDateTimePickerControl(Context context, String caption, String sourcePropertyName, BasePersistanceEntityElement persistanceElement) throws Exception
	{
		DateTimePicker dateTimePicker = new DateTimePicker(context);
		dateTimePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dateTimePicker.setDialogMode(true);
		// The horizontal padding reuses the view's own fading-edge length, and the vertical
		// padding is zero.
		dateTimePicker.setPadding(dateTimePicker.getHorizontalFadingEdgeLength(), 0, dateTimePicker.getHorizontalFadingEdgeLength(), 0);
		dateTimePicker.setLabelText(caption);
		dateTimePicker.setEnabled(true);
		dateTimePicker.setRequired(false);
		
		if (persistanceElement != null)
		{
			dateTimePicker.addBinding(new Binding(persistanceElement, dateTimePicker, sourcePropertyName, "Date"));
		}
				
		return dateTimePicker;
	}
	
	/**
	 * Vertical panel with scaled padding (4, 2, 4, 15) and scaled margins (4, 5, 4, 5), used by
	 * every page except the units page.
	 */
	private static Panel createPanel(Context context)
	{
		Panel panel = new Panel(context);
		panel.setOrientation(Panel.VERTICAL);
		panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(4), 
						 DisplayMeasure.getInstance().scalePixelLength(2), 
						 DisplayMeasure.getInstance().scalePixelLength(4), 
						 DisplayMeasure.getInstance().scalePixelLength(15)	);
		panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4),
										DisplayMeasure.getInstance().scalePixelLength(5),
										DisplayMeasure.getInstance().scalePixelLength(4),
										DisplayMeasure.getInstance().scalePixelLength(5)));
		
		return panel;
	}
	
	/**
	 * Asks a new ProductRepository for the latest PLU and returns that string unchanged.
	 */
	private static String getLatestPLU() throws Exception 
	{
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.getLatestPLU();
	}
		
	/**
	 * Returns the first unit the repository lists, but prefers the first one named exactly "szt.".
	 * Returns null when the list is empty.
	 */
	private static Unit getDefaultUnit() throws Exception
	{
		Unit result = null;
		UnitRepository unitRepository = new UnitRepository(null);
		List<IEntityElement> unitList = unitRepository.getEntityList();
		
		if (!unitList.isEmpty())
		{
			// Every element is cast to Unit, so the list must contain only Unit instances.
			result = (Unit)unitList.get(0);
			for (IEntityElement element : unitList)
				if ("szt.".equals(((Unit)element).getName()))
				{
					result = (Unit)element;
					break;
				}
		}
		
		return result;
		
	}
}
