package pl.zallatia.android.wapromobile.activity.survey.controls;

import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;

/**
 * Kliknięcie kontrolki odpowiedzi (id odpowiedzi i jej rodzaj).
 */
public interface OnAnswerControlClicked {
    void onClicked(int answerId, SurveyAnswerType type);
}
