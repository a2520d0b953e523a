/*
 * A single callback that the verify classes register with VerificationHelper for each lifecycle
 * owner.
 */
package app.verify;

public interface VerifyListener {
    void onComplete();
}
