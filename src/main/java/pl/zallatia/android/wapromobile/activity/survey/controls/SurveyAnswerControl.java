/*
 * Builds the view for one survey answer from its answer type and keeps the answer entity's value
 * in step with what the user does. Every widget listener, and the photo result, ends in
 * changeValue. changeValue writes the value to the answer, reports the click (unless a silent
 * clear is running) and works out again which dependent questions are shown. Photo answers send a
 * camera or gallery request through the hosting BaseActivity, attach the picture to the answer as
 * a JPEG attribute value and refresh the count label. The constructor sets the starting state
 * before any listener is attached, and the callbacks can only be set afterwards, so building the
 * control notifies no one.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import ZallaTia.Common.Bitmap.BitmapResizer;
import ZallaTia.Common.Controller.Photo.PhotoFile;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Controls.RadioButtons.SegmentedControl;

import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;

/**
 * Kontrolka jednej odpowiedzi ankiety według jej rodzaju: Tak/Nie ("1"/"0"), jedna z wielu
 * (przycisk w grupie pytania, "1" gdy wybrana), wiele z wielu (pole wyboru, "1"), tekst, wartość
 * liczbowa, zdjęcie (zdjęcia zapisane przy odpowiedzi). Wartość trafia do odpowiedzi (value), a
 * wybór pokazuje pytania zależne (questionYesId dla "1" lub wartości, questionNoId dla "0").
 * Gdy ankieta jest zamknięta (readOnly), odpowiedzi są tylko do odczytu.
 */
public class SurveyAnswerControl {
    /**
     * Stored values: "1" means chosen or yes, "0" means no. A cleared or unchosen answer holds
     * null instead.
     */
    private static final String VALUE_ONE = "1";
    private static final String VALUE_ZERO = "0";
    /**
     * Request code passed to startActivityForResult and checked again in the result callback, so
     * results from other requests are ignored.
     */
    private static final int PHOTO_REQUEST = 1501;

    /**
     * The answer entity is shared with the caller, and this control changes its value and its
     * photo list in place.
     */
    private final SurveyAnswer _answer;
    private final SurveyAnswerType _type;
    private View _view;
    /**
     * Only the widget field that matches the type is ever set (YesNo gets the group, Text and
     * Value get the edit text, photo gets none). clearAnswer relies on this to pick what to reset.
     */
    private CheckBox _checkBox;
    private RadioButton _radioButton;
    private RadioGroup _yesNoGroup;
    private EditText _editText;
    /**
     * True only inside clearAnswer(false). It stops the click callback but not the visibility
     * updates.
     */
    private boolean _clearing = false;
    private OnQuestionVisibleListener _onQuestionVisibleListener;
    private OnAnswerControlClicked _onAnswerControlClicked;

