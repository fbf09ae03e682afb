/*
 * Handles a dialog button by closing the question dialog and opening the assignment list in choose
 * mode. The ChooseAssignmentMode flag, plus any caller context data, is passed through the
 * application container under the AssignmentList window key. The chosen assignment comes back as
 * an activity result under AssignmentChooseCode.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class AssignmentChooseListener implements OnClickListener {
    private Context context;
    private EntityData contextData;
    private QuestionDialog dialog;
    /**
     * Request code that the caller matches in its activity result to recognise the assignment
     * choice.
     */
    public static final int AssignmentChooseCode = 100002;

    public AssignmentChooseListener(Context context, EntityData contextData, QuestionDialog dialog) {
        this.context = context;
        this.contextData = contextData;
        this.dialog = dialog;
    }

    @Override
    public boolean onClick(View view) {
        EntityData data = new EntityData();
        Entity entity = new Entity(EntityType.ProductAssignment.getValue());
        data.setValue(entity, "ChooseAssignmentMode", true);

        // ContextData is set only when the caller supplied it, so the list can pass it through.
        if (contextData != null)
            data.setValue(entity, "ContextData", contextData);

        dialog.close();

        // The stored context must be an Activity, both for this cast and for starting the list for
        // a result.
        WaproMobileApplication application = (WaproMobileApplication)((Activity)context).getApplication();
        application.addContainerData(WindowType.AssignmentList.getValue(), data);
        application.startActivityForResult(context, WindowType.AssignmentList, AssignmentChooseCode);
        return false;
    }
}
