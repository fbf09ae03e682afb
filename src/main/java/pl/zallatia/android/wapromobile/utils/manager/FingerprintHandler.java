/*
 * Drives fingerprint login through FingerprintManager. It keeps an AES key in the Android Keystore
 * whose use requires user authentication, wraps a cipher over it in a CryptoObject, starts
 * authentication, and forwards the result to the hosting BaseActivity. It also keeps an RSA key
 * pair under the alias "login" for encrypting and decrypting strings as Base64. prepareAuth must
 * run before startAuth, because it creates the cancellation signal and crypto object that
 * startAuth passes to the system. Every error, failure and help callback cancels listening and
 * reports failure to the activity.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final Context context;
    private BaseActivity act;
    private FingerprintManager manager;
    private CancellationSignal cancellationSignal;

    //biometria
    private Cipher cipher;
    /**
     * Used both as the keystore type and provider name and as the alias of the AES key.
     */
    private static final String KEY_NAME= "AndroidKeyStore";
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyStore keyStore;
    /**
     * A separate keystore instance assigned by generateKey. initCipher reads it, so generateKey
     * must have run first.
     */
    private KeyStore keyStoreFinger;
    /**
     * While false, canDeviseUseFingerprint runs its permission, enrolment and screen-lock checks.
     * When true, it skips them and reports true.
     */
    boolean actualFingerprintApi = false;
    private String promptText = "";
    /**
     * Starts true and is set false only when the device has no enrolled fingerprints.
     */
    public boolean fingerPrintAdded = true;

    /**
     * The context must be a BaseActivity; otherwise the cast throws ClassCastException.
     */
    public FingerprintHandler(Context context) {
        this.context = context;
        act = ((BaseActivity) context);
        manager = (FingerprintManager) act.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void prepareAuth(BaseActivity activity){
        // A cancelled CancellationSignal stays cancelled. Any earlier authentication is therefore
        // stopped and a fresh signal is made for the next one.
        if(cancellationSignal != null){cancellationSignal.cancel();}
        cancellationSignal = new CancellationSignal();                 // CancellationSignal to obiekt używany do komunikacji między applicką a systemem.

        act = activity;

        try {
            // The Android Keystore is loaded with no input stream. On failure the error is only
            // logged, and later keystore calls fail and log in turn.
            keyStore = KeyStore.getInstance(KEY_NAME);
            keyStore.load(null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        createNewKeysIfNeeded();

        try {
            // Runs on every prepareAuth, generating the AES key again under the same alias before
            // the cipher is initialised with it.
            generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The crypto object is replaced only when the cipher initialises. After an invalidated key
        // it keeps its earlier value, or stays null.
        if (initCipher()){
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
        }

        // Missing fingerprint permission triggers a request and returns early, so the biometric
        // permission check below is skipped on that call.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.USE_FINGERPRINT}, 9988);
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
            // USE_BIOMETRIC is requested only on Android 9 (API 28) and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.USE_BIOMETRIC}, 9984);
            }
        }
    }

    public void startAuth(BaseActivity activity){
        // Flags are 0 and the handler is null, so the framework delivers the callbacks on the main
        // looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        act.onFingerAuthFailed();
        cancelListening();

        // User or system cancellation still reports failure to the activity, but shows no toast.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED || errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            return;
        }

        Toast.makeText(context, "Błąd autoryzacji odciskiem palca.\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        act.onFingerAuthFailed();
        cancelListening();
        Toast.makeText(context, "Autoryzacja odciskiem palca nie powiodła się.\n" , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        // A help event, such as an unclear read, is treated as a failure and ends listening.
        act.onFingerAuthFailed();
        cancelListening();
        Toast.makeText(context, "Problem z autoryzacją odciskiem palca.\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        cancelListening();
        try {
            act.onFingerAuth();
        } catch (Exception e) {
            // Exceptions from the activity's success handler are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void cancelListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    public boolean checkHardware(){

        if (manager != null)
            return manager.isHardwareDetected();

        return false;
    }

    public boolean getFingerAdded() {
        return fingerPrintAdded;
    }

    /**
     * Checks run in order: permission, enrolled fingerprints, then a secure lock screen. The first
     * that fails returns false; only the permission and lock-screen failures show a toast. The
     * manager passed in is used, not the field.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.M)
    public boolean canDeviseUseFingerprint(FingerprintManager manager){

        if(!actualFingerprintApi) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.USE_FINGERPRINT}, 9988);
                Toast.makeText(act, "Brak uprawnień systemowych Android", Toast.LENGTH_LONG).show();
                return false;
            }

            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            // getFingerAdded exposes this flag so callers can tell a missing fingerprint enrolment
            // from other failures.
            if (!manager.hasEnrolledFingerprints()) {
                fingerPrintAdded = false;
                return false;
            }

            if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(act, "Funkcjonalność wymaga dowolnego zabezpieczenia ekranu (pin, rysunek, hasło...)" , Toast.LENGTH_LONG).show();
                return false;
            }
        }
        fingerPrintAdded = true;
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void generateKey()  {
        try {
            keyStoreFinger = KeyStore.getInstance(KEY_NAME);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_NAME);

            keyStoreFinger.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                 | NoSuchAlgorithmException
                 | NoSuchProviderException
                 | InvalidAlgorithmParameterException
                 | CertificateException
                 | IOException exc) {
            exc.printStackTrace();
        }


    }

    /**
     * Uses the keystore loaded in prepareAuth, so prepareAuth must run first. An absent alias is
     * ignored.
     */
    public void deleteKey(String keyAlias) {
        try {
            if(keyStore.containsAlias(keyAlias))
                keyStore.deleteEntry(keyAlias);
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Creates the "login" RSA pair only when absent, so later calls reuse it. Its certificate runs
     * from now until 100 years ahead, and the keystore must already be loaded.
     */
    private void createNewKeysIfNeeded(){
        try {
            if (!keyStore.containsAlias("login")) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 100);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(act)
                        .setAlias("login")
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);

                generator.generateKeyPair();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Encrypts with the public key of the certificate stored under the alias, using RSA/PKCS#1
     * v1.5 from the "AndroidOpenSSL" provider. The UTF-8 text must fit one RSA block: the key size
     * in bytes minus 11. The result is Base64 in DEFAULT mode, which inserts line breaks.
     */
    public String encryptString(String keyAlias, String initialText)
    {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

            // Encrypt the text
            Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            input.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, input);
            cipherOutputStream.write(initialText.getBytes(StandardCharsets.UTF_8));
            // Closing the stream completes the cipher operation, so the encrypted bytes exist only
            // after this call.
            cipherOutputStream.close();

            byte [] encryptedBytes = outputStream.toByteArray();
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        // The string "0" is returned on any failure.
        return "0";
    }


    /**
     * Sets up AES/CBC/PKCS7 encryption with the keystore key. It returns false when the key is
     * permanently invalidated, such as after a change to enrolled fingerprints or the screen lock.
     * Any other keystore or key failure is rethrown as RuntimeException.
     */
    public boolean initCipher(){

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStoreFinger.load(null);
            SecretKey key = (SecretKey) keyStoreFinger.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;

        } catch (KeyPermanentlyInvalidatedException e){
            return false;

        } catch (KeyStoreException | CertificateException
                 | UnrecoverableKeyException | IOException
                 | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Decrypt a string with the given alias and return the original value.
     * @param Alias
     * @param cipherText
     * @return The original value.
     */
    public String decryptString(String Alias, String cipherText)
    {

        try {
            // A missing alias yields a null entry, which fails at getPrivateKey below and ends in
            // the "0" result.
            KeyStore.Entry entry = keyStore.getEntry(Alias, null);

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            // The text must be Base64 in DEFAULT mode, matching what encryptString produces.
            byte[] encryptedBytes = android.util.Base64.decode(cipherText, android.util.Base64.DEFAULT);

            InputStream inputStream = new ByteArrayInputStream(encryptedBytes);
            CipherInputStream cipherInputStream = new CipherInputStream(
                    inputStream, output);
            // Bytes are gathered one at a time because the plaintext length is unknown until the
            // stream ends.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            return new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return "0";
    }

}
