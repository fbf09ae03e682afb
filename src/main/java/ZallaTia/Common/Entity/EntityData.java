package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.PropertyAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dane przekazywane między oknami i komponentami: dla każdego typu encji kolekcja wartości
 * nazwanych pól oraz lista elementów encji. Kolejność dodania jest zachowana.
 */
public class EntityData implements IComponentData {

    private final Map<Entity, Map<String, Object>> _dataCollection = new LinkedHashMap<Entity, Map<String, Object>>();
    private final Map<Entity, List<IEntityElement>> _elements = new LinkedHashMap<Entity, List<IEntityElement>>();

    public void setValue(Entity entity, String fieldMapping, Object value) {
        Map<String, Object> values = _dataCollection.get(entity);
        if (values == null) {
            values = new LinkedHashMap<String, Object>();
            _dataCollection.put(entity, values);
        }
        values.put(fieldMapping, value);
    }

    /**
     * Wartość pola z kolekcji danych, a gdy jej tam nie ma - właściwość pierwszego elementu encji
     * o tej nazwie; null, gdy nie ma żadnej. Gdy nie da się jej odczytać - LibraryException.
     */
    public Object getValue(Entity entity, String fieldMapping) throws LibraryException {
        if (isEntityValueFromDataCollection(fieldMapping, entity)) {
            return getEntityValueFromDataCollection(fieldMapping, entity);
        }
        IEntityElement element = getFirstElement(entity);
        try {
            return element != null ? PropertyAccessor.getValue(element, fieldMapping) : null;
        } catch (Exception e) {
            throw new LibraryException(fieldMapping, e.getMessage());
        }
    }

    public boolean isEntityValueFromDataCollection(String fieldMapping, Entity entity) {
        Map<String, Object> values = _dataCollection.get(entity);
        return values != null && values.containsKey(fieldMapping);
    }

    public Object getEntityValueFromDataCollection(String fieldMapping, Entity entity) {
        Map<String, Object> values = _dataCollection.get(entity);
        return values == null ? null : values.get(fieldMapping);
    }

    /**
     * Pierwsza wartość kolekcji danych (pierwszej encji); null, gdy kolekcja jest pusta.
     */
    public Object getFirstDataValue() {
        for (Map<String, Object> values : _dataCollection.values()) {
            Iterator<Object> iterator = values.values().iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }

    public void addEntityElement(Entity entity, IEntityElement entityElement) {
        getOrCreateList(entity).add(entityElement);
    }

    public void addEntityElementList(Entity entity, List<? extends IEntityElement> entityElements) {
        getOrCreateList(entity).addAll(entityElements);
    }

    /**
     * Lista elementów encji (pusta, gdy ich brak).
     */
    public List<IEntityElement> getEntityElementList(Entity entity) {
        List<IEntityElement> list = _elements.get(entity);
        return list == null ? new ArrayList<IEntityElement>() : list;
    }

    public IEntityElement getFirstElement(Entity entity) {
        List<IEntityElement> list = _elements.get(entity);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Pierwszy element dowolnej encji.
     */
    public IEntityElement getFirstEntity() {
        for (List<IEntityElement> list : _elements.values()) {
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Czy dane zawierają jakikolwiek element encji.
     */
    public boolean hasEntity() {
        return getFirstEntity() != null;
    }

    /**
     * Dołącza dane: wartości pól nadpisują istniejące o tej samej nazwie, elementy są dopisywane.
     */
    public void merge(EntityData data) {
        if (data == null) {
            return;
        }
        for (Map.Entry<Entity, Map<String, Object>> entry : data._dataCollection.entrySet()) {
            for (Map.Entry<String, Object> value : entry.getValue().entrySet()) {
                setValue(entry.getKey(), value.getKey(), value.getValue());
            }
        }
        for (Map.Entry<Entity, List<IEntityElement>> entry : data._elements.entrySet()) {
            addEntityElementList(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Odświeża wartości pól z kolekcji danych na podstawie bieżących właściwości pierwszego
     * elementu danej encji (gdy element ma właściwość o tej nazwie).
     */
    public void reloadEntities() throws Exception {
        for (Map.Entry<Entity, Map<String, Object>> entry : _dataCollection.entrySet()) {
            IEntityElement element = getFirstElement(entry.getKey());
            if (element != null) {
                for (Map.Entry<String, Object> value : entry.getValue().entrySet()) {
                    if (PropertyAccessor.canRead(element, value.getKey())) {
                        value.setValue(PropertyAccessor.getValue(element, value.getKey()));
                    }
                }
            }
        }
    }

    private List<IEntityElement> getOrCreateList(Entity entity) {
        List<IEntityElement> list = _elements.get(entity);
        if (list == null) {
            list = new ArrayList<IEntityElement>();
            _elements.put(entity, list);
        }
        return list;
    }
}
