/*
 * Holds button, dialog, document-type and other UI texts, read once from Android string resources
 * when the class is first used. The resources come from the Application singleton, so that
 * singleton must already hold its application before any field here is touched, or class loading
 * fails. Because the values are fixed at class load, a later locale change does not show up here
 * while the process keeps running.
 */
package pl.zallatia.android.wapromobile;

import android.content.res.Resources;

public class WaproDictionary 
{

	/**
	 * This field must stay declared above the string fields, because static initializers run in
	 * text order and a field read before res is set would see null.
	 */
	private static Resources res = Application.getInstance().getApplication().getResources();
	
	public final static String BackButtonText = res.getString(R.string.BackButtonText);
	public final static String CloseText = res.getString(R.string.CloseText);
	public final static String NoButtonText = res.getString(R.string.NIE);
	public final static String YesButtonText = res.getString(R.string.TAK);
	public final static String WarningDialogTitle = res.getString(R.string.WarningDialogTitle); 
	public final static String AttensionDialogTitle = res.getString(R.string.AttensionDialogTitle); 
	public final static String YesDeleteButtonText = res.getString(R.string.YesDeleteButtonText); 
	
	public final static String DocTypeKWz = res.getString(R.string.DocTypeKWz);
	public final static String DocTypeKSu = res.getString(R.string.DocTypeKSu);
	public final static String DocTypeKWm = res.getString(R.string.DocTypeKWm);
	public final static String DocTypePW = res.getString(R.string.DocTypePW);
	public final static String DocTypeRW = res.getString(R.string.DocTypeRW);
	public final static String DocTypePZ = res.getString(R.string.DocTypePZ);
	public final static String DocTypeREM = res.getString(R.string.DocTypeREM);
	public final static String DocTypeRO = res.getString(R.string.DocTypeRO);
	public final static String DocTypeFaktura = res.getString(R.string.DocTypeFaktura);
	public final static String DocTypeParagon = res.getString(R.string.DocTypeParagon);
	public final static String DocTypeZamOdb = res.getString(R.string.DocTypeZamOdb);
	public final static String DocTypeZamDost = res.getString(R.string.DocTypeZamDost);
	public final static String DocTypeKp = res.getString(R.string.DocTypeKp);
	public final static String DocTypeKw = res.getString(R.string.DocTypeKw);
	
	public final static String Currency = res.getString(R.string.Currency);
	
	public final static String  MenuDeleteLabel = res.getString(R.string.MenuDeleteLabel);
	
	public final static String  Offer = res.getString(R.string.Offer);

}
