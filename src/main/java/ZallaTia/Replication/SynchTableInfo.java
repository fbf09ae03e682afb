/*
 * Immutable record of one replicated table: every value is set once in the constructor and then
 * only read. ServerMessage reads the extension column name when it names multimedia files.
 */
package ZallaTia.Replication;

/**
 * Wiersz tabeli SynchTable: tabela replikowana, data ostatniej synchronizacji i kolumny multimediów.
 */
public class SynchTableInfo
{
    private final int _id;
    private final String _name;
    /**
     * The last sync date is kept as a string, in whatever format it arrived.
     */
    private final String _lastSynchDate;
    private final boolean _containsMultimedia;
    private final String _multimediaColumn;
    /**
     * When this is null, ServerMessage skips the column search and names files with
     * DefaultMultimediaExtension.
     */
    private final String _multimediaExtensionColumn;

    public SynchTableInfo(int id, String name, String lastSynchDate, boolean containsMultimedia, String multimediaColumn, String multimediaExtensionColumn)
    {
        _id = id;
        _name = name;
        _lastSynchDate = lastSynchDate;
        _containsMultimedia = containsMultimedia;
        _multimediaColumn = multimediaColumn;
        _multimediaExtensionColumn = multimediaExtensionColumn;
    }

    public int getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    public String getLastSynchDate()
    {
        return _lastSynchDate;
    }

    public boolean containsMultimedia()
    {
        return _containsMultimedia;
    }

    public String getMultimediaColumn()
    {
        return _multimediaColumn;
    }

    public String getMultimediaExtensionColumn()
    {
        return _multimediaExtensionColumn;
    }
}
