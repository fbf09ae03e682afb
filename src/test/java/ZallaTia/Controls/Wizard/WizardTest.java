/*
 * setUp builds a three-step wizard: it adds the steps out of position order, finalizes them with
 * afterInitialize, and turns cancel confirmation off. Every callback the wizard raises appends a
 * string to _events, and the tests assert on that list and on the current step index and title.
 * handleNextClicked and handlePrevClicked stand for the Next and Back buttons. nextClicked moves
 * forward on its own, as the screen does after a save, and it moves even while the next-switch
 * listener would refuse. The last test but one builds its own one-step wizard instead of using the
 * shared one.
 */
package ZallaTia.Controls.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.Screens.texts;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ZallaTia.Controls.Label;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;

/**
 * A wizard as the edit screens build it (steps added by position, the confirmation step last):
 * Next walks the steps in position order, Back returns, Save sits on the step before the
 * confirmation, Back on the first step cancels, and a switch listener can hold a step.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private Context _context;
    private Wizard _wizard;
    private final List<String> _events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DisplayMeasure.getInstance().initialize(1f);
        _context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        _wizard = new Wizard(_context);
        // With confirmation off, Back on the first step ends the wizard at once, without a dialog.
        _wizard.setDisableCancelConfirm(true);
        _wizard.setOnSaveClicked(() -> _events.add("save"));
        // The end callback gets a boolean: true when Next is pressed on the End step, false when
        // Back is pressed on the first step.
        _wizard.setOnEndClicked(succeeded -> _events.add("end:" + succeeded));
        // The switch listener runs after the move, so getCurrentStepTitle already names the step
        // being entered, as the expected events next:Adres and previous:Dane podstawowe show.
        _wizard.setOnSwitchStep(new OnSwitchStep() {
            @Override
            public void previousStep() {
                _events.add("previous:" + _wizard.getCurrentStepTitle());
            }

            @Override
            public void nextStep() {
                _events.add("next:" + _wizard.getCurrentStepTitle());
            }
        });
        // Added out of order, as CustomerEditActivity adds them by position id.
        _wizard.addControl(step("Adres", StepType.Standard), new ControlLayoutInfo(2, null));
        // The End step has the highest position, 4; the positions 1, 2 and 4 need not be
        // consecutive.
        _wizard.addControl(step("Potwierdzenie", StepType.End), new ControlLayoutInfo(4, null));
        _wizard.addControl(step("Dane podstawowe", StepType.Standard), new ControlLayoutInfo(1, null));
        // afterInitialize runs once all steps are in; from then on the index counts steps in
        // position order, starting at 0.
        _wizard.afterInitialize();
    }

    private Step step(String title, StepType type) {
        Step step = new Step(_context);
        step.setTitle(title);
        step.setStepType(type);
        return step;
    }

    @Test
    public void nextAndBackWalkTheStepsInPositionOrder() throws Exception {
        // Index 0 is the step that was added last but has the lowest position, 1.
        assertEquals(0, _wizard.getCurrentStepIndex());
        assertEquals("Dane podstawowe", _wizard.getCurrentStepTitle());

        _wizard.handleNextClicked();
        assertEquals(1, _wizard.getCurrentStepIndex());
        assertEquals("Adres", _wizard.getCurrentStepTitle());

        _wizard.handlePrevClicked();
        assertEquals(0, _wizard.getCurrentStepIndex());
        assertEquals(List.of("next:Adres", "previous:Dane podstawowe"), _events);
    }

    @Test
    public void theStepBeforeConfirmationSavesInsteadOfMovingOn() throws Exception {
        // The first Next moves from 0 to 1. The second Next, on the step just before the End step,
        // raises save and stays, so the index is still 1 and save is the last event.
        _wizard.handleNextClicked();
        _wizard.handleNextClicked();

        assertEquals(1, _wizard.getCurrentStepIndex());
        assertEquals(List.of("next:Adres", "save"), _events);

        // After saving, the screen moves on itself; on the confirmation step Next ends the wizard.
        _wizard.nextClicked();
        _wizard.handleNextClicked();
        assertEquals("end:true", _events.get(_events.size() - 1));
    }

    @Test
    public void backOnTheFirstStepCancelsTheWizard() throws Exception {
        // Only end:false is logged: there is no previous event, and no confirmation is shown
        // because setDisableCancelConfirm is on.
        _wizard.handlePrevClicked();

        assertEquals(List.of("end:false"), _events);
    }

    @Test
    public void aOneStepWizardShowsItsPageAndSavesUnderTheCallersText() throws Exception {
        // As DayReportEditActivity builds it: the page at order 0, the save text before afterInitialize.
        Wizard wizard = new Wizard(_context);
        // The find call below looks the button up by exactly this text.
        wizard.setSaveButtonText("Rozpocznij dzień");
        wizard.setOnSaveClicked(() -> _events.add("save"));
        Step step = step("Rozpoczęcie dnia", StepType.Standard);
        Label page = new Label(_context);
        page.setText("Data raportu");
        step.addControl(page, new ControlLayoutInfo(0, null));
        Label extra = new Label(_context);
        step.addControl(extra, new ControlLayoutInfo(0, 1));
        wizard.addControl(step, new ControlLayoutInfo(1, null));
        wizard.afterInitialize();

        // The first piece of texts(...) split on double spaces must be the label's text, so the
        // label added at position 0 stands first on the page.
        assertEquals("Data raportu", texts(step.getContentLayout()).trim().split("  ")[0]);
        View save = find(wizard, "Rozpocznij dzień");
        assertTrue(save != null && save.getVisibility() == View.VISIBLE);
        // The second argument's slot 1 puts a view beside the bottom buttons, not on the page.
        assertTrue(isInside(extra, step) && !isInside(extra, step.getContentLayout()));

        // One click raises save once and no other event, because this wizard has no End step and
        // its only step gets the save button.
        save.performClick();
        assertEquals(List.of("save"), _events);
    }

    /**
     * Walks up the parent chain. Returns true for any ancestor, not only the direct parent, and
     * false once a null parent is reached.
     */
    private static boolean isInside(View view, View ancestor) {
        for (Object p = view.getParent(); p != null; p = ((android.view.ViewParent) p).getParent())
            if (p == ancestor)
                return true;
        return false;
    }

    /**
     * Depth-first search in child order; the first match wins. contentEquals compares the
     * CharSequence itself, so styled text matches as long as its characters are equal.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aSwitchListenerReturningFalseKeepsTheCurrentStep() throws Exception {
        // The listener allows the move only when the index is not 0, so this first Next stays at
        // index 0.
        _wizard.setOnSwitchToNextClicked(() -> _wizard.getCurrentStepIndex() != 0);
        _wizard.handleNextClicked();
        assertEquals(0, _wizard.getCurrentStepIndex());

        // The back listener refuses every move. nextClicked still reaches index 1 despite the next
        // listener, and Back then leaves the wizard at 1.
        _wizard.setOnSwitchToBackClicked(() -> false);
        _wizard.nextClicked();
        _wizard.handlePrevClicked();
        assertEquals(1, _wizard.getCurrentStepIndex());
    }
}
