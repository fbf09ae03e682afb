/*
 * Matches products whose barcode, read as a semicolon-separated list, holds the pattern as one
 * whole entry, and logs each check at debug level.
 */
package pl.zallatia.android.opt.domain.model;

import android.util.Log;

import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductBarcodeSpecification extends AbstractSpecification<Product> { 
	
	final StringBuilder builder = new StringBuilder(); 
	
	private final String barcodePattern;
	
	private final boolean isEmpty;
	
	public ProductBarcodeSpecification(String barcodePattern) 
	{ 
		builder.append(";");
		builder.append(barcodePattern);
		builder.append(";");
		
		// Wrapping both sides in semicolons makes the match exact per entry: pattern "123" becomes
		// ";123;", which is found in ";5;123;" but not in ";1234;".
		this.barcodePattern = builder.toString();
		
		isEmpty = barcodePattern.length() == 0;
	} 

	@Override 
	public boolean isSatisfiedBy(Product product)  
	{ 
		// An empty pattern matches no product, unlike the name filters, where an empty pattern
		// keeps everything.
		if (isEmpty)
			return false;
				
		StringBuilder builder = new StringBuilder();
		builder.append(";");
		builder.append(product.getBarcode());
		builder.append(";");
		
		Log.d("SPECIFICATION", "PRODUCT_ID:" + String.valueOf(product.getProductId()) + " BARCODE:" + builder.toString() + " PATTERN:" + barcodePattern);
		
		return builder.toString().contains(barcodePattern);
	} 
}
