/*
 * Checks how ExceptionHandler turns an exception into a title and a message handed to the callback
 * registered in setUp. It also checks how the Dictionary's context type decides whether a
 * translation or the caller's own text is used. Each test reads the two fields the callback fills.
 * The dictionary singleton is emptied after every test so one test's entries cannot change the
 * texts another test expects.
 */
package ZallaTia.Common.Exception;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Dictionary.DictionaryTranslation;
import ZallaTia.Common.Dictionary.TranslationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Errors reach the user as a title and a message built from the exception and the dictionary. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExceptionHandlerTest {

    /**
     * Last title and message given to the display callback; they stay null until handleException
     * calls it.
     */
    private String _title;
    private String _message;

    @Before
    public void setUp() {
        // Registered before every test; JUnit makes a new instance per test, so the callback
        // always writes into the fields of the running test.
        ExceptionHandler.initialize((title, message) -> {
            _title = title;
            _message = message;
        });
    }

    @After
    public void tearDown() throws Exception {
        // Dictionary is a process-wide singleton; without clearing, the entry loaded by the
        // translation test would stay for later tests.
        Dictionary.getInstance().clear();
    }

    @Test
    public void libraryExceptionShowsItsDescriptionThenItsDetail() {
        // The expected message is the description, a newline, then the detail.
        ExceptionHandler.handleException(new LibraryException("Błąd w konfiguracji kontrolki.", "Niepoprawny typ tła"));
        assertEquals("Wystąpił błąd w aplikacji.", _title);
        assertEquals("Błąd w konfiguracji kontrolki.\nNiepoprawny typ tła", _message);
    }

    @Test
    public void categoryTextComesFromTheDictionaryInTheUserMessageContext() {
        // Only an entry in the UserMessage context is loaded; the test expects the
        // NullPointerException's category text to be read from it.
        DictionaryTranslation translation = new DictionaryTranslation();
        translation.getContext().put(UUID.fromString("5a7c8309-86d9-4777-b3b6-7daab08b7855"),
                new TranslationInfo("Missing value.", ContextType.UserMessage));
        Dictionary.getInstance().initialize(translation);

        ExceptionHandler.handleException(new NullPointerException("x"));
        // Translated category text, newline, then the exception's own message "x".
        assertEquals("Missing value.\nx", _message);

        // a translation of another context is not used, the caller's text is
        assertEquals("Błąd nieokreślony.", Dictionary.getInstance().translate(
                "e83886ef-0471-43c1-a899-960dfae235cf", "Błąd nieokreślony.", ContextType.Error));
        // Even once an entry exists under the same key, translate in the Error context still
        // returns the caller's text, because the entry belongs to UserMessage.
        translation.getContext().put(UUID.fromString("e83886ef-0471-43c1-a899-960dfae235cf"),
                new TranslationInfo("Unknown error.", ContextType.UserMessage));
        assertEquals("Błąd nieokreślony.", Dictionary.getInstance().translate(
                "e83886ef-0471-43c1-a899-960dfae235cf", "Błąd nieokreślony.", ContextType.Error));
    }
}
