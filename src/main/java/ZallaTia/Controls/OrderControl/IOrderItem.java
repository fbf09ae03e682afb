package ZallaTia.Controls.OrderControl;

/**
 * Interfejs pojedynczego elementu uporządkowanej listy.
 */
public interface IOrderItem {

	/**
	 * Identyfikator pozycji.
	 * @return Identyfikator pozycji.
	 */
	Integer getId();

	/**
	 * Nazwa pozycji listy.
	 * @return Nazwa pozycji listy.
	 */
	String getName();

	/**
	 * Numer kolejny.
	 * @return Numer kolejny.
	 */
	Integer getOrdinal();
	
	/**
	 * Ustawia numer porządkowy
	 */
	void setOrdinal(Integer value) throws Exception;

	/**
	 * Wartość wyświetlana.
	 * @return Wartość wyświetlana.
	 */
	String getValue();
	
	/**
	 * Czy dany element jest primary
	 * @return true jeżeli element jest primary
	 */
	boolean isPrimary();
	
	/**
	 * Czy pozycja jest usuniętą (niewidoczną)
	 * @return true jeżeli pozycja ma status usuniętej (niewidocznej)
	 */
	boolean isDeleted();

}
