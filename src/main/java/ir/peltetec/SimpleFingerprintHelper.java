/*
 * Wraps FingerprintManager so that callers receive either onSuccess or a message through onFail.
 * authenticate reports a fixed message when there is no fingerprint service, no sensor or no
 * enrolled print. Otherwise it starts an authentication without a CryptoObject and keeps the
 * CancellationSignal that cancel uses. A finger that is read but not recognised calls onFail while
 * the sensor keeps listening, so onFail can fire more than once per attempt. System errors pass
 * their own text.
 */
package ir.peltetec;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class SimpleFingerprintHelper {

    public interface Callback {
        void onSuccess();
        void onFail(String msg);
    }

    /**
     * Holds only the latest attempt's signal, so calling authenticate twice leaves the earlier
     * attempt out of cancel's reach.
     */
    private CancellationSignal cancellationSignal;

    public void authenticate(Context context, Callback callback) {

        FingerprintManager fpManager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // the service is absent on devices without fingerprint support
        if (fpManager == null || !fpManager.isHardwareDetected()) {
            callback.onFail("سنسور اثر انگشت پیدا نشد");
            return;
        }

        if (!fpManager.hasEnrolledFingerprints()) {
            callback.onFail("هیچ اثر انگشتی ثبت نشده است");
            return;
        }

        cancellationSignal = new CancellationSignal();

        fpManager.authenticate(
                null, // no CryptoObject
                cancellationSignal,
                0,
                new FingerprintManager.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onFail("اثر انگشت نادرست بود");
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onFail(errString.toString());
                    }
                },
                null
        );
    }

    /**
     * Does nothing before the first authenticate call.
     */
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
