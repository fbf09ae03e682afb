/*
 * The constructor fills in the currency and the integrator credentials, then obtains a client and
 * its transaction manager once. Each startTransaction call stores the balance, builds a new Amount
 * and an anonymous PaymentTransaction over it, and submits it with a fixed request code. The
 * request is submitted together with a callback that calls process on the request it receives.
 * Success goes to makeOnSuccess. Failures, including exceptions thrown by makeOnSuccess, go to
 * makeOnFailure, whose own exceptions are swallowed.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.Context;
import android.widget.Toast;

import io.renbeza.client.Client;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.Renbeza;
import io.renbeza.client.RenbezaTarget;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.TransactionManager;

import java.util.concurrent.Callable;

/**
 * Builds a Renbeza payment for a given amount and hands it to Renbeza's TransactionManager. The
 * outcome is reported through makeOnSuccess and makeOnFailure.
 */
public class RenbeZaManager {

    private Integrator _integrator;
    private TransactionManager _manager;
    private Client _client;
    private String _integratorId;
    private String _merchName;
    private char[] _secret;
    private String _currency;
    private String _appId;
    private String _description;
    private Long _amountNum;
    private Amount _amount;
    private PaymentTransaction _payment;
    private Context _ctx;
    /**
     * Fixed code passed with every payment request, so all requests from this manager share it.
     */
    private final long _requestCode = 100500L;


    /**
     * The credential getters must run before buildIntegrator and prepareForTransaction, because
     * those two read the fields the getters fill.
     */
    public RenbeZaManager(Context ctx) {
        _ctx = ctx;

        //USD na wszelki wypadek
        _currency = "USD";

        //to do implementacji dla konkretnego klienta
        _appId = "..";
        _description = "..";
        _secret = getSecret();
        _integratorId = getIntegratorId();
        _merchName = getMerchName();

        buildIntegrator();
        prepareForTransaction();
    }

    /**
     * balance becomes the amount in _currency; for example, 1250 gives Amount(1250, "USD"). A
     * fresh PaymentTransaction is built on each call before it is submitted.
     */
    public void startTransaction(String payCode, Long balance) {
        _amountNum = balance;
        prepareForTransactionNext();
        _manager.requestFor(_payment, _requestCode, request -> request.process());
    }

    public void makeOnFailure(String err) throws Exception {
            Toast.makeText(_ctx, "Wystąpił błąd, aplikacja zewnętrzna nie została skonfigurowana " + err, Toast.LENGTH_SHORT).show();
    }

    public void makeOnSuccess() throws Exception {
       //to do implementacji dla konkretnego klienta
    }

    private void prepareForTransaction() {
        // The Callable builds ClientOptions from the context and a new Integrator made from the
        // id, merchant name and secret, with target ANY.
        _client = Renbeza.clientOrNew((Callable<ClientOptions>) () -> new ClientOptions(_ctx,
                new Integrator(_integratorId, _merchName, _secret, new IntegratorEnvironment.JavaEnvironment(),
                        RenbezaTarget.ANY)));
        _manager = _client.getTransactionManager();
    }

    private void prepareForTransactionNext() {
        _amount = getAmount();
        _payment = getPayment();
    }

    /**
     * getAmount reads the _amount field at call time rather than a copy, so a later
     * startTransaction also changes what an earlier payment object reports.
     */
    private PaymentTransaction getPayment() {
        return new PaymentTransaction() {
            @Override
            public Amount getAmount() {
                return _amount;
            }

            @Override
            public void onSuccess(Request request, Transaction transaction) {
                // An exception from makeOnSuccess is reported through makeOnFailure with its
                // message; anything makeOnFailure throws here is dropped, as it is in onFailure.
                try {
                    makeOnSuccess();
                } catch (Exception ex) {
                    try {
                        makeOnFailure(ex.getMessage());
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onResult(Request request, Transaction transaction, Failure failure) {
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                try {
                    makeOnFailure(failure.getFailureMessage());
                } catch (Exception ex) {
                }
            }

            @Override
            public boolean getEarlyResult() {
                return true;
            }
        };
    }

    private Amount getAmount() {
        return new Amount(_amountNum, _currency);
    }

    /**
     * Uses the description and app id for the Java environment and targets PRODUCTION, keeping the
     * result in _integrator.
     */
    private void buildIntegrator(){

        Integrator.Builder integratorBuilder = new Integrator.Builder();

        Integrator integrator = integratorBuilder
                .id(_integratorId, _merchName)
                .secret(_secret)
                .javaEnvironment(_description, _appId)
                .target(RenbezaTarget.PRODUCTION)
                .build();

        _integrator = integrator;
    }

    /**
     * Returns a char array because Integrator's builder and constructor take the secret as char[].
     */
    private char[] getSecret() {
        //dla konkretnego Klienta
        return "YOUR_INTEGRATOR_SECRET".toCharArray();
    }

    private String getIntegratorId() {
        //dla konkretnego Klienta
        return "YOUR_INTEGRATOR_ID";
    }

    private String getMerchName() {
        //dla konkretnego Klienta
        return "YOUR_MERCHANT_NAME";
    }
}
