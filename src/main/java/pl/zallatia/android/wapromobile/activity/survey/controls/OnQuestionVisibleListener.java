package pl.zallatia.android.wapromobile.activity.survey.controls;

/**
 * Odpowiedź pokazuje lub ukrywa pytanie zależne (o podanym id).
 */
public interface OnQuestionVisibleListener {
    void onVisibleChanged(int questionId, boolean isVisible);
}
