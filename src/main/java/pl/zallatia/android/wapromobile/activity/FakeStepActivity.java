/*
 * Base for screens shown as one step of a step-by-step flow. onCreate sets up a RelativeLayout
 * root that holds a vertical content LinearLayout, and subclasses fill that layout through
 * addContent. Once a subclass has set the step count, current step, review flag and button
 * listeners, it calls afterInitialization. Outside review mode, that call places a circle progress
 * indicator in the action bar or title bar and pins a Back/Save panel under the content. The
 * activity ends with one of three results: Back gives RESULT_CANCELED, Save gives RESULT_OK with
 * cancelWizard false plus turnOnPayment, and a confirmed menu Cancel gives RESULT_OK with
 * cancelWizard true.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.CloseQuestionDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.RadioButtons.Circle;
import ZallaTia.Controls.RadioButtons.CircleProgress;
import ZallaTia.Controls.Wizard.WizardButtons;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;

public abstract class FakeStepActivity extends BaseActivity
{
    /**
     * Right padding for the progress indicator, scaled from 19 through DisplayMeasure once when
     * the class loads. It replaces the indicator's own right padding, while its top, left and
     * bottom paddings are kept.
     */
    private static final int RightCircleProgressPadding = DisplayMeasure.getInstance().scalePixelLength(19);
    /**
     * View ids for the content layout and the button panel; the panel id is what the content's
     * ABOVE rule refers to.
     */
    private static final int ContentLayoutID = 1;
    private static final int WizardButtonsId = 2;

    private RelativeLayout _mainLayout = null;
    private LinearLayout _contentLayout = null;

    private CircleProgress _circleProgress;
    private BottomButtons _bottomButtons = null;

    /**
     * Number of circles passed to CircleProgress.setSteps; it must be set before
     * afterInitialization, which reads it.
     */
    protected int _stepsCount = 0;
    /**
     * Zero-based index of this step: circles before it are marked valid and it becomes the current
     * one, so index 2 validates circles 0 and 1.
     */
    protected int _currentStepIndex = 0;
    /**
     * In review mode no progress indicator, bottom panel or Cancel menu item is created, and the
     * home item is not hidden.
     */
    protected Boolean _isReview = false;
    /** Handed back as "turnOnPayment": the wizard's "turn on payment" box was ticked. */
    protected boolean _turnOnPayment = false;
    /**
     * Style handed to the factory that builds the panel; the WizardButtons wrapper is given Normal
     * independently of this field.
     */
    private BottomButtonStyle _wizardButtonStyle = BottomButtonStyle.Normal;

    /**
     * Default Back action: RESULT_CANCELED with no data intent, so the caller receives no extras.
     */
    private android.view.View.OnClickListener _onLeftButtonClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Default Save action: RESULT_OK with cancelWizard=false and turnOnPayment. The menu cancel
     * path also returns RESULT_OK, but with true, so callers must read the extra to tell the two
     * apart.
     */
    private android.view.View.OnClickListener _onRightButtonClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent();
            boolean cancelWizard = false;
            i.putExtra("cancelWizard", cancelWizard);
            i.putExtra("turnOnPayment", _turnOnPayment);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    };

    // Menu
    private static final CharSequence MenuCancelLabel = null;

    /**
     * Opens the close confirmation; any exception goes to ExceptionHandler, and the click is
     * always reported as consumed.
     */
    private MenuItem.OnMenuItemClickListener _menuCancelClicked = new MenuItem.OnMenuItemClickListener()
    {
        public boolean onMenuItemClick(MenuItem item)
        {
            try
            {
                askForClose();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The root fills the window and hosts the content layout now and the bottom panel later,
        // in createBottomPanel.
        _mainLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams mainlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _mainLayout.setLayoutParams(mainlp);
        setContentView(_mainLayout);

        _contentLayout = new LinearLayout(this);
        _contentLayout.setBackgroundColor(getResources().getColor(R.color.tabHeadersBackground));
        _contentLayout.setId(ContentLayoutID);
        _contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The content fills the whole root until createBottomPanel adds an ABOVE rule to these
        // same params.
        RelativeLayout.LayoutParams wizardContentParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        _contentLayout.setLayoutParams(wizardContentParams);
        _mainLayout.addView(_contentLayout);
    }

    public BottomButtons getBottomButtons()
    {
        return _bottomButtons;
    }

    /**
     * Views are stacked vertically in the order of the calls.
     */
    public void addContent(View view)
    {
        _contentLayout.addView(view);
    }

    public void setIsReview(Boolean isReview)
    {
        _isReview = isReview;
    }

    public void setStepsCount(int stepsCount)
    {
        _stepsCount = stepsCount;
    }

    public void setCurrentStepIndex(int currentStepIndex)
    {
        _currentStepIndex = currentStepIndex;
    }

    public RelativeLayout getMainLayout()
    {
        return _mainLayout;
    }

    public LinearLayout getContentLayout()
    {
        return _contentLayout;
    }


    /**
     * Listeners are bound only when createBottomPanel builds the panel, so these setters take
     * effect only before afterInitialization.
     */
    public void setOnLeftButtonClicked(View.OnClickListener onLeftButtonClicked)
    {
        _onLeftButtonClicked = onLeftButtonClicked;
    }

    public void setOnRightButtonClicked(View.OnClickListener onRightButtonClicked)
    {
        _onRightButtonClicked = onRightButtonClicked;
    }

    /**
     * Requires _stepsCount, _currentStepIndex and _isReview to be set first, since
     * createCircleProgress reads them; in review mode it does nothing.
     */
    public void afterInitialization() throws Exception
    {
        if (!_isReview)
        {
            createCircleProgress();
            setHideHomeMenuItem(true);
            createBottomPanel();
        }
    }

    public void createBottomPanel()
    {
        // The null check turns repeated calls into no-ops, so the panel and its listeners are
        // created once.
        if (_bottomButtons == null) {
            _bottomButtons = BottomButtonsFactory.createBottomButtons(_wizardButtonStyle, this);

            _bottomButtons.setId(WizardButtonsId);
            // Wraps the same panel to put it into Back/Save mode before the listeners are
            // attached.
            WizardButtons wizardButtons = new WizardButtons(_bottomButtons, BottomButtonStyle.Normal);
            wizardButtons.setupButtons(WizardButtons.ButtonsMode.BackSave);
            _bottomButtons.setOnCancelButtonClickListener(_onLeftButtonClicked);
            _bottomButtons.setOnActionButtonClickListener(_onRightButtonClicked);
            RelativeLayout.LayoutParams buttonsLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            _bottomButtons.setLayoutParams(buttonsLayoutParams);
            // These are the params from onCreate, changed in place; without the ABOVE rule, the
            // MATCH_PARENT content would run under the bottom-aligned panel.
            RelativeLayout.LayoutParams wizardContentParams =
                    (RelativeLayout.LayoutParams)_contentLayout.getLayoutParams();
            wizardContentParams.addRule(RelativeLayout.ABOVE, _bottomButtons.getId());
            _mainLayout.addView(_bottomButtons);
        }
    }

    /**
     * Prefers the action bar's custom view, cast to RelativeLayout, and falls back to the
     * FrameLayout around the title text when the action bar is missing or hidden. If neither host
     * exists, the indicator stays unattached but its steps are still set.
     */
    private void createCircleProgress()
    {
        _circleProgress = new CircleProgress(this);
        _circleProgress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        int bottom = _circleProgress.getPaddingBottom();
        int top = _circleProgress.getPaddingTop();
        int left = _circleProgress.getPaddingLeft();

        _circleProgress.setPadding(left, top, RightCircleProgressPadding, bottom);

        ActionBar actionBar = getActionBar();

        if ((actionBar != null) && (actionBar.isShowing()))
        {
            RelativeLayout relativeLayout = (RelativeLayout) actionBar.getCustomView();

            if (relativeLayout != null)
            {
                relativeLayout.addView(_circleProgress);
            }
        }
        else
        {
            createCircleProgressInTitleBar();
        }

        _circleProgress.setSteps(_stepsCount);
        prepareCircles();
    }

    private void createCircleProgressInTitleBar()
    {
        FrameLayout titleFrameLayout = getFrameLayoutFromTitleBar();

        if (titleFrameLayout != null)
        {
            titleFrameLayout.addView(_circleProgress);
        }
    }

    /**
     * Returns the parent of the standard title view as a FrameLayout, or null when the window has
     * no title view.
     */
    private FrameLayout getFrameLayoutFromTitleBar()
    {
        View titleTextView = findViewById(android.R.id.title);
        FrameLayout titleFrameLayout = null;

        if (titleTextView != null)
        {
            titleFrameLayout = (FrameLayout)titleTextView.getParent();
        }

        return titleFrameLayout;
    }

    /**
     * Children are read by position, so child i is circle i; a missing child is skipped.
     */
    private void prepareCircles()
    {
        for(int i=0; i<_currentStepIndex; i++)
        {
            Circle currentStepCircle = (Circle)_circleProgress.getChildAt(i);
            if(currentStepCircle != null)
            {
                 currentStepCircle.setIsValid(true);
            }
        }
        // setCurrentStep is posted to the indicator's queue, so it runs later on the UI thread
        // rather than inside this call.
        _circleProgress.post(new Runnable()
        {
            @Override
            public void run()
            {
                _circleProgress.setCurrentStep(_currentStepIndex);
            }
        });
    }

//Menu

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Adds the Cancel item only when the base class allows the menu and review mode is off.
        // The method then returns true in every case, so the menu is shown even if the base
        // returned false.
        boolean result = super.onPrepareOptionsMenu(menu);

        if (result && !_isReview)
        {
            int menuItemId = 0;
            int groupId = 0;

            // Group 0, item id 0 and order 0.
            MenuItem menuItem = menu.add(groupId, menuItemId, menuItemId, MenuCancelLabel);
            menuItem.setTitle(getResources().getString(R.string.anuluj));
            menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_cancel, null));

            menuItem.setOnMenuItemClickListener(_menuCancelClicked);

        }

        return true;
    }

    private void askForClose() throws Exception
    {
        // Uses the shared warning title and the resetCountingAsk text; only confirmation has a
        // listener, and the other choice gets null.
        CloseQuestionDialog closeQuestionDialog =  new CloseQuestionDialog();
        String title = WaproDictionary.WarningDialogTitle;
        String question = getResources().getString(R.string.resetCountingAsk);

        closeQuestionDialog.showDialog
                (
                        this,
                        title,
                        question,
                        _closeListener,
                        null
                );
    }

    /**
     * Confirming the dialog ends the flow through cancelWizard; returning true reports the click
     * as handled.
     */
    private final OnClickListener _closeListener = new OnClickListener()
    {
        @Override
        public boolean onClick(View view)
        {
            cancelWizard();
            return true;
        }
    };

    /**
     * Unlike Save, this puts no turnOnPayment extra into the result.
     */
    private void cancelWizard()
    {
        Intent i = new Intent();
        boolean cancelWizard = true;
        i.putExtra("cancelWizard", cancelWizard);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
