/*
 * Holds six package-visible values that the constructor copies from its arguments unchanged.
 * resourceId and offerDocumentNumber are boxed so they can be null, while nextFreeNumber is a
 * primitive and always has a value.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.customer.Customer;

/**
 * Wartości podstawiane do wzorca numeru dokumentu.
 */
class TParseParam {
	Customer customer;
	int nextFreeNumber;
	Date iDate;
	DocumentCategory iDocCategory;
	Integer resourceId;
	Integer offerDocumentNumber;

	TParseParam(Customer customer, int nextFreeNumber, Date iDate, DocumentCategory iDocCategory, Integer resourceId, Integer offerDocumentNumber) {
		this.customer = customer;
		this.nextFreeNumber = nextFreeNumber;
		this.iDate = iDate;
		this.iDocCategory = iDocCategory;
		this.resourceId = resourceId;
		this.offerDocumentNumber = offerDocumentNumber;
	}
}
