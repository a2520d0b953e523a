/*
 * Holds a VerifyInterceptor built from the given context, owner and listener, so requests made
 * through this holder get the verification check. The chain constructor only passes the chain to
 * the superclass and adds no interceptor.
 */
package app.verify;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import framework.network.interceptor.InterceptorChain;
import framework.network.interceptor.InterceptorHolder;

public class VerifyRequest extends InterceptorHolder {

    public VerifyRequest(AppCompatActivity activity, VerifyListener verifyListener) {
        this(activity, activity, verifyListener);
    }

    public VerifyRequest(Fragment fragment, VerifyListener verifyListener) {
        // The fragment must be attached, so that getContext() is non-null.
        this(fragment.getContext(), fragment, verifyListener);
    }

    public VerifyRequest(Context context, LifecycleOwner owner, VerifyListener verifyListener) {
        putInterceptor(new VerifyInterceptor(context.getApplicationContext(), owner, verifyListener));
    }

    public VerifyRequest(InterceptorChain chain) {
        super(chain);
    }
}
