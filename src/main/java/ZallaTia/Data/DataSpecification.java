package ZallaTia.Data;

/**
 * Specyfikacja żądanych danych, przekazywana od źródła danych do repozytorium razem z danymi
 * (IData.setSpecification).
 */
public class DataSpecification {
}
