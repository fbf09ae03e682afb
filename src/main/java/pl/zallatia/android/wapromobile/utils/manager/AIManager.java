/*
 * Builds a two-message chat-completion request that processes a document's remarks, optionally
 * translating them into Polish, then posts it with a stored API key and writes the answer back
 * into the document. The document constructor loads parameters and the key from repositories and
 * precomputes the system and user prompts. call() then sends them, stores the source text, answer
 * and token usage as an AIRemarks row, and replaces the remarks. Exceptions inside call() are
 * caught, and the failure is reported through getErrorMsg().
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import pl.zallatia.android.wapromobile.entity.airemarks.AIFieldType;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarks;
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam;
import pl.zallatia.android.wapromobile.entity.airemarks.AIServiceDictionary;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksParamRepository;
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository;
import pl.zallatia.android.wapromobile.repository.airemarks.AIServiceDictionaryRepository;

public class AIManager {
    private String _apiKey = "";
    /**
     * The endpoint comes from the system property "openai.url" when it is set; otherwise the
     * built-in default is used.
     */
    private String _url = System.getProperty("openai.url", "https://api.openai.com/v1/chat/completions");
    private String _addTask;
    private String _systemP;
    private String _userP;
    private boolean _translation;
    private String _errorMsg = "";
    private AIRemarksParam _param;
    private Document _document;
    private Context _ctx;
    private int _addField;
    private LanguageManager _lm;

    /**
     * Leaves the prompts empty and loads no document, parameters or key, so getApiKey returns "".
     */
    public AIManager() {
        _addTask = "";
        _systemP = "";
        _userP = "";
    }

    public AIManager(Document document, AIRemarksParam param, Context context) throws Exception {
        _ctx = context;
        _document = document;
        _lm = new LanguageManager();
        // Without explicit parameters they are looked up by document type. If that lookup yields
        // null, the prompt block below is skipped: _systemP and _userP stay null and _translation
        // stays false.
        if (param == null ) {
            AIRemarksParamRepository paramRepository = new AIRemarksParamRepository(null);
            _param = paramRepository.getAIRemarksParamByDocumentType(_document.getType());
        } else {
            _param = param;
        }
        AIServiceDictionaryRepository serviceDictionaryRepository = new AIServiceDictionaryRepository(null);
        // The key comes from the service dictionary entry with source id 1. If there is no such
        // entry, _apiKey stays "".
        AIServiceDictionary aiServiceDictionary = serviceDictionaryRepository.getAIServiceDictionarySourceId(1);
        if (aiServiceDictionary != null) {
            _apiKey = aiServiceDictionary.getApiKey();
        }

        if (_param != null) {
            _translation = _param.isTranslationActive();
            _addTask = _param.getAddTask();
            // Backslashes are escaped first so the backslashes added by the later replacements are
            // not doubled again. This lets the text sit inside a JSON string literal in call();
            // for example, a newline becomes the two characters \n.
            _addTask = _addTask.replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                    .replace("\t", "\\t");
            _addField = _param.getAddField1();
            // The extra field is chosen by the parameter's addField1 code. Its label and its value
            // from this document are both resolved here, even if the field is later left out.
            String addFieldName = getStringNameFromAIFieldType(AIFieldType.getType(_addField));
            String addFieldData = getStringDataFromAIFieldType(document, AIFieldType.getType(_addField));

            String systemProm = "";

            // Example with translation on and task "Shorten": "Process the following remarks.
            // Translate them into Polish. And follow the user instruction on already translated
            // text: 'Shorten'. Only remarks body…".
            if (_translation) {
                systemProm = "Process the following remarks. Translate them into Polish. And ";
            }
            else {
                systemProm = "Process the following remarks. ";
            }

            if (_addTask != null && !_addTask.isEmpty()) {
                systemProm += "follow the user instruction";
            }

            if (_translation) {
                systemProm += " on already translated text: '";
            }
            else {
                systemProm += ": '";
            }

            if (_addTask != null && !_addTask.isEmpty()) {
                systemProm += _addTask + "'. ";
            }

            systemProm += "Only remarks body in answer is needed. Do not repeat the instructions. Do not add headers. A single process: A combination of translation and other tasks in one sentence, without divisions or headings.";

            // The field hint is appended only for a positive code, e.g. "Consider that Waluta is
            // PLN if needed in instruction. ".
            if (_addField > 0) {
                systemProm += "Consider that " + addFieldName + " is " + addFieldData + " if needed in instruction. ";
            }
            _systemP = systemProm;
            // The remarks get the same JSON escaping as the task. If getRemarks() returns null,
            // the constructor throws here.
            String userProm = _document.getRemarks();
            userProm = userProm.replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                    .replace("\t", "\\t");
            _userP = "Remarks: " + userProm;
        }
    }

    public String getApiKey() { return _apiKey; }

    public String getErrorMsg() { return _errorMsg; }

    /**
     * Returns the document's value for the field type as text, or "" for any type not listed. The
     * issue date uses its toString() form.
     */
    private String getStringDataFromAIFieldType(Document document, AIFieldType type) {
        String result = "";
        switch (type) {
            case IssueDate:
                result = document.getIssueDate().toString();
                break;
            case CurrencySymbol:
                result = document.getCurrencySymbol();
                break;
            case WorthGross:
                result = document.getWorthGrossText();
                break;
            case WorthNet:
                result = document.getWorthNetText();
                break;
            case Discount:
                result = document.getDiscountText();
                break;
            default:
        }
        return result;
    }

    /**
     * Returns the Polish label shown to the model for each field type, or "" for unlisted types.
     */
    private String getStringNameFromAIFieldType(AIFieldType type) {
        String result = "";
        switch (type) {
            case IssueDate:
                result = "Data";
                break;
            case CurrencySymbol:
                result = "Waluta";
                break;
            case WorthGross:
                result = "Wartość Brutto";
                break;
            case WorthNet:
                result = "Wartość Netto";
                break;
            case Discount:
                result = "Rabat/Narzut %";
                break;
            default:
        }
        return result;
    }


    /**
     * Flow: build JSON, POST it, read the status, parse the first choice and the token usage,
     * store an AIRemarks row, then overwrite the document's remarks.
     */
    public void call() throws ExecutionException, InterruptedException {

        int responseCode = 0;
        try {
            // The JSON is assembled by string concatenation, so it is valid only because the
            // constructor escaped both prompts. Temperature, max_tokens and top_p are fixed.
            String jsonInputString = "{" +
                    "\"model\": \"gpt-4\"," +
                    "\"messages\": [{" +
                    "\"role\": \"system\"," +
                    "\"content\": \"" + _systemP + "\"" +
                    "},{" +
                    "\"role\": \"user\"," +
                    "\"content\": \"" + _userP + "\"" +
                    "}]," +
                    "\"temperature\": 0.7," +
                    "\"max_tokens\": 2048," +
                    "\"top_p\": 1" +
                    "}";

            URL url = new URL(_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Authorization", "Bearer " + _apiKey);
            connection.setDoOutput(true);
            try(OutputStream os = connection.getOutputStream()) {
                byte[] input = jsonInputString.getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            // The status is saved before the body is read. For an error status getInputStream()
            // throws, and the catch block can still report this code.
            int code = connection.getResponseCode();
            responseCode = code;
            System.out.println("Response code: " + code);
            try(Scanner scanner = new Scanner(connection.getInputStream(), "utf-8")) {
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole body as one token.
                String responseBody = scanner.useDelimiter("\\A").next();
                OpenAIResponse response = new Gson().fromJson(responseBody, OpenAIResponse.class);

                // Only the first choice is used. An empty choices array throws, ending in the
                // error path.
                String generatedText = response.choices[0].message.content;

                // store token use summary
                String jsonString = responseBody;
                JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                // The usage block is read with a second parse because OpenAIResponse maps only
                // choices.
                int tokenUse = jsonObject.getAsJsonObject("usage").get("total_tokens").getAsInt();

                String sourceTxt = _document.getRemarks();
                // The answer is capped at 1000 characters before it is stored and before it
                // replaces the remarks.
                if (generatedText.length() > 1000 ) {
                    generatedText = generatedText.substring(0, 1000);
                }

                // przechowanie
                AIRemarksRepository remarksRepository = new AIRemarksRepository(null);
                remarksRepository.deleteRubbishEntity();
                // The delete runs on the write thread: let it finish, or it may remove the row inserted below.
                ZallaTia.Replication.DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
                // The new id is taken only after the queued delete has finished.
                int id = remarksRepository.getNewId();
                // The row has document id -1, the output language code from LanguageManager, and
                // the translation flag as 1 or 0.
                AIRemarks aiRemarks = new AIRemarks(
                        id,
                        sourceTxt,
                        generatedText,
                        -1, // ID document
                        _lm.getActiveLang(), // jezyk wyjsciowy
                        _translation ? 1 : 0,
                        24,
                        tokenUse
                );
                remarksRepository.insertEntity(aiRemarks, id);
                // Reached only after every earlier step succeeds, so any failure leaves the
                // document's remarks unchanged.
                _document.setRemarksWithNoProperty(generatedText);
            }
            } finally {
                // Runs on both success and failure once the connection has been opened.
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A code of 0 means the failure happened before any response code was read, such as
            // while connecting or writing. HTTP 402 adds an extra note.
            _errorMsg = "Wystąpił błąd " + responseCode + " podczas operacji LLM, uwagi nie zostały zmienione.";
            if (responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                _errorMsg += " Brak środków.";
            }
        }
    }

    /**
     * Gson fills these classes by field name and ignores every other field in the response.
     */
    private class OpenAIResponse {
        Choice[] choices;
        private class Choice {
            Message message;
        }

        private class Message {
            String content;
        }
    }
}
