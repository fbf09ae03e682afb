/*
 * Opens a single survey for filling in. The survey, card and source ids are read from the
 * application's container data, stored under the Survey window type, and passed to a SurveyView
 * that becomes the whole screen. SurveyListActivity.showSurvey writes that data before it starts
 * this window. Any id whose key is absent stays null and is passed on as null. Pressing save in
 * the view only closes the activity.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyView;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.entity.survey.SurveyManager;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.repository.survey.SurveyAnswerRepository;

public class SurveyActivity extends BaseActivity {

    /**
     * Each of the three ids stays null unless onCreate finds its key in the container data.
     */
    private Integer surveyId;
    private Integer appCardId;
    private Integer sourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setWindowTitle(getResources().getString(R.string.TileSurveyDescription));

        EntityData data = (EntityData) ((WaproMobileApplication) getApplication())
                .getContainerData(WindowType.Survey.getValue());
        try {
            if (data != null) {
                // Values are read under an Entity of the Survey type, which is the same key
                // SurveyListActivity uses when it writes them.
                Entity e = new Entity(EntityType.Survey.getValue());
                // Each value is read only after a check that it exists, so a missing key leaves
                // the field null instead of failing the read.
                if (data.isEntityValueFromDataCollection("SurveyId", e))
                    surveyId = (Integer) data.getValue(e, "SurveyId");

                if (data.isEntityValueFromDataCollection("AppCardId", e))
                    appCardId = (Integer) data.getValue(e, "AppCardId");

                if (data.isEntityValueFromDataCollection("SourceId", e))
                    sourceId = (Integer) data.getValue(e, "SourceId");
            }

            // If building the view throws LibraryException, setContentView is skipped and the
            // handler runs, so the activity stays open with no survey content.
            SurveyView surveyView = new SurveyView(this, surveyId, AppCardIdentifier.getType(appCardId), sourceId);
            surveyView.setOnSaveClickListener(mOnSaveClickListener);
            setContentView(surveyView);
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Returns true as soon as any answer of any question in the survey has the Photo answer type.
     * It returns false when the survey is not found, when no answer is a photo, or when anything
     * throws.
     */
    private boolean isSurveyHasPhotoAsAnswer() {
        try {
            // The survey is looked up first, so SurveyManager is only set up for an id that
            // exists.
            Survey existingSurvey = (Survey) Survey.find(surveyId);

            if (existingSurvey != null) {
                SurveyManager _surveyManager = new SurveyManager();
                // setupSurvey has to run before getSortedListQuestion, which reads the questions
                // it loads.
                _surveyManager.setupSurvey(surveyId, AppCardIdentifier.getType(appCardId), sourceId);
                List<SurveyQuestion> surveyQuestions = _surveyManager.getSortedListQuestion();

                for (SurveyQuestion surveyQuestion : surveyQuestions) {
                    SurveyAnswerRepository surveyAnswerRepository = new SurveyAnswerRepository(null);
                    // Answers are fetched one question at a time, so a survey with n questions
                    // makes n repository queries.
                    List<SurveyAnswer> _surveyAnswers = surveyAnswerRepository.getSurveyQuestionAnswers(surveyQuestion.getSurveyQuestionId());

                    for (SurveyAnswer _surveyAnswer : _surveyAnswers) {
                        if (SurveyAnswerType.getType(_surveyAnswer.getSurveyAnswerTypeId()) == SurveyAnswerType.Photo) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
            return false;
        }

        return false;
    }

    /**
     * Finishing returns to SurveyListActivity, whose onResume then reloads its list because it set
     * _isDataChanged when it opened this window.
     */
    private View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
}
