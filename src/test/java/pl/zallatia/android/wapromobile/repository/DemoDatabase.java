package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Replication.DBExecutor;

import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.user.User;

/**
 * The demo database of a fresh install, created the way the splash screen creates it
 * (Initializer, database level), and the lists the screens read from it.
 */
public final class DemoDatabase {

    private DemoDatabase() {
    }

    public static WaproMobileApplication create() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
        // The demo user signed in, as the login screen's automatic authorization does.
        ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
        if (info == null) {
            info = new ApplicationInfo();
            ApplicationContext.getInstance().setApplicationInfo(info);
        }
        info.setUserId(User.findFirst().getUserId());
        return app;
    }

    /**
     * Closes the database once the screens' own threads (list loads, products, tasks) have nothing
     * of the app's left to run and the writes that entities handed to the write thread are done: the
     * next test (or the app's own revert) must not close the connection under a running load or write.
     */
    public static void close() throws Exception {
        Screens.settle();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // Parameters are cached for the JVM's life; the next test reads those of its own database.
        ParameterManager.clearCache();
        DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
    }

    /** The rows a list screen of this repository type shows for the given context data. */
    static DataTable list(RepositoryType type, EntityData contextData) throws Exception {
        return new DataSourceProvider().getData(new RepositoryIdentity(type.getValue()), 1, contextData, null).getData();
    }

    static EntityData context(int entityType, String name, Object value) throws Exception {
        EntityData data = new EntityData();
        data.setValue(new Entity(entityType), name, value);
        return data;
    }
}