    public SurveyAnswerControl(SurveyAnswer answer, Context context, boolean addControl, SegmentedControl group,
                               boolean readOnly) {
        _answer = answer;
        // A null type id is passed to getType as 0.
        _type = SurveyAnswerType.getType(answer.getSurveyAnswerTypeId() != null ? answer.getSurveyAnswerTypeId() : 0);
        // The default value is copied only when addControl is true and the answer has no value
        // yet, so a stored "0" is never replaced by the default.
        if (_answer.getValue() == null && _answer.getDefaultValue() != null && addControl)
            _answer.setValue(_answer.getDefaultValue());
        String value = _answer.getValue();

        // Types not listed below, the photo type among them, take the default branch.
        switch (_type) {
            case YesNo: {
                LinearLayout panel = new LinearLayout(context);
                panel.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(context);
                name.setText(_answer.getName());
                panel.addView(name);
                _yesNoGroup = new RadioGroup(context);
                _yesNoGroup.setOrientation(RadioGroup.HORIZONTAL);
                RadioButton yes = new RadioButton(context);
                // Generated ids let the change listener tell "Tak" from "Nie" by checkedId.
                yes.setId(View.generateViewId());
                yes.setText("Tak");
                RadioButton no = new RadioButton(context);
                no.setId(View.generateViewId());
                no.setText("Nie");
                _yesNoGroup.addView(yes);
                _yesNoGroup.addView(no);
                // Any other value, null included, leaves both buttons unchecked.
                if (VALUE_ONE.equals(value))
                    yes.setChecked(true);
                else if (VALUE_ZERO.equals(value))
                    no.setChecked(true);
                _yesNoGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    // clearCheck reports checkedId -1, which is stored as null; otherwise the yes
                    // id gives "1" and the no id gives "0".
                    if (checkedId == -1)
                        changeValue(null);
                    else
                        changeValue(checkedId == yes.getId() ? VALUE_ONE : VALUE_ZERO);
                });
                yes.setEnabled(!readOnly);
                no.setEnabled(!readOnly);
                panel.addView(_yesNoGroup);
                _view = panel;
                break;
            }
            case OneFromMany: {
                _radioButton = new RadioButton(context);
                _radioButton.setId(View.generateViewId());
                _radioButton.setText(_answer.getName());
                // The state is set before the listener is attached, so it does not count as a
                // click.
                _radioButton.setChecked(VALUE_ONE.equals(value));
                _radioButton.setEnabled(!readOnly);
                // Unchecking stores null rather than "0", so an unchosen option counts as
                // unanswered in hasAnswer.
                _radioButton.setOnCheckedChangeListener((button, checked) -> changeValue(checked ? VALUE_ONE : null));
                // With a null group the button is not added to any parent here and is reachable
                // only through getView.
                if (group != null)
                    group.addView(_radioButton);
                _view = _radioButton;
                break;
            }
            case ManyFromMany: {
                _checkBox = new CheckBox(context);
                _checkBox.setText(_answer.getName());
                _checkBox.setChecked(VALUE_ONE.equals(value));
                _checkBox.setEnabled(!readOnly);
                // Same value rule as the single-choice button: checked gives "1", unchecked gives
                // null.
                _checkBox.setOnCheckedChangeListener((button, checked) -> changeValue(checked ? VALUE_ONE : null));
                _view = _checkBox;
                break;
            }
            case Text:
            case Value: {
                LinearLayout panel = new LinearLayout(context);
                panel.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(context);
                name.setText(_answer.getName());
                panel.addView(name);
                _editText = new EditText(context);
                // Value answers get a signed decimal number keyboard; Text keeps the default input
                // type.
                if (_type == SurveyAnswerType.Value)
                    _editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                _editText.setText(value != null ? value : "");
                _editText.setEnabled(!readOnly);
                _editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit calls changeValue, so the click callback fires on each
                        // keystroke. Empty text is stored as null so that hasAnswer treats it as
                        // unanswered.
                        changeValue(s.length() == 0 ? null : s.toString());
                    }
                });
                panel.addView(_editText);
                _view = panel;
                break;
            }
            default: {
                LinearLayout panel = new LinearLayout(context);
                panel.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(context);
                // The label shows the answer name plus the number of photos already attached.
                showPhotoCount(name);
                panel.addView(name);
                // Zdjęcie z aparatu (albo z galerii, gdy pozwala na to parametr) dołączane do odpowiedzi.
                if (!readOnly && context instanceof BaseActivity) {
                    Button takePhoto = new Button(context);
                    takePhoto.setText("Zrób zdjęcie");
                    takePhoto.setOnClickListener(v -> addPhoto((BaseActivity) context, name, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)));
                    panel.addView(takePhoto);
                    // The gallery button is added only when the CanAddPhotoFromGaleryToSurvey
                    // parameter is true.
                    if (ParameterManager.getBoolean(ParameterType.CanAddPhotoFromGaleryToSurvey)) {
                        Button fromGallery = new Button(context);
                        fromGallery.setText("Z galerii");
                        fromGallery.setOnClickListener(v -> addPhoto((BaseActivity) context, name, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")));
                        panel.addView(fromGallery);
                    }
                }
                _view = panel;
                break;
            }
        }
    }

    /** The picture comes back as the camera's thumbnail or as the address of the chosen image. */
    private void addPhoto(BaseActivity activity, TextView name, Intent request) {
        // The callback is registered on the activity before the request starts, so it is in place
        // when the result comes back.
        activity.setOnActivityResult((requestCode, resultCode, data) -> {
            // Only an OK result for this request code that carries data is handled.
            if (requestCode != PHOTO_REQUEST || resultCode != Activity.RESULT_OK || data == null)
                return;
            Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
            // With no thumbnail in the extras, the content address returned by the gallery is
            // decoded. The stream is closed by try-with-resources.
            if (bitmap == null && data.getData() != null)
                try (InputStream stream = activity.getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            // If nothing could be decoded, the answer is left unchanged.
            if (bitmap == null)
                return;
            // The new photo takes the next sequence number: no list gives 1, and two existing
            // photos give 3.
            int sequence = _answer.getPhotoAttributeValueList() == null ? 1 : _answer.getPhotoAttributeValueList().size() + 1;
            // Zdjęcie zapisane w pliku JPEG, jak w kolekcji zdjęć: repozytorium kopiuje plik i zapisuje miniaturę.
            File file = new File(ExternalFileManager.getInstance().getExternalCacheDirectory(AttributeBinaryValueRepository.TableName), System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 100, so the file keeps the full decoded bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            AttributeBinaryValue photo = new AttributeBinaryValue(0, _answer.getName(), ".jpg", 0, null, null, false, new Date(), sequence);
            // The thumbnail is the bitmap after BitmapResizer.resize with 120. The anonymous
            // PhotoFile always reports EntityState.New and ignores setState, so it stays new until
            // it is saved.
            photo.createNewPhotoFile(new PhotoFile(file.getPath(), BitmapResizer.resize(bitmap, 120), bitmap, file.getName(), file.length(), ".jpg", new Date(), new Date()) {
                @Override
                public EntityState getState() {
                    return EntityState.New;
                }

                @Override
                public void setState(EntityState state) {
                }
            }, _answer.getName() + " " + sequence, file.getName(), sequence);
            _answer.setPhotoAttributeValue(photo);
            showPhotoCount(name);
            // Calls changeValue with the unchanged value only to fire the click callback and the
            // visibility update after a photo is added.
            changeValue(_answer.getValue());
        });
        activity.startActivityForResult(request, PHOTO_REQUEST);
    }

    private void showPhotoCount(TextView name) {
        List<AttributeBinaryValue> photos = _answer.getPhotoAttributeValueList();
        // For example, an answer named "Półka" with two photos shows "Półka (zdjęcia: 2)". A null
        // or empty list shows just the name.
        name.setText(_answer.getName() + (photos != null && !photos.isEmpty() ? " (zdjęcia: " + photos.size() + ")" : ""));
    }

    private void changeValue(String value) {
        // The value is stored before the listeners run, so anything they read back through
        // getValue or hasAnswer already sees the change.
        _answer.setValue(value);
        if (_onAnswerControlClicked != null && !_clearing)
            _onAnswerControlClicked.onClicked(getAnswerId(), _type);
        notifyQuestionVisibility();
    }

    /**
     * For YesNo, the yes question is shown only for "1" and the no question only for "0"; null
     * hides both. Other types use only questionYesId. Choice types show it for "1". Text, number
     * and photo answers show it for any non-null value, so clearing a text answer hides its
     * dependent question.
     */
    private void notifyQuestionVisibility() {
        if (_onQuestionVisibleListener == null)
            return;
        String value = _answer.getValue();
        Integer yesId = _answer.getQuestionYesId();
        Integer noId = _answer.getQuestionNoId();
        if (_type == SurveyAnswerType.YesNo) {
            if (yesId != null)
                _onQuestionVisibleListener.onVisibleChanged(yesId, VALUE_ONE.equals(value));
            if (noId != null)
                _onQuestionVisibleListener.onVisibleChanged(noId, VALUE_ZERO.equals(value));
        } else if (yesId != null) {
            boolean visible = (_type == SurveyAnswerType.OneFromMany || _type == SurveyAnswerType.ManyFromMany)
                    ? VALUE_ONE.equals(value) : value != null;
            _onQuestionVisibleListener.onVisibleChanged(yesId, visible);
        }
    }

    public View getView() {
        return _view;
    }

    public int getAnswerId() {
        // A missing id is reported as 0.
        return _answer.getSurveyAnswerId() != null ? _answer.getSurveyAnswerId() : 0;
    }

    public SurveyAnswerType getType() {
        return _type;
    }

    public String getValue() {
        // Never returns null; an unanswered control gives "".
        return _answer.getValue() != null ? _answer.getValue() : "";
    }

    public boolean hasAnswer() {
        // Photo answers count as answered once at least one photo is attached, whatever the value.
        // Every other type needs a non-empty value.
        if (_type == SurveyAnswerType.Photo)
            return _answer.getPhotoAttributeValueList() != null && !_answer.getPhotoAttributeValueList().isEmpty();
        return _answer.getValue() != null && _answer.getValue().length() > 0;
    }

    public List<AttributeBinaryValue> getBinaryValue() {
        return _answer.getPhotoAttributeValueList();
    }

    /** Czyści odpowiedź; simulateClick = false nie zgłasza kliknięcia (czyszczenie sąsiednich odpowiedzi). */
    public void clearAnswer(boolean simulateClick) {
        // Resetting the widget fires its own listener, which calls changeValue(null). With
        // simulateClick false that call stays silent.
        _clearing = !simulateClick;
        try {
            if (_checkBox != null)
                _checkBox.setChecked(false);
            else if (_radioButton != null)
                _radioButton.setChecked(false);
            else if (_yesNoGroup != null)
                _yesNoGroup.clearCheck();
            else if (_editText != null)
                _editText.setText("");
            // Covers the case where the widget reset fired no listener, such as photo answers or a
            // widget already unchecked while a value was still stored.
            if (_answer.getValue() != null)
                changeValue(null);
        } finally {
            // The flag is reset even if the reset throws, so later clicks are reported again.
            _clearing = false;
        }
    }

    public void setOnQuestionVisibleListener(OnQuestionVisibleListener listener) {
        _onQuestionVisibleListener = listener;
    }

    public void setOnAnswerControlClicked(OnAnswerControlClicked listener) {
        _onAnswerControlClicked = listener;
    }
}
