/*
 * Presents a product list in an Android list view through a filtered, sortable mapping that leaves
 * the product list itself in place. An int array maps each display position to an index in the
 * product list, and only its first indexesLength entries are valid. setSpecification rebuilds that
 * mapping from a filter, and the sort methods reorder its valid part with a locale collator while
 * recording the sort field and direction. findDisplayItemPositionByName uses that recorded field
 * and direction to jump to a letter. getView binds each row through a cached ViewHolder: thumbnail
 * or type icon, prices according to a parameter, indexes, warehouse and stock.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.ProductService;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class ProductListAdapter extends BaseAdapter implements IIndexSearch
{
	/**
	 * Floor for available stock in getView: a negative value is shown as zero.
	 */
	private static final float FLOAT_ZERO = (float)0;

	/**
	 * Base background for every row; setupRowBackground replaces it only for the marked position.
	 */
	private static final int DEFAULT_ROW_BACKGROUND_COLOR = Color.TRANSPARENT;

	/**
	 * Computed once, when the class is loaded, from DisplayMeasure scaling.
	 */
	private static final int ROW_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);

	private static final int ROW_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);

	private static final int ROW_LEFT_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);

	private List<Product> productList;
	/**
	 * Maps display position to list index; its length equals the list size, and only the first
	 * indexesLength entries count. Example: a list of 5 filtered down to items 1 and 3 gives [1,
	 * 3, ...] with indexesLength 2, so getItem(1) returns productList.get(3).
	 */
	private int[] indexes;
	private int indexesLength = 0;
	/**
	 * A display position, not a list index; -1 means no row is marked.
	 */
	private int markedPosition = -1;
	private int decimalPlaces;
	private final Activity context;
	/**
	 * PRIMARY strength compares base letters only, so case and accent differences don't change
	 * sort order or letter search.
	 */
	private final Collator collator;
	private SortDirection sortDirection = SortDirection.Ascending;
	/**
	 * Field of the last sort: 0 none, 1 name, 2 catalog index, 3 trade index, 4 warehouse, 5
	 * location, 7 dynamic location, 8 producer index. findDisplayItemPositionByName reads it to
	 * pick which text to search.
	 */
	private int sortFieldId = 0;
	/**
	 * Only stored and returned here; setSpecification is not applied from it in this class.
	 */
	private Specification<Product> specTemporary;

	private boolean showFullInformations = true;
	private final ProductService productService;
	/**
	 * -1 means the warehouse count has not been queried yet; after the first query in getView the
	 * value is reused.
	 */
	private int WareHousesCount = -1;

	public Specification<Product> getSpecTemporary()
	{
		return specTemporary;
	}

	public void setSpecTemporary(Specification<Product> specTemporary)
	{
		this.specTemporary = specTemporary;
	}

	public ProductListAdapter(Activity context, List<Product> productList, ProductService productService)
	{
		super();

		this.context = context;
		this.productList = productList;
		this.productService = productService;
		// Must be allocated before setSpecification below, which writes into it.
		this.indexes = new int[productList.size()];

		this.collator = Collator.getInstance(Locale.getDefault());
		this.collator.setStrength(Collator.PRIMARY);
		this.markedPosition = -1;

		// A null specification fills the mapping with the identity order, so every product is
		// visible at first.
		setSpecification(null);

		// Decimal places used to round stock values in getView; 2 if the parameter gives no value.
		this.decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces, 2);

		ApplicationVariant variant = Variant.getVariant();
		// Prices, trade index and stock are shown only for these two variants; other variants get
		// a reduced row.
		this.showFullInformations = Objects.equals(variant, ApplicationVariant.MobileTrader) || Objects.equals(variant, ApplicationVariant.MobileStorekeeper);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// The list is held by reference, so clearing it here also empties the caller's list;
		// free() runs this directly.
		productList.clear();
		super.finalize();
	}

    public void free() {
        try
        {
            finalize();
        }
        catch (Throwable e)
        {
            ExceptionHandler.handleException(e);
        }
    }
	
	/**
	 * Rebuilds the valid part of the mapping, keeping products in list order. Any earlier sort
	 * order is lost, although sortFieldId and sortDirection keep their values.
	 */
	public void setSpecification(Specification<Product> spec)
	{
		int count = productList.size();
		indexesLength = 0;
		
		if (spec == null)
		{
			for (int i = 0; i < count; ++i)
				indexes[i] = i;
			
			indexesLength = count;
		}
		else
		{
			for (int i = 0; i < count; ++i)
			{
				Product product = productList.get(i);
				
				// Example: products [A, B, C] with a filter passing A and C leave indexes starting
				// [0, 2] and indexesLength 2.
				if (spec.isSatisfiedBy(product) == true)
				{
					indexes[indexesLength] = i;
					indexesLength++;
				}
			}
		}
		
		// Observers treat the old data as invalid and rebind all rows.
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount()
	{
		return indexesLength;
	}

	/**
	 * Valid only for positions below indexesLength; the position goes through the mapping first.
	 */
	@Override
	public Object getItem(int position)
	{
		int index = indexes[position];
		return productList.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		Product product = (Product)getItem(position);
		// The id is the product id, which several rows may share; getProductPositions uses this to
		// group rows.
		return product.getProductId();
	}
	
	/**
	 * Linear scan over the visible rows; returns the first display position with this unique id,
	 * or -1 if none.
	 */
	public int getPosition(int uniqueId)
	{
		int index = 0;
		boolean find = false;
		int position = -1;
		
		while (find == false && index < indexesLength)
		{
			int tempIndex = indexes[index];
			Product product = productList.get(tempIndex);
			
			if (product.getUniqueId() == uniqueId)
			{
				find = true;
				position = index;
			}
			
			index++;
		}
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Type 0 rows have a thumbnail and type 1 rows a type icon; both inflate the same layout.
		return 2;
	}

	/**
	 * Fetches the thumbnail only to decide the type; an exception is handled and yields type 1, as
	 * a null bitmap does.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int type = 1;

		Product product = (Product) getItem(position);
		Bitmap bitmap = null;

		try
		{
			bitmap = productService.getThumbnailBitmap(product);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

		if (bitmap != null)
        {
            type = 0;
        }

		return type;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap at its intrinsic size, with a 1-pixel minimum: a ColorDrawable reports -1 for both
	 * sides and becomes 1x1.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
	    if (drawable instanceof BitmapDrawable)
	    {
	        return ((BitmapDrawable) drawable).getBitmap();
	    }

	    int width = drawable.getIntrinsicWidth();
	    width = width > 0 ? width : 1;
	    int height = drawable.getIntrinsicHeight();
	    height = height > 0 ? height : 1;
	    
	    Bitmap bitmap = null;
	    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}

	/**
	 * Rebinds a recycled or new row for the given display position. The whole binding runs inside
	 * one try, so on an exception the row is returned partly bound.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Product product = (Product) getItem(position);
		Integer mShowPriceTypeOnDocOnDetail= null;
        ImageView imageView;
        TextView txtView;
		View rowView = convertView;
		int type;

		try  {
			type = getItemViewType(position);

			if (convertView == null) {
                // Inflated without a parent, hence the suppressed lint warning; the holder is
                // created only for new rows.
                rowView = context.getLayoutInflater().inflate(R.layout.product_list_row_with_image, null);

                ViewHolder viewHolder = new ViewHolder();
                txtView = (TextView) rowView.findViewById(R.id.textViewTopSpacer);
                viewHolder.topSpacer = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewProductName);
                viewHolder.productName = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewProductNetPrice);
                viewHolder.netPrice = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewProductGrossPrice);
                viewHolder.grossPrice = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewProductCatalogIndex);
                viewHolder.productCatalogIndex = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewProductTradeIndex);
                viewHolder.productTradeIndex = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewProductWarehouseName);
                viewHolder.warehouseName = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewSaleUnit);
                viewHolder.saleUnit = txtView;
                txtView = (TextView) rowView.findViewById(R.id.textViewWarehouseStock);
                viewHolder.stock = txtView;
                imageView = (ImageView) rowView.findViewById(R.id.imageViewProduct);
                viewHolder.image = imageView;
                imageView = (ImageView) rowView.findViewById(R.id.imageViewDotSeparator);
                viewHolder.imageDot = imageView;

                // store the holder with the view.
				rowView.setTag(viewHolder);
			}

			// Set on every binding so a recycled row loses the highlight when it no longer shows
			// the marked position.
			setupRowBackground(DEFAULT_ROW_BACKGROUND_COLOR, position, rowView);
			ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.topSpacer.setHeight(0);
			holder.productName.setText(product.getFullNameWithParameterCheck());

			if (type == 0) {
                // The thumbnail is fetched again; getItemViewType discarded the one it fetched.
                Bitmap bitmap = productService.getThumbnailBitmap(product);

                if (bitmap != null) {
                    holder.image.setPadding(ROW_LEFT_PADDING, 0, 0, 0);
                    holder.image.setImageBitmap(bitmap);
                    // With a scale of 1, a bitmap 80 high gets width 36 and one 50 high gets width
                    // 48; the height is 48 in each case.
                    if (bitmap.getHeight() >= DisplayMeasure.getInstance().scalePixelLength(72)) {
                        holder.image.getLayoutParams().width = DisplayMeasure.getInstance().scalePixelLength(36);
                    } else if (bitmap.getHeight() >= DisplayMeasure.getInstance().scalePixelLength(96)) {
                        holder.image.getLayoutParams().width = DisplayMeasure.getInstance().scalePixelLength(24);
                    } else {
                        holder.image.getLayoutParams().width = DisplayMeasure.getInstance().scalePixelLength(48);
                    }
                    holder.image.getLayoutParams().height = DisplayMeasure.getInstance().scalePixelLength(48);
                    holder.image.setOnClickListener(_onClickImage);
                    // The tagged product is what _onClickImage reads back when the thumbnail is
                    // tapped.
                    holder.image.setTag(product);
                }
            } else {
                // Only type codes 0, 1, 2 and 5 have an icon; other codes leave the image as it
                // was.
                if (product.hasProductType()) {

                    switch (product.getProductType()) {
                        case 0:
                            holder.image.setImageResource(R.drawable.ico_header_product);
                            break;
                        case 1:
                            holder.image.setImageResource(R.drawable.ico_header_services);
                            break;
                        case 2:
                            holder.image.setImageResource(R.drawable.ico_header_packages);
                            break;
                        case 5:
                            holder.image.setImageResource(R.drawable.depositbottle);
                            break;
                    }
                }
            }
			
			// The price object is handed back through productService.free at the end of the
			// binding.
			Price price = productService.getPrice(product, product.getSaleUnit());

			if (showFullInformations) {
				try {
					// Price mode: 1 shows net and gross with the dot, 2 net only, 3 gross only, 4
					// neither. For example, mode 3 sets the gross text, skips the net text and
					// hides the net view. If reading the parameter throws, the mode is null and
					// the price views and dot are left untouched.
					Integer specificType = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 1);
					mShowPriceTypeOnDocOnDetail = specificType;
				} catch (Exception ex) {
					mShowPriceTypeOnDocOnDetail = null;
				}

				if (holder.imageDot != null)
					if (mShowPriceTypeOnDocOnDetail != null)
						if (mShowPriceTypeOnDocOnDetail == 1)
							holder.imageDot.setVisibility(View.VISIBLE);

				if (mShowPriceTypeOnDocOnDetail != null && mShowPriceTypeOnDocOnDetail != 4 && mShowPriceTypeOnDocOnDetail != 3) {
					// The builder is a shared field, so every use starts by clearing it.
					builder.setLength(0);
					builder.append(context.getResources().getString(R.string.NettoD));
					builder.append(ValueFormatter.getStringValue(price.getNetPrice(), "C"));
					holder.netPrice.setText(builder.toString());
					holder.netPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
				}
				if (mShowPriceTypeOnDocOnDetail != null && mShowPriceTypeOnDocOnDetail != 4 && mShowPriceTypeOnDocOnDetail != 2) {
					builder.setLength(0);
					builder.append(context.getResources().getString(R.string.BruttoD));
					builder.append(ValueFormatter.getStringValue(price.getGrossPrice(), "C"));
					holder.grossPrice.setText(builder.toString());
					holder.grossPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
				}

				if (holder.imageDot != null)
					if (mShowPriceTypeOnDocOnDetail != null)
						if (mShowPriceTypeOnDocOnDetail != 1)
							holder.imageDot.setVisibility(View.GONE);

				if (mShowPriceTypeOnDocOnDetail != null)
					if (mShowPriceTypeOnDocOnDetail == 2 || mShowPriceTypeOnDocOnDetail == 4)
						holder.grossPrice.setVisibility(View.GONE);

				if (mShowPriceTypeOnDocOnDetail != null)
					if (mShowPriceTypeOnDocOnDetail == 3 || mShowPriceTypeOnDocOnDetail == 4)
						holder.netPrice.setVisibility(View.GONE);
			} else {
				// Variants without full information show no prices, so only the dot is hidden.
				if (holder.imageDot != null)
					holder.imageDot.setVisibility(View.GONE);
			}
              
            builder.setLength(0);
            builder.append(context.getResources().getString(R.string.IndexKatD));
            builder.append(product.getCatalogIndex());

            holder.productCatalogIndex.setText(builder.toString());

            if (showFullInformations) {
                holder.productTradeIndex.setVisibility(View.VISIBLE);

                builder.setLength(0);
                builder.append(context.getResources().getString(R.string.IndexHanD));
                builder.append(product.getTradeIndex());
                holder.productTradeIndex.setText(builder.toString());
            } else {
                holder.productTradeIndex.setVisibility(View.GONE);
            }

            // In the two stocktaking variants the warehouse count is queried once and cached, and
            // the name is shown only when there is more than one warehouse. Other variants show
            // the name on every row.
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ||
                    Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
                if (WareHousesCount == -1) {
                    WareHousesCount = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT Count(warehouseId) FROM dbo_Warehouse");
                }
                if (WareHousesCount > 1) {
                    holder.warehouseName.setText(product.getWarehouse().getName());
                }
            } else {
                holder.warehouseName.setText(product.getWarehouse().getName());
            }

            // Stock is shown only for full-information variants, when the parameter is on (default
            // true) and the product is not a deposit. A product of type 1 still gets its unit name
            // but an empty stock text.
            if (showFullInformations &&
                    ParameterManager.getBoolean(ParameterType.ShowStockOnPositions_ON_OFF, true) &&
                    product.getProductType() != ProductTypeType.Deposit.getValue()) {
                holder.saleUnit.setText(product.getUnit().getName());

                builder.setLength(0);

                if (product.getProductType() != 1) {
                    double availableStock;
                    // Example: available -3.5 and local 12.25 show the available part as 0 and the
                    // local part as 12.25 rounded to decimalPlaces.
                    if (product.getAvailableStock() < FLOAT_ZERO) {
                        availableStock = FLOAT_ZERO;
                    } else {
                        availableStock = product.getAvailableStock();
                    }

                    double localStock = product.getLocalStock();

                    builder.append("d. ");
                    // String.format with %f gives six decimals in the default locale, so the
                    // decimal separator follows that locale; Conversion.trimTrailingZeros then
                    // processes the result.
                    builder.append(Conversion.trimTrailingZeros(String.format("%f", SysUtils.zaokr(availableStock, decimalPlaces))));
                    builder.append(" / ");
                    builder.append("s. ");
                    builder.append(Conversion.trimTrailingZeros(String.format("%f", SysUtils.zaokr(localStock, decimalPlaces))));
                }

                holder.stock.setTextColor(getItemColor(product, ProductListAdapter.ColoredColumn.STOCK));
                holder.stock.setText(builder.toString());
            } else {
                // Without the stock line, the stock view carries the unit name instead.
                holder.stock.setText(product.getUnit().getName());
            }

			productService.free(price);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return rowView;
	}

	/**
	 * Starts from the otherLevelColor resource. PRICE turns magenta for a promotional price. STOCK
	 * turns green when the maximum is exceeded, checked first, or red when the minimum is.
	 */
	private int getItemColor(Product product, ColoredColumn col) {
		int color = context.getResources().getColor(R.color.otherLevelColor);

		switch (col) {
			case PRICE :
				if (product.getPriceType() == CalculatedPriceType.PricePromotional) {
					color = Color.MAGENTA;
				}
				break;
			case STOCK:
				if (product.MaximumStockExceeded()) {
					color = Color.rgb(0, 128, 0);
				} else if (product.MinimumStockExceeded()) {
					color = Color.RED;
				}
				break;
		}
		return color;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is inflated.
	 */
	static final class ViewHolder {
		private TextView topSpacer;
		private TextView productName;
		private TextView grossPrice;
		private TextView netPrice;
		private TextView productCatalogIndex;
		private TextView productTradeIndex;
		private TextView warehouseName;
		private TextView saleUnit;
		private TextView stock;
		private ImageView image;
		private ImageView imageDot;
	}
	
	/**
	 * Shared by getView's text building; findProductsByBarcode declares its own local builder with
	 * the same name.
	 */
	private StringBuilder builder = new StringBuilder();	
	
	/**
	 * Opens the product's first photo gallery, looked up by catalog index. Without one it shows
	 * just the product's binary attribute value. Any exception becomes a long toast with its
	 * message.
	 */
	private View.OnClickListener _onClickImage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Product product = (Product)view.getTag();
			AttributeBinaryValue attributeBinaryValue = product.getAttributeBinaryValue();

			try {
                AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
                BinaryFileCollection gallery = attributeBL.getProductFirstGalleryAttributeValue(product.getCatalogIndex());

                if (gallery.hasElements()) {
					Application.getInstance().getApplication().showImage(context, gallery.getCollection(), attributeBinaryValue,
							context.getResources().getString(R.string.PhotoTitle), null);

                } else {
					ArrayList<IBinaryFile> list = new ArrayList<IBinaryFile>();
					list.add(attributeBinaryValue);
					Application.getInstance().getApplication().showImage(context, list, attributeBinaryValue,
							context.getResources().getString(R.string.PhotoTitle), null);
                }
            } catch (Exception ex) {
                Toast.makeText(context, context.getResources().getString(R.string.galleryErrorMsg) + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
		}
	};
	
	private enum ColoredColumn {
		PRICE,
		STOCK
	}
	
	/**
	 * Only records the direction; findDisplayItemPositionByName relies on it matching the actual
	 * order.
	 */
	public void setSortDirection(SortDirection sortDirection)
	{
		this.sortDirection = sortDirection;
	}

	/**
	 * Sorts only the valid part of the mapping. The comparator receives list indexes, the values
	 * stored in indexes, not display positions. Equal names are ordered by warehouse name, and
	 * descending negates the result. No notification is sent, so the list shows the new order only
	 * after the caller refreshes it.
	 */
	public void sortByName(final boolean asc)
	{
		// With no visible rows nothing changes, not even the recorded sort field.
		if (indexesLength > 0)
		{
			sortFieldId = 1;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				
				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					String name1 = product1.getFullNameWithParameterCheck();
					String name2 = product2.getFullNameWithParameterCheck();
					
					int result = collator.compare(name1, name2);
					
					if (result == 0)
					{
						name1 = product1.getWarehouse().getName();
						name2 = product2.getWarehouse().getName();
						result = collator.compare(name1, name2);
					}
					
					return asc == true ? result : -result;
				}
			});
		}
	}
	
	/**
	 * Same scheme as sortByName with field 2, without a second key.
	 */
	public void sortByCatalogIndex(final boolean asc)
	{
		if (indexesLength > 0)
		{
			sortFieldId = 2;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				
				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					String name1 = product1.getCatalogIndex();
					String name2 = product2.getCatalogIndex();
					
					int result = collator.compare(name1, name2);

					return asc == true ? result : -result;
				}
			});
		}
	}
	
	public void sortByTradeIndex(final boolean asc)
	{
		if (indexesLength > 0)
		{
			sortFieldId = 3;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				
				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					String name1 = product1.getTradeIndex();
					String name2 = product2.getTradeIndex();
					
					int result = collator.compare(name1, name2);

					return asc == true ? result : -result;
				}
			});
		}
	}
	
	public void sortByProducerIndex(final boolean asc)
	{
		if (indexesLength > 0)
		{
			sortFieldId = 8;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				
				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					// A missing producer index counts as empty, so such products come first when
					// ascending and last when descending.
					String name1 = product1.getProducerIndex() != null ? product1.getProducerIndex() : "";
					String name2 = product2.getProducerIndex()  != null ? product2.getProducerIndex() : "";
					
					int result = collator.compare(name1, name2);

					return asc == true ? result : -result;
				}
			});
		}
	}

	/**
	 * Field 4.
	 */
	public void sortByWarehouse(final boolean asc)
	{
		if (indexesLength > 0)
		{
			sortFieldId = 4;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				
				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					String name1 = product1.getWarehouse().getName();
					String name2 = product2.getWarehouse().getName();
					
					int result = collator.compare(name1, name2);

					return asc == true ? result : -result;
				}
			});
		}
	}
	
	/**
	 * Field 5.
	 */
	public void sortByLocation(final boolean asc)
	{
		if (indexesLength > 0)
		{
			sortFieldId = 5;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				
				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					String name1 = product1.getLocalisation();
					String name2 = product2.getLocalisation();
					
					int result = collator.compare(name1, name2);

					return asc == true ? result : -result;
				}
			});
		}
	}

	/**
	 * Field 7. The pattern for an empty path collates after ordinary paths ascending; descending,
	 * "0" collates before letters and the negation moves it to the end.
	 */
	public void sortByDynamicLocation(final boolean asc)
	{
		if (indexesLength > 0)
		{
			sortFieldId = 7;
			setSortDirection(asc == true ? SortDirection.Ascending : SortDirection.Descending);
			
			// products with an empty location path go to the end of the list
			final String compPattern = asc == true ? "zzzzzzzzzzzzzzzz" : "0";
			
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {

				@Override
				public int compare(int i, int j)
				{
					Product product1 = productList.get(i);
					Product product2 = productList.get(j);
					
					// A null path is not equal to "", so it keeps null here and becomes "" below,
					// sorting first when ascending.
					String name1 = (Objects.equals(product1.getLocationTreePath(), "") != false ? compPattern : product1.getLocationTreePath());
					String name2 = (Objects.equals(product2.getLocationTreePath(), "") != false ? compPattern : product2.getLocationTreePath());
					
					int result = collator.compare(name1 == null ? "" : name1, name2 == null ? "" : name2);

					return asc == true ? result : -result;
				}
			});
		}
	}
	
	/**
	 * Walks the visible rows in order and returns the first whose sort-field text starts with a
	 * letter at or after searchBy when ascending, or at or before it when descending. Fields 7 and
	 * 8 have no case, so their text stays null and the result is null. Example: ascending names
	 * Apple, Banana, Cherry with searchBy "B" give position 1.
	 */
	@Override
	public Integer findDisplayItemPositionByName(String name, String searchBy)
	{
		Integer position = null;
		int count = indexesLength;
		
		for (int i = 0; i < count; i++)
		{
			int index = indexes[i];
			Product product = productList.get(index);
			
			String productName = null;
			
			switch (sortFieldId)
			{
				case 0:
				case 1:
					productName = product.getFullNameWithParameterCheck();
					break;
				case 2:
					productName = product.getCatalogIndex();
					break;
				case 3:
					productName = product.getTradeIndex();
					break;
				case 4:
					productName = product.getWarehouse().getName();
					break;
				case 5:
					productName = product.getLocalisation();
					break;
			}
			
			if (Validate.isEmpty(productName) == false)
			{	
				// Only the uppercased first character is compared against searchBy.
				productName = productName.substring(0, 1).toUpperCase();
				
				if (sortDirection == SortDirection.Ascending && collator.compare(productName, searchBy) >= 0 || 
					sortDirection == SortDirection.Descending && collator.compare(productName, searchBy) <= 0)
				{
					position = i;
					break;
				}
			}
		}
		
		return position;
	}
	
	/**
	 * Wrapping both strings in ';' matches whole entries of a ';'-separated barcode list. For
	 * product barcode "111;222", scanning "222" matches ";111;222;" but "22" does not. Matching
	 * unique ids are appended in display order; the list is not cleared first.
	 */
	public void findProductsByBarcode(String barcode, List<Integer> uniqueIds)
	{
		Log.d("BARCODE", String.valueOf(barcode));
		if (barcode != null && barcode.length() > 0)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(";");
			builder.append(barcode);
			builder.append(";");
			
			String scannedBarcode = builder.toString();
			
			for (int i = 0; i < indexesLength; i++)
			{
				int index = indexes[i];
				Product product = productList.get(index);
                
				builder.setLength(0);
				builder.append(";");
				builder.append(product.getBarcode());
				builder.append(";");
				
				if (builder.toString().contains(scannedBarcode))
				{
					uniqueIds.add(product.getUniqueId());
				}
			}
		}
	}

	/**
	 * Notifying makes rows rebind, so setupRowBackground moves the highlight.
	 */
	public void setMarkedPosition(int markedPosition) {
		this.markedPosition = markedPosition;
		this.notifyDataSetChanged();
	}

	public int getMarkedPosition() {
		return markedPosition;
	}

	/**
	 * Finds the product id of the first visible row with this unique id, then collects the display
	 * position of every visible row sharing that product id.
	 */
	public List<Integer> getProductPositions(int uniqueId)
	{
		List<Integer> resultList = new ArrayList<Integer>();
		int count = indexesLength;
		
		int productId = 0;
		boolean find = false;
        
		for (int i = 0; i < count && !find; ++i)
		{
			int index = indexes[i];
			Product product = productList.get(index);
			
			if (product.getUniqueId() == uniqueId)
			{
				find = true;
				productId = product.getProductId();
			}
		}

		for (int i = 0; i < count; ++i)
		{
			int index = indexes[i];
			Product product = productList.get(index);
			
			if (product.getProductId() == productId)
            {
                // getPosition rescans from the start for each match, so the cost grows with the
                // square of the visible count.
                int pos = getPosition(product.getUniqueId());
				resultList.add(pos);
            }
		}
		
		return resultList;
	}

	@SuppressWarnings("deprecation")
	private void setupRowBackground(int backgroundColor, int position, View rowView) {
		if (markedPosition != -1 && markedPosition == position) {
			backgroundColor = ColorManager.BackgroundMarkedRowColor;
		}

		//noinspection deprecation
		rowView.setBackground(createRowBackgroundDrawable(new ColorDrawable(backgroundColor), null));

        rowView.setPadding(0, ROW_TOP_PADDING, 0, ROW_BOTTOM_PADDING);
	}

	/**
	 * StateListDrawable uses the first entry that matches the current state. The empty state set
	 * matches any state, so it must stay last. Here the pressed-and-not-focused entry holds the
	 * second argument, which setupRowBackground passes as null.
	 */
	private Drawable createRowBackgroundDrawable(Drawable rowBackground, Drawable rowBackgroundFocused)
	{
		StateListDrawable backgroundDrawable = new StateListDrawable();
		backgroundDrawable.addState(new int[]{ android.R.attr.state_pressed, -android.R.attr.state_focused }, rowBackgroundFocused);
		backgroundDrawable.addState(new int[]{  }, rowBackground);
		return backgroundDrawable;
	}

    /**
     * Reallocates the mapping for the new size before setSpecification fills it. The filter and
     * the marked row are reset, and the recorded sort field and direction keep their values.
     */
    public void updateProductList(List<Product> productList) {
        this.productList = productList;
        this.indexes = new int[productList.size()];
        this.markedPosition = -1;
        setSpecification(null);
    }
}
