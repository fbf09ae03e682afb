package ZallaTia.Common.Component;

/**
 * Żądanie danych; żądania tworzą łańcuch (poziom nadrzędny i podrzędny).
 */
public interface IDataRequest {
    IDataRequest getParentDataRequest();
    IDataRequest getSubLevelDataRequest();
}
