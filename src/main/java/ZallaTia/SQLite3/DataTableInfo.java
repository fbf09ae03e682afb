package ZallaTia.SQLite3;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.ColumnInfo;
import ZallaTia.Data.DbType;
import ZallaTia.Data.TableInfo;

/**
 * Udostępnia informacje o strukturze tabel bazy SQLite3.
 */
public class DataTableInfo
{
	/**
	 * Indeks kolumny nazwa.
	 */
	private int _nameId = -1;

	/**
	 * Indeks kolumny typ.
	 */
	private int _typeId = -1;

	/**
	 * Indeks kolumny not null.
	 */
	private int _notNullId = -1;

	/**
	 * Indeks kolumny klucz podstawowy.
	 */
	private int _primaryKeyId = -1;

	/**
	 * Uchwyt otwartej bazy danych.
	 */
	private final SQLite3 _database;

	/**
	 * Uchwyt do wyrażenia.
	 */
	private long _stm;

	/**
	 * Inicjalizuje nową instancję klasy.
	 * 
	 * @param database
	 *            - otwarta baza danych, dla której zostaną wczytane informacje.
	 * @exception LibraryException
	 *                - parametr przekazany do konstruktora posiada nieprawidłową wartość {@code null} lub baza danych jest zamknięta.
	 */
	public DataTableInfo(SQLite3 database) throws LibraryException
	{
		if (database == null)
			throw new LibraryException(Dictionary.getInstance().translate(
					"0981c87a-1652-459a-842c-31aa00ffc938",
					"Referencja do bazy danych nie może by nullem.",
					ContextType.Error));

		if (!database.isOpen())
			throw new LibraryException(Dictionary.getInstance().translate(
					"651ac272-13ea-4585-9b4d-c1db647f337b",
					"Baza danych jest zamknięta.",
					ContextType.Error));

		_database = database;
	}

	/**
	 * Wczytuje informacje o strukturze żądanej tabeli.
	 * 
	 * @param tableName
	 *            - nazwa tabeli
	 * @return Informacje o tabeli.
	 * @throws LibraryException
	 *             - błąd podczas odczytu z bazy danych.
	 */
	public final TableInfo getTableInfo(String tableName) throws LibraryException
	{
		TableInfo tableInfo = new TableInfo(tableName);
		_stm = 0;
		try
		{
			_stm = _database.prepareStatement("PRAGMA table_info(" + tableName + ");");
			while (_database.nextStep(_stm))
				tableInfo.add(readColumn());
		}
		finally
		{
			// The statement is closed even when reading a row throws.
			if (_stm != 0)
				_database.closeStatement(_stm);
		}
		return tableInfo;
	}

	/**
	 * Wczytuje informacje o strukturze kolumny tabeli.
	 * 
	 * @return Informacja o kolumnie.
	 * @throws LibraryException
	 *             - obsłużenie błędów.
	 */
	private ColumnInfo readColumn() throws LibraryException
	{
		setupIds();
		// The pk value is the column's position within the primary key, so with a composite key
		// (a, b) it is 1 and 2. Any non-zero value marks the column as part of the key.
		return new ColumnInfo(_database.getStringValue(_stm, _nameId), DbType.getType(_database.getStringValue(_stm, _typeId)), _database.getIntValue(_stm, _notNullId) == 1, (_database.getIntValue(_stm, _primaryKeyId) != 0));
	}

	/**
	 * Konfiguruje indeksy kolumn.
	 */
	private void setupIds()
	{
		if (_nameId == -1)
			_nameId = _database.getColumnIndex(_stm, "name");
		if (_typeId == -1)
			_typeId = _database.getColumnIndex(_stm, "type");
		if (_notNullId == -1)
			_notNullId = _database.getColumnIndex(_stm, "notnull");
		if (_primaryKeyId == -1)
			_primaryKeyId = _database.getColumnIndex(_stm, "pk");
	}
}
