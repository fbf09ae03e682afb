package pl.zallatia.android.wapromobile.utils.Mail;

import pl.zallatia.android.wapromobile.Configuration;

/**
 * A checked document as the printing, fiscal and e-mail tasks take it: id, type, number, the
 * customer's e-mail addresses and the file its printout is written to (named after the number).
 */
public class DocumentCube {

    private final Integer mDocumentId;
    private final Integer mDocumentType;
    private final String mNumber;
    private final String mMails;
    private String mFilePath = null;
    private String mExtension = "";

    public DocumentCube(Integer documentId, Integer documentType, String number, String mails) {
        mDocumentId = documentId;
        mDocumentType = documentType;
        mNumber = number;
        mMails = mails;
    }

    public Integer getDocumentId() {
        return mDocumentId;
    }

    public Integer getDocumentType() {
        return mDocumentType;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getMails() {
        return mMails;
    }

    /**
     * Path without extension; the exporters add ".pdf" or ".txt". Unless set for e-mail, the file
     * goes to Downloads/WAPROMobile/Wydruki.
     */
    public String getFilePath() {
        if (mFilePath == null)
            mFilePath = Configuration.getFullPathForFileToWrite(mNumber);
        return mFilePath;
    }

    /**
     * Moves the printout to the temporary mail folder, to be attached with the given extension.
     */
    public void setMailFileNamePath(String extension) {
        mFilePath = Configuration.getFullPathForFileToSendMail(mNumber);
        mExtension = extension;
    }

    public String getFilePathWithExtension() {
        return getFilePath() + mExtension;
    }
}
