/*
 * Checks what start-up and login read: database info, script version, the first user, parameters
 * and access rights. There is no setUp. Each test calls DemoDatabase.create itself: one calls it
 * twice, and another deletes and rebuilds the database through DatabaseInitializer. tearDown
 * always closes the database.
 */
package pl.zallatia.android.wapromobile.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;
import pl.zallatia.android.wapromobile.synchronize.Updater;

/**
 * Users, parameters, rights and the database itself: what the start and login read.
 */
@RunWith(RobolectricTestRunner.class)
public class UserParameterRepositoryTest {

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void freshInstallGetsDemoDatabaseWithUserParametersAndRights() throws Exception {
        DemoDatabase.create();

        // After demo creation, database info is filled and the script version is current.
        assertFalse(DatabaseInfo.find().isEmpty());
        assertTrue(Updater.isActualScriptVersion());
        User user = User.findFirst();
        assertEquals("DEMO", user.getLogin());
        // Parameter values are read as strings.
        assertEquals("2", Parameter.find(ParameterType.QuantityDecPlaces.getValue()).getParameterValue());
        assertEquals("0", Parameter.find(ParameterType.UserLogin.getValue()).getParameterValue());
        // The access check must pass for this code and range on the demo rights.
        assertTrue(new AccessDefinitionRepository(null).CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, AccessMsg.KAccessMsgDontShow, null));
    }

    @Test
    public void everyParameterTypeIsInTheDemoDatabase() throws Exception {
        DemoDatabase.create();
        // Every ParameterType except OldScriptVersion must have a row whose id equals the type's
        // value, and the type's name becomes the failure message. Adding a type without a demo row
        // fails this test.
        for (ParameterType type : ParameterType.values())
            if (type != ParameterType.OldScriptVersion)
                assertEquals(type.name(), Integer.valueOf(type.getValue()), Parameter.find(type.getValue()).getParameterId());
    }

    @Test
    public void secondColdStartKeepsTheData() throws Exception {
        WaproMobileApplication app = DemoDatabase.create();
        UserMessageRepository messages = new UserMessageRepository(null);
        UserMessage message = new UserMessage(null, new Date(), "Test", 0);
        // The New state makes modify store the message as a new row.
        message.setState(ZallaTia.Common.Entity.EntityState.New);
        messages.modify(message);
        // Taken before the second create, so it includes the added message.
        int unread = messages.countMessages(true);

        // A second create on the existing database must keep its rows. Three means the two demo
        // messages plus the one added here.
        DemoDatabase.create();

        assertEquals(unread, new UserMessageRepository(null).countMessages(true));
        assertEquals(3, unread);
    }

    @Test
    public void clearedDatabaseOutsideDemoIsEmptyButCurrent() throws Exception {
        WaproMobileApplication app = DemoDatabase.create();
        DatabaseInitializer initializer = new DatabaseInitializer(app);
        // Deleting and recreating with false gives a current schema with no demo rows: no database
        // info, no parameters and no customers.
        initializer.deleteDatabase();
        initializer.createDatabase(false);

        assertTrue(DatabaseInfo.find().isEmpty());
        assertTrue(Updater.isActualScriptVersion());
        // find returns null when the parameter row is missing.
        assertNull(Parameter.find(ParameterType.QuantityDecPlaces.getValue()));
        assertEquals(0, DemoDatabase.list(RepositoryType.CustomerList, null).getRows().size());
    }
}
