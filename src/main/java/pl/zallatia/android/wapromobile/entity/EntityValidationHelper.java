package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;

/**
 * Klasa zawierająca pomocnicze metody walidacji jak np.: czy pole wymagane.
 *
 */
public class EntityValidationHelper {
	
	/**
	 * One shared instance, built with the default format locale when the class loads, formats
	 * range bounds for all messages. Its default pattern keeps up to three fraction digits and
	 * groups thousands, so 1234.56789 prints as "1,234.568" in an English locale.
	 */
	private static final NumberFormat _numberFormatter = NumberFormat.getNumberInstance();
	
	/**
	 * Zwraca walidację poprawną.
	 * @param propertyName
	 * Nazwa pola, którego walidację należy zwrócić.
	 * */
	public static PropertyValidation getCorrectValidation(String propertyName){
		// A ValidationInfo made with the default constructor marks a passed check. Every validator
		// here ends with at least this one entry when no error was found, so the list is never
		// empty.
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		info.add(new ValidationInfo());	
		return result;
	}
	
	/**
	 * Zwraca walidację  z błędami przekazanymi jako parametry.
	 * 
	 * Zwraca walidację  z błędami przekazanymi jako parametry na polu o nazwie przekazanej jako parametru.
	 * 
	 * @param propertyName
	 * Nazwa pola, którego błędną walidację należy zwrócić.
	 * 
	 * @param errorMessage
	 * Komunikat o błędzie walidacji przypisany do pola o nazwie propertyName.
	 * 
	 * @return
	 * Obiekt PropertyValidation zawierający nieprawidłową walidację dla pola o nazwie propertyName.
	 */
	public static PropertyValidation getErrorValidation(String propertyName, String errorMessage){
		// Returns exactly one error entry and no success marker.
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		ValidationInfo valInfo = new ValidationInfo();
		valInfo.setValidationType(ValidationType.Error);
		valInfo.setMessage(errorMessage);
		
		info.add(valInfo);	
		return result;
	}
	
	/**
	 * Metoda walidująca wartość typu BigDecimal. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param property
	 * Nazwa właściwości wyświetlana użytkownikowi.
	 * @param value
	 * Wartość walidowana.
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * @param minValue
	 * Minimalna dopuszczalna wartość liczbowa.
	 * @param maxValue
	 * Maksymalna dopuszczalna wartość liczbowa.
	 * @deprecated
	 * Użyć 
	 * {@link #validateBigDecimal(String, String, BigDecimal, boolean, Double, Double)}
	 * 
	 * */
	@SuppressWarnings("boxing")
	@Deprecated
	public static PropertyValidation validateBigDecimal(String propertyName, String property, BigDecimal value, boolean required, Float minValue, Float maxValue){
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		// The required check and the range checks are independent. If min exceeds max, a value can
		// collect both range errors.
		if(required && value == null){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(property));
			info.add(valInfo);
		}
		
		// Each bound is turned into BigDecimal through its text, not its binary value, so 0.1f
		// becomes exactly 0.1 rather than 0.100000001490116119384765625. A NaN or infinite bound
		// has no decimal text, so BigDecimal throws NumberFormatException here.
		if((minValue != null) && (new BigDecimal(minValue.toString()).compareTo((value == null)? new BigDecimal(minValue.toString()) : value) > 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(Application.getInstance().getApplication().getResources().getString(R.string.MinimumValueErrorMessage), minValue, maxValue));
			info.add(valInfo);
		}
		
		if((maxValue != null) && (new BigDecimal(maxValue.toString()).compareTo((value == null)? new BigDecimal(maxValue.toString()) : value) < 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(Application.getInstance().getApplication().getResources().getString(R.string.MaximumValueErrorMessage), minValue, maxValue));
			info.add(valInfo);
		}
		
		// This keeps the rule that the list is never empty: a passed check returns one default
		// entry.
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca wartość typu BigDecimal. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param property
	 * Nazwa właściwości wyświetlana użytkownikowi.
	 * @param value
	 * Wartość walidowana.
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * @param minValue
	 * Minimalna dopuszczalna wartość liczbowa.
	 * @param maxValue
	 * Maksymalna dopuszczalna wartość liczbowa.
	 * */
	@SuppressWarnings("boxing")
	public static PropertyValidation validateBigDecimal(String propertyName, String property, BigDecimal value, boolean required, Double minValue, Double maxValue){
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		if(required && value == null){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(property));
			info.add(valInfo);
		}
		
