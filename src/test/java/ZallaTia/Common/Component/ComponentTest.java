/*
 * Checks two Component rules with a recording mediator. An action run while the component is
 * inactive is held, then runs on activation with data collected from the container. A component
 * that needs a permission stays uninitialized unless a checker grants it. createComponent builds
 * every component from the same fixed arguments and varies only relations, permissions and the
 * data relation for action 7.
 */
package ZallaTia.Common.Component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Component.Permission.ComponentPermission;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.LayoutData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** A component runs its actions only while active; inactive, it queues them until activation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComponentTest {

    /** The control's side, as a provider would supply it: records the actions it receives. */
    private static class RecordingMediator extends ComponentObjectMediator {
        /**
         * Each entry is "actionTypeId:CustomerId", so one string shows both which action ran and
         * which data came with it.
         */
        final List<String> actions = new ArrayList<>();

        @Override public void initialize(IControlContainer controlContainer, LayoutData layoutData) {}
        @Override public void doAction(Action action, IComponentData componentData) throws Exception {
            actions.add(action.getActionTypeId() + ":" + ((EntityData) componentData).getValue(new Entity(1), "CustomerId"));
        }
        @Override public IComponentData getData(DataRequestList dataRequestList) {
            EntityData data = new EntityData();
            // The fixed value 42 under entity 1 lets the test check that the action received this
            // mediator's data.
            data.setValue(new Entity(1), "CustomerId", 42);
            return data;
        }
        @Override public boolean getVisibility(IEntityElement contextEntity) { return true; }
        @Override public void parentActive(boolean isActive) {}
        @Override public void passRefreshGlobalDataAction() {}
        @Override public void passRefreshSharedDataAction() {}
        @Override public void passRefreshStaticDataAction() {}
        @Override public void showMessage(String message) {}
        @Override public void afterInitializeChildren() {}
    }

    private Component createComponent(Container container, RecordingMediator mediator, List<ObservationRelation> relations,
                                      List<ComponentPermission> permissions, CollectingDataRelation collecting) throws Exception {
        HashMap<Integer, CollectingDataRelation> actionsData = new HashMap<>();
        // Action type 7 is paired with the data relation that gathers its data; the tests run only
        // action 7.
        actionsData.put(7, collecting);
        return new Component(null, null, 3, new HashMap<>(), actionsData, null, mediator, container,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0, 30, relations, null, new HashMap<>(),
                new HashMap<>(), null, null, null, permissions, null, null, null, null);
    }

    @Test
    public void inactiveComponentQueuesItsActionUntilActivated() throws Exception {
        Container container = new Container(1, 1, null, 0);
        RecordingMediator mediator = new RecordingMediator();
        DataRequestManager requests = new DataRequestManager();
        // The request for component 3 is what activation collects data through, giving the 42 seen
        // in the result.
        requests.addRequest(3, new DataRequest(null, 1, true, null));
        CollectingDataRelation collecting = new CollectingDataRelation(requests);
        List<ObservationRelation> relations = new ArrayList<>();
        // The relation carries Action(7), the action that executeAction(7) is expected to start.
        relations.add(new ObservationRelation(5, null, null, new Action(7), null));
        Component component = createComponent(container, mediator, relations, Collections.emptyList(), collecting);
        container.putComponent(component);

        component.executeAction(7);
        component.executeAction(7);
        assertTrue(mediator.actions.isEmpty());
        // the same observation is queued once
        assertEquals(1, component.getWaitingActions().size());

        // Activation drains the queue: the single waiting action runs now, so one entry "7:42"
        // appears, with 7 from the action type and 42 from getData.
        component.setIsActive(true);
        // the data for the action are collected from the container's component 3
        assertEquals(Collections.singletonList("7:42"), mediator.actions);
        assertTrue(component.getWaitingActions().isEmpty());

        // Once the component is active, the action runs at once instead of queueing, so the count
        // goes from 1 to 2.
        component.executeAction(7);
        assertEquals(2, mediator.actions.size());
    }

    @Test
    public void componentNeedingPermissionsStaysUninitializedWithoutAChecker() throws Exception {
        Container container = new Container(1, 1, null, 0);
        Component component = createComponent(container, new RecordingMediator(), new ArrayList<>(),
                Collections.singletonList(new ComponentPermission(12)), null);

        // With required permission 12 and no checker set, initialize leaves the component
        // uninitialized.
        component.initialize(null, null);
        assertFalse(component.isInitialized());

        // A checker that refuses every request has the same result as having none.
        component.setOnPermissionCheck(permissions -> false);
        component.initialize(null, null);
        assertFalse(component.isInitialized());
    }
}
