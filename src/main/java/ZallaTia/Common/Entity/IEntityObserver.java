package ZallaTia.Common.Entity;

import ZallaTia.Common.IBaseObserver;

import java.util.Map;

/**
 * Podstawowy wzorzec observera encji
 * 
 *
 */
public interface IEntityObserver extends IBaseObserver<EntityObserverContext>
{

    /**
     * Wykonuje zapytanie o kolekcję obserwera posiadającego Id i encję obserwowalną typu {@link IEntityObservable}
     * @return Kolekcja obserwera posiadającego Id i encję obserwowalną typu {@link IEntityObservable}
     */
    public Map<Integer, IEntityObservable> getObservables();

    /**
     * Dodaje typ encji obserwowalnej do kolekcji
     * @param id ID encji obserwowalnej
     * @param observable Encja obserwowalna
     */
    public void addObservable(int id, IEntityObservable observable)
            throws Exception;

}
