/*
 * Tests entity-keyed data: mappings gathered per entity type in EntityDataContext, the refusal of
 * a null entity, and the merging of EntityData values. Each test creates fresh Entity instances
 * with the same id, so every lookup passes only if entities match by id.
 */
package ZallaTia.Common.Entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ZallaTia.Common.Exception.LibraryException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An entity type is a key by its id: mappings and data set through one instance are found through another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityDataContextTest {

    @Test
    public void mappingsOfOneEntityTypeCollectAndTheFirstMatchWins() throws Exception {
        EntityDataContext context = new EntityDataContext();
        context.setContext(new Entity(1), new DataSourceEntityMapping("KontrahentId", "CustomerId"));
        // A second mapping for the same entity and property is added alongside the first rather
        // than replacing it.
        context.setContext(new Entity(1), new DataSourceEntityMapping("IdKlienta", "CustomerId"));
        context.setContext(new Entity(2), new DataSourceEntityMapping("Nazwa", "Name"));

        EntityDataSourceProperty property = new EntityDataSourceProperty(context);
        assertEquals(2, context.getContextCollection().get(new Entity(1)).size());
        // Both mappings map to CustomerId; the one set first, KontrahentId, is returned.
        assertEquals("KontrahentId", property.getDataSourceMapping(new Entity(1), "CustomerId"));
        assertNull(property.getDataSourceMapping(new Entity(1), "Name"));
        assertNull(property.getDataSourceMapping(new Entity(3), "CustomerId"));
    }

    @Test
    public void missingEntityIsRefusedWithTheDictionaryText() throws Exception {
        try {
            new EntityDataContext().setContext(null, new DataSourceEntityMapping("a", "b"));
            fail();
        } catch (LibraryException e) {
            // The description must be exactly this text, so changing the message breaks the test.
            assertEquals("Encja nie może być nullem.", e.getDescription());
        }
    }

    @Test
    public void containerDataKeepsValuesAndElementsPerEntityType() throws Exception {
        EntityData data = new EntityData();
        data.setValue(new Entity(1), "CustomerId", 7);
        EntityData other = new EntityData();
        other.setValue(new Entity(1), "CustomerId", 9);
        other.setValue(new Entity(1), "IsVisit", true);
        // merge copies other's entries in, replacing data's 7 with 9 and adding IsVisit.
        data.merge(other);

        assertEquals(9, data.getValue(new Entity(1), "CustomerId"));
        assertEquals(true, data.isEntityValueFromDataCollection("IsVisit", new Entity(1)));
        assertEquals(false, data.isEntityValueFromDataCollection("IsVisit", new Entity(2)));
        assertNull(data.getValue(new Entity(2), "CustomerId"));
        // After the merge, 9 is the first stored value; hasEntity is expected to be false even
        // though values exist for entity 1.
        assertEquals(9, data.getFirstDataValue());
        assertEquals(false, data.hasEntity());
    }
}