		// The bound goes through Double.toString, so 0.1 becomes exactly 0.1. A NaN or infinite
		// bound throws NumberFormatException. With a null value the bound is compared with itself,
		// so only the required check can fail.
		if((minValue != null) && (new BigDecimal(minValue.toString()).compareTo((value == null)? new BigDecimal(minValue.toString()) : value) > 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(Application.getInstance().getApplication().getResources().getString(R.string.MinimumValueErrorMessage), minValue, maxValue));
			info.add(valInfo);
		}
		
		if((maxValue != null) && (new BigDecimal(maxValue.toString()).compareTo((value == null)? new BigDecimal(maxValue.toString()) : value) < 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(Application.getInstance().getApplication().getResources().getString(R.string.MaximumValueErrorMessage), minValue, maxValue));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca wartosc typu boolean
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param value
	 * Wartosc walidowana.
	 * @param errorMassage
	 * Wiadomosc o bledzie podana przez uzytkownika.
	 * @param expectedValue
	 * Wartosc oczekiwana.
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	@SuppressWarnings("boxing")
	public static PropertyValidation validateBooleanValue(String propertyName, Boolean value, String errorMassage, Boolean expectedValue, boolean required) {
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		// The value is compared only when the field is required. A field that is not required
		// passes with any value, including null. When required, expectedValue must not be null if
		// value is set, because Boolean.compareTo(null) throws NullPointerException.
		if(required && (value == null || value.compareTo(expectedValue) != 0)) {
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(errorMassage);
			info.add(valInfo);
		}
				
		if(result.getValidationInfoCollection().isEmpty()) {
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca pola typu Date. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param propertyValue
	 * Wartość pola do walidacji. 
	 * @param compareDateValue
	 * Data, z którą należy porównać.
	 * @param leftBound
	 * True - warunek minDate <= propertyValue zostanie zastosowany do walidacji
	 * False - warunek maxDate >= propertyValue zostanie zastosowany do walidacji
	 * @param messageIfRequired
	 * Komunikat o błędzie, gdy właściwość jest wymagana.
	 * @param errorMessage
	 * Komunikat o błędzie związany z niedopuszczalnym zakresem.
	 * @param isRequired
	 * Parametr określajacy, czy pole jest wymagane. Jesli true i pole nie zawiera wartości, 
	 * </br>wowczas metoda zwraca walidację niepoprawną.
	 * */
	public static PropertyValidation validateDate(String propertyName,
												  Date propertyValue,
												  Date compareDateValue,
												  boolean leftBound,
												  String messageIfRequired,
												  String errorMessage,
												  boolean isRequired) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);
		List<ValidationInfo> validationInfos = validation.getValidationInfoCollection();
		
		if (isRequired && (propertyValue == null)) {
			ValidationInfo innerValidation = new ValidationInfo();
			innerValidation.setValidationType(ValidationType.Error);
			innerValidation.setMessage(messageIfRequired);
			validationInfos.add(innerValidation);
		}
		
		// Equal instants are excluded, so the bound itself is allowed. Date comparison includes
		// time of day in milliseconds. A null value or a null compare date skips the range check.
		if (propertyValue != null && compareDateValue != null &&
			!propertyValue.equals(compareDateValue) &&
			(((!leftBound && propertyValue.after(compareDateValue)) || (leftBound && propertyValue.before(compareDateValue))))) {
			
			ValidationInfo innerValidation = new ValidationInfo();
			innerValidation.setValidationType(ValidationType.Error);
			innerValidation.setMessage(errorMessage);
			validationInfos.add(innerValidation);
		}
		
		if(validation.getValidationInfoCollection().isEmpty()){
			validationInfos.add(new ValidationInfo());
		}
		
		return validation;
	}
	
	/**
	 * Metoda walidująca pole typu Date. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param propertyValue
	 * Wartość pola do walidacji. 
	 * @param messageIfRequired
	 * Komunikat o błędzie, gdy właściwość jest wymagana.
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * @param min
	 * Minimalna dopuszczalna wartość daty.
	 * @param minValueErrorMessage
	 * Komunikat o błędzie, gdy data jest za wcześnie.
	 * @param max
	 * Maksymalna dopuszczalna wartość daty.
	 * @param maxValueErrorMessage
	 * Komunikat o błędzie, gdy data jest za późno.
	 * */
	public static PropertyValidation validateDate(String propertyName, 
			                                      Date propertyValue,
			                                      String messageIfRequired,
			                                      boolean required,
			                                      Date min,
			                                      String minValueErrorMessage,
			                                      Date max,
			                                      String maxValueErrorMessage) {
		PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(propertyName);
		List<ValidationInfo> innerValidationInfos = validation.getValidationInfoCollection();
		
		if(required && (propertyValue == null)) {
			ValidationInfo innerValidation = new ValidationInfo();
			innerValidation.setValidationType(ValidationType.Error);
			innerValidation.setMessage(messageIfRequired);
			innerValidationInfos.add(innerValidation);
		}
		
		// A null value is compared with the bound itself, giving 0, so only the required check
		// reports it. Bounds are inclusive, and the message ends with the bound date in
		// DateFormatter's format.
		if(min != null && min.compareTo((propertyValue == null) ? min : propertyValue) > 0) {
			ValidationInfo innerValidation = new ValidationInfo();
			innerValidation.setValidationType(ValidationType.Error);
			innerValidation.setMessage(minValueErrorMessage + " " + DateFormatter.getInstance().formatDate(min));
			innerValidationInfos.add(innerValidation);
		}
		
		if (max != null && max.compareTo((propertyValue == null) ? max : propertyValue) < 0) {
			ValidationInfo innerValidation = new ValidationInfo();
			innerValidation.setValidationType(ValidationType.Error);
			innerValidation.setMessage(maxValueErrorMessage + " " + DateFormatter.getInstance().formatDate(max));
			innerValidationInfos.add(innerValidation);
		}
		
		if (validation.getValidationInfoCollection().isEmpty()) {
			innerValidationInfos.add(new ValidationInfo());
		}
		
		return validation;
	}
	
	/**
	 * Metoda walidująca pole typu Float. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param property
	 * Wartość pola do walidacji. 
	 * @param requirementErrorMessage
	 * Komunikat o błędzie, gdy właściwość jest wymagana.
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * @param minValue
	 * Minimalna dopuszczalna wartość liczbowa.
	 * @param minValueErrorMessage
	 * Komunikat o błędzie przy zbyt małej wartości pola.
	 * @param maxValue
	 * Maksymalna dopuszczalna wartość liczbowa.
	 * @param maxValueErrorMessage
	 * Komunikat o błędzie przy zbyt dużej wartości pola.
	 * */
	@Deprecated
	public static PropertyValidation validateDecimal(String propertyName, 
			                                      Float property,
			                                      String requirementErrorMessage,
			                                      boolean required,
			                                      Float minValue,
			                                      String minValueErrorMessage,
			                                      Float maxValue,
			                                      String maxValueErrorMessage) {
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		if(required && (property == null)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage);
			info.add(valInfo);
		}
		
		// Float.compareTo ranks NaN above every other value, so a NaN property fails a max bound
		// but never a min bound. -0.0f counts as less than 0.0f.
		if((minValue != null) && (minValue.compareTo((property == null)? minValue : property) > 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(minValueErrorMessage, minValue, maxValue));
			info.add(valInfo);
		}
		
		if((maxValue != null) && (maxValue.compareTo((property == null)? maxValue : property) < 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(maxValueErrorMessage, minValue, maxValue));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	
	/**
	 * Metoda walidująca adres e-mail pod kątem wymagalności, maksymalnej długości oraz formatu. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwosci wyswietlana uzytkownikowi.
	 * @param property
	 * Wartość pola do walidacji. 
	 * @param maxLength
	 * Maksymalna dopuszczalna długość tekstu.
	 * @param isRequired
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	public static PropertyValidation validateEMail(String propertyName,
												   String displayName,
												   String property,
												   int maxLength,
												   boolean isRequired) {
		
		PropertyValidation result = validateText(propertyName, displayName, property, maxLength, isRequired);
		List<ValidationInfo> infoCollection  = result.getValidationInfoCollection();
		
		// A lone Ok entry is dropped so a format error added below does not sit beside a success
		// marker. If nothing is added, the marker is put back at the end.
		if(infoCollection.size() == 1 && infoCollection.get(0).getValidationType() == ValidationType.Ok) {
			infoCollection.remove(0);
		}
		
		if(!(property == null || property.isEmpty())) {
			// The whole string must be one or more addresses, each with letters, digits, '_', '-'
			// or '.' around a single '@' and ending in a dot and letters. Addresses are separated
			// by ';', ',' or whitespace, with optional spaces around the separator. This pattern
			// matches the one in validateEmailAddress, so change both together.
			if(!property.matches("^(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)"
					+ "@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})++((\\s*)[;,\\s]"
					+ "(\\s*)(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)"
					+ "\\.([a-zA-Z]{2,5}){1,25})++)*$")) {
				
				ValidationInfo info = new ValidationInfo();
				info.setValidationType(ValidationType.Error);
				info.setMessage(Application.getInstance().getApplication().getResources().getString(R.string.EmailProperlyErrorMessage));
				infoCollection.add(info);
			}
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			infoCollection.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca identyfikator obiektu typu Integer. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwości wyświetlana użytkownikowi.
	 * @param idValue
	 * Identyfikator walidowany.
	 * @param isRequired
	 * <p>Parametr określajacy czy pole jest wymagane. Jesli true i pole
	 * nie zawiera wartosci idValue to metoda zwraca walidacje niepoprawna.</p>
	 * */
	@SuppressWarnings("boxing")
	public static PropertyValidation validateId(String propertyName,
												String displayName,
			   									Integer idValue,
			   									boolean isRequired) {
		
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
				
		// Zero counts as missing, the same as null. A zero id fails when the field is required.
		if(((idValue == null || idValue == 0) && isRequired)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	

	public static PropertyValidation validateIdCollection(String propertyName,
			String string, List<Integer> widohMagProducenta, boolean required) {
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
				
		// An empty list counts as missing, the same as null.
		if(((widohMagProducenta == null || widohMagProducenta.isEmpty()) && required)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(string));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca pole typu Integer. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param property
	 * Nazwa właściwości wyświetlana użytkownikowi.
	 * @param value
	 * Wartość pola do walidacji. 
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * @param minValue
	 * Minimalna dopuszczalna wartość liczbowa.
	 * @param maxValue
	 * Maksymalna dopuszczalna wartość liczbowa.
	 * */
	public static PropertyValidation validateInteger(String propertyName, 
			                                      String property,
			                                      Integer value,
			                                      boolean required,
			                                      Integer minValue,
			                                      Integer maxValue) {
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		if(required && (value == null)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(property));
			info.add(valInfo);
		}
		
		if((minValue != null) && (minValue.compareTo((value == null)? minValue : value) > 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(Application.getInstance().getApplication().getResources().getString(R.string.MinimumValueErrorMessage), minValue, maxValue));
			info.add(valInfo);
		}
		
		if((maxValue != null) && (maxValue.compareTo((value == null)? maxValue : value) < 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(Application.getInstance().getApplication().getResources().getString(R.string.MaximumValueErrorMessage), minValue, maxValue));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca pole tekstowe z liczbą całkowitą pod kątem wymagalności i formatu. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwosci wyswietlana uzytkownikowi.
	 * @param property
	 * Wartość pola do walidacji. 
	 * @param required
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	public static PropertyValidation validateNumber(String propertyName, 
			                                       String displayName,
			                                       String property,
			                                       boolean required)
	
	{
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();

		// A required field fails on null or empty text. Whitespace-only text is not empty and goes
		// on to parsing.
		if (required && (property == null || property.isEmpty())) {
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		}
		// An empty string passes when the field is not required, because neither check runs.
		if (property != null && !property.isEmpty()) {
			try {
				// parseInt accepts an optional sign but rejects a decimal point, surrounding
				// spaces and anything outside int range. For example, "2147483648" gives a format
				// error.
				Integer.parseInt(property);
			} catch (NumberFormatException e) {
				ValidationInfo valInfo = new ValidationInfo();
				valInfo.setValidationType(ValidationType.Error);
				valInfo.setMessage(Application.getInstance().getApplication().getResources().getString(R.string.FormatErrorMessage));
				info.add(valInfo);
			}
		}
		
		if (result.getValidationInfoCollection().isEmpty()) {
			info.add(new ValidationInfo());
		}

		return result;
	}
	
	/**
	 * Metoda walidująca wartość typu liczba. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param property
	 * Nazwa właściwości wyświetlana użytkownikowi.
	 * @param value
	 * Tekst z wartością walidowaną.
	 * @param minValue
	 * Minimalna dopuszczalna wartość liczbowa.
	 * @param maxValue
	 * Maksymalna dopuszczalna wartość liczbowa.
	*/
	public static PropertyValidation validateNumberValue(String propertyName, 
			                                       String property, 
			                                       String value, 
			                                       BigDecimal minValue, 
			                                       BigDecimal maxValue
			                                       )throws ParseException{
		
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();

		BigDecimal numberValue = null;
		try {
			
			// The number is read with the default locale's separators. parse reads only the
			// leading number, so "12abc" gives 12. Text with no number at the start throws
			// ParseException, which reaches the caller.
			Number number = NumberFormat.getInstance().parse(value);
			if(number != null) {
				// Number.toString may give exponent form, for example 1.0E10 for a large Double.
				// BigDecimal accepts that form.
				numberValue = new BigDecimal(number.toString());
			}
			else{
				ValidationInfo valInfo = new ValidationInfo();
				valInfo.setValidationType(ValidationType.Error);
				valInfo.setMessage(Application.getInstance().getApplication().getResources().getString(R.string.RequiredErrorMessage));
				info.add(valInfo);
			}
			
		} catch(ParseException e) {
			throw e;
		}

		if(numberValue != null) {			
			// Bounds are inclusive. Both range errors use the format message, not the range
			// message that other methods use.
			if (minValue != null && (minValue.compareTo(numberValue) > 0)) {
				ValidationInfo valInfo = new ValidationInfo();
				valInfo.setValidationType(ValidationType.Error);
				valInfo.setMessage(Application.getInstance().getApplication().getResources().getString(R.string.FormatErrorMessage));
				info.add(valInfo);
			}
		
			if ((maxValue != null)
					&& (maxValue.compareTo((numberValue)) < 0)) {
				ValidationInfo valInfo = new ValidationInfo();
				valInfo.setValidationType(ValidationType.Error);
				valInfo.setMessage(Application.getInstance().getApplication().getResources().getString(R.string.FormatErrorMessage));
				info.add(valInfo);
			}
		}

		if (result.getValidationInfoCollection().isEmpty()) {
			info.add(new ValidationInfo());
		}

		return result;
	}
	
	/**
	 * Metoda walidująca pole typu tekst pod kątem wymagalności. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwosci wyswietlana uzytkownikowi.
	 * @param property
	 * Wartość pola do walidacji. 
	 * @param isRequired
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	public static PropertyValidation validateText(String propertyName,
												  String displayName,
												  String property,
												  boolean isRequired) {
		
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
				
		if(isRequired && (property == null || property.isEmpty())){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	

	/**
	 * Zwraca nazwę z separatorem, gdy wartość pola jest pusta, w przeciwnym razie pusty tekst.
	 * */
	public static String checkName(String name, String countryLabel)
	{

		// The name and its separator are returned only when countryLabel is null or empty. For
		// example, ("Abc", null) gives "Abc, ", and ("Abc", "X") gives "".
		if (countryLabel == null || countryLabel.isEmpty())
		{

			return name + ", ";

		}
		return "";
	}
	/**
	 * Zwraca walidację z błędem o wymaganym polu.
	 * @param displayName
	 * Nazwa pola, użyta jako nazwa właściwości i w komunikacie.
	 * */
	public static PropertyValidation getReqValidationObj(String displayName) {
		// The display name also serves as the property name. The result always holds one error and
		// no success marker.
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(displayName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
				
		ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		
		return result;
	}
	
	/**
	 * Metoda walidująca pole typu tekst pod kątem wymagalności i maksymalnej długości. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwosci wyswietlana uzytkownikowi.
	 * @param text
	 * Wartość pola do walidacji. 
	 * @param maxLength
	 * Maksymalna dopuszczalna długość tekstu.
	 * @param isRequired
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	public static PropertyValidation validateText(String propertyName,
												  String displayName,
												  String text,
												  int maxLength,
												  boolean isRequired) {
		
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		if(isRequired && (text == null || text.isEmpty())){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		}
		
		// Length counts UTF-16 chars, so a character outside the basic plane counts as two. The
		// message joins the length message and the formatted limit with a space.
		if((text != null) && (text.length() > maxLength)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(lengthErrorMessage(displayName) + " " + String.format(Application.getInstance().getApplication().getResources().getString(R.string.MaxLengthMessage), maxLength));
			info.add(valInfo);
		}		
				
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca kod. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwosci wyswietlana uzytkownikowi.
	 * @param property
	 * Wartość pola do walidacji. 
	 * @param maxLength
	 * Maksymalna dopuszczalna długość tekstu.
	 * @param isRequired
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	public static PropertyValidation validateCode(String propertyName,
												  String displayName,
												  String property,
												  int maxLength,
												  boolean isRequired) {
		
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		if(isRequired && (property == null || property.isEmpty())){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		}
		
		if((property != null) && (property.length() > maxLength)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(lengthErrorMessage(displayName) + " " + String.format(Application.getInstance().getApplication().getResources().getString(R.string.MaxLengthMessage), maxLength));
			info.add(valInfo);
		}
		
		if(!(property == null || property.isEmpty())) {
			// A code needs at least two characters: it must start and end with a digit, with only
			// digits, hyphens and spaces between. Doubled spaces or doubled hyphens fail, so
			// "12-34 5" passes and "12--3" fails. A single digit such as "5" also fails.
			if(!property.matches("^[0-9][0-9\\- ]*[0-9]$") || property.indexOf("  ") > -1 || property.indexOf("--") > -1) {
				ValidationInfo valInfo = new ValidationInfo();
				valInfo.setValidationType(ValidationType.Error);
				valInfo.setMessage(String.format(Application.getInstance().getApplication().getResources().getString(R.string.CodeProperlyErrorMessage), displayName));
				info.add(valInfo);
			}
		}		
				
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Metoda walidująca adres strony www pod kątem wymagalności, maksymalnej długości oraz formatu. 
	 * @param propertyName
	 * Nazwa właściwości do walidacji.
	 * @param displayName
	 * Nazwa właściwosci wyswietlana uzytkownikowi.
	 * @param property
	 * Wartość pola do walidacji. 
	 * @param maxLength
	 * Maksymalna dopuszczalna długość tekstu.
	 * @param isRequired
	 * Parametr określający czy pole jest wymagane. Jeśli true i pole opisane tym obiektem nie zawiera wartości, 
	 * wtedy metoda zwraca wynik niepoprawnej walidacji.
	 * */
	public static PropertyValidation validateWebAddress(String propertyName,
												  String displayName,
												  String property,
												  int maxLength,
												  boolean isRequired) {
		
		PropertyValidation result = validateText(propertyName, displayName, property, maxLength, isRequired);
		List<ValidationInfo> infoCollection  = result.getValidationInfoCollection();
		
		// Same step as in validateEMail: a single Ok entry is removed before the format check, so
		// the final list has either errors or one success marker, not both.
		if(infoCollection.size() == 1 && infoCollection.get(0).getValidationType() == ValidationType.Ok) {
			infoCollection.remove(0);
		}
		
		if(!(property == null || property.isEmpty())) {
			// Accepts an optional http, https or ftp prefix, then a dotted four-number address
			// (optionally in square brackets) or a dotted domain ending in 2 to 4 letters, an
			// optional port and an optional path.
			if(!property.matches("^(((https?|ftp)\\:\\/\\/)?((\\[?(\\d{1,3}\\.){3}\\d{1,3}\\]?)"
					+ "|(([-a-zA-Z0-9]+\\.)+[a-zA-Z]{2,4}))(\\:\\d+)?"
					+ "(/[-a-zA-Z0-9._?,'+&amp;%$#=~\\\\]+)*/?)$")) {
				ValidationInfo info = new ValidationInfo();
				info.setValidationType(ValidationType.Error);
				info.setMessage(Application.getInstance().getApplication().getResources().getString(R.string.WebAddressProperlyErrorMessage));
				infoCollection.add(info);
			}
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			infoCollection.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	public static PropertyValidation validateBigInteger(String propertyName, 
            BigInteger property,
            String requirementErrorMessage,
            boolean required,
            Integer minValue,
            String minValueErrorMessage,
            Integer maxValue,
            String maxValueErrorMessage) {
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();
		
		if(required && (property == null)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage);
			info.add(valInfo);
		}
		
		// Integer bounds are converted to BigInteger through their text. A null property is
		// compared with the bound itself, so only the required check reports it.
		if((minValue != null) && (new BigInteger(minValue.toString()).compareTo((property == null)? new BigInteger(minValue.toString()) : property) > 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(minValueErrorMessage, minValue, maxValue));
			info.add(valInfo);
		}
		
		if((maxValue != null) && (new BigInteger(maxValue.toString()).compareTo((property == null)? new BigInteger(maxValue.toString()) : property) < 0)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(createMessageText(maxValueErrorMessage, minValue, maxValue));
			info.add(valInfo);
		}
		
		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());	
		}
		
		return result;
	}
	
	/**
	 * Scala ze sobą obiekty propertyValidation
	 * 
	 * @param destination
	 *            - referencja na docelową zwalidowaną encję
	 * @param source
	 *            - referencja na źródłową zwalidowaną encję
	 */
	public static void mergeValidationInfo(PropertyValidation destination, PropertyValidation source){
		// If either argument is null, nothing happens. Source entries are appended as they are,
		// duplicates and any success marker included, so the destination may hold a success marker
		// next to errors.
		if(destination != null && source != null)
			destination.getValidationInfoCollection().addAll(source.getValidationInfoCollection());
		return;
	}


	/**
	 * Appends a line with the allowed range to the message. A null bound prints as ∞, so min 1 and
	 * no max gives "...\n<label>1 - ∞."
	 */
	private static String createMessageText(String message, Number minValue, Number maxValue){
		StringBuilder builder = new StringBuilder(message);	
		String accessibleRangeLabel = Dictionary.getInstance().translate("9036f237-15dc-471c-914e-960157447594", "Dostępny zakres: ", ContextType.UserMessage);
		
		builder.append("\n").
		    	append(accessibleRangeLabel).
		    	append((minValue == null) ? "∞" : _numberFormatter.format(minValue)).//$NON-NLS-1$
		    	append(" - ").//$NON-NLS-1$
		    	append((maxValue != null) ? _numberFormatter.format(maxValue) :  "∞").//$NON-NLS-1$ - infinity
		    	append("."); //$NON-NLS-1$
	    
		return builder.toString();
	}
	
	/**
	 * Zwraca komunikat o potrzebie uzupełnienia pola.
	 * 
	 * Metoda wygodna do zastąpienia w kodzie istniejącego
	 * wzorca: String.format(Application.getInstance().getApplication().getResources().getString(R.string.RequiredErrorMessage),
	 * 				fieldLabel);
	 * 
	 * @param fieldLabel
	 * Nazwa pola, którego dotyczy komunikat.
	 * 
	 * @return
	 * Komunikat o potrzebie uzupełnienia pola.
	 * */
	public static String requirementErrorMessage(String fieldLabel){
		// The resource text is a format pattern that receives the field label.
		return String.format(Application.getInstance().getApplication().getResources().getString(R.string.RequiredErrorMessage),
				fieldLabel);
	}
	
	/**
	 * Zwraca komunikat o zbyt długim polu.
	 * 
	 * Metoda wygodna do zastąpienia w kodzie istniejącego
	 * wzorca: String.format(Application.getInstance().getApplication().getResources().getString(R.string.LengthErrorMessage),
	 * 				 name);
	 * 
	 * @param fieldLabel
	 * Nazwa pola, którego dotyczy komunikat.
	 * 
	 * @return
	 * Komunikat o przekroczonej maksymalnej długości pola.
	 * */
	public static String lengthErrorMessage(String fieldLabel){
		// The resource text is a format pattern that receives the field label.
		return String.format(Application.getInstance().getApplication().getResources().getString(R.string.LengthErrorMessage),
				fieldLabel);
	}
	
	/**
	 * Zwraca komunikat o niepoprawnie wypełnionym polu.
	 * 
	 * Metoda wygodna do zastąpienia w kodzie istniejącego
	 * wzorca: String.format(Application.getInstance().getApplication().getResources().getString(R.string.ProperlyErrorMessage),
	 * 				 name);
	 * 
	 * @param fieldLabel
	 * Nazwa pola, którego dotyczy komunikat.
	 * 
	 * @return
	 * Komunikat o niepoprawnie wypełnionym polu.
	 * */
	public static String properlyErrorMessage(String fieldLabel){
		// The resource text is a format pattern that receives the field label.
		return String.format(Application.getInstance().getApplication().getResources().getString(R.string.ProperlyErrorMessage),
				fieldLabel);
	}

	/**
	 * Metoda sprawdza czy przekazany parametr tostring jest w formacie adresu ip
	 * @param ip
	 * @return
	 */
	public static boolean validateIp(final String ip) {
		Pattern pattern;
		Matcher matcher;

		final String IPADDRESS_PATTERN =
				"^([0-9]{1}|[0-9]{2}|[0-9]{3})\\.([0-9]{1}|[0-9]{2}|[0-9]{3})\\."
						+ "([0-9]{1}|[0-9]{2}|[0-9]{3})\\.([0-9]{1}|[0-9]{2}|[0-9]{3})$";

		pattern = Pattern.compile(IPADDRESS_PATTERN);
		matcher = pattern.matcher(ip);
		return matcher.matches();
	}


	public static boolean validateEmailAddress(final String emailAddress) {
		Pattern pattern;
		Matcher matcher;

		// The same address-list pattern as in validateEMail: one or more addresses separated by
		// ';', ',' or whitespace.
		final String EMAILADDRESS_PATTERN =
				"^(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})++"+
				"((\\s*)[;,\\s](\\s*)(([a-zA-Z0-9_]+[a-zA-Z0-9_\\-\\.]*)@([a-zA-Z0-9_\\-\\.]+)" +
				"\\.([a-zA-Z]{2,5}){1,25})++)*$";

		pattern = Pattern.compile(EMAILADDRESS_PATTERN);
		matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}

	public static PropertyValidation validatePostalCode(String propertyName,
														String displayName,
														String property,
														int maxLength,
														boolean isRequired) {

		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		List<ValidationInfo> info = result.getValidationInfoCollection();

		if(isRequired && (property == null || property.isEmpty())){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(requirementErrorMessage(displayName));
			info.add(valInfo);
		}

		// Length is counted in UTF-16 chars. An empty string passes the length check.
		if((property != null) && (property.length() > maxLength)){
			ValidationInfo valInfo = new ValidationInfo();
			valInfo.setValidationType(ValidationType.Error);
			valInfo.setMessage(lengthErrorMessage(displayName) + " " + String.format(Application.getInstance().getApplication().getResources().getString(R.string.MaxLengthMessage), maxLength));
			info.add(valInfo);
		}

		if(!(property == null || property.isEmpty())) {
			// matches() needs the whole text to be two digits, a hyphen and three digits, for
			// example "00-950". Such a code is 6 characters, so a maxLength below 6 rejects every
			// valid code.
			if(!property.matches("\\d{2}-\\d{3}")) {
				ValidationInfo valInfo = new ValidationInfo();
				valInfo.setValidationType(ValidationType.Error);
				// The message is the display name, a space, then the resource text.
				valInfo.setMessage(displayName + " " + Application.getInstance().getApplication().getResources().getString(R.string.postalCodeValidator));
				info.add(valInfo);
			}
		}

		if(result.getValidationInfoCollection().isEmpty()){
			info.add(new ValidationInfo());
		}

		return result;
	}
}
