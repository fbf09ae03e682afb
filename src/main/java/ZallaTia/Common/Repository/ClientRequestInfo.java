package ZallaTia.Common.Repository;

/**
 * Informacje o kliencie żądającym danych, przekazywane przez źródło danych do repozytorium.
 */
public class ClientRequestInfo {
}
