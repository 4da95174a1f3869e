/*
 * Dynamic-proxy handler that passes each call on the proxy to the first public method of
 * AutoAcceptManager.AcceptListener with the same name, invoked on the wrapped target with the
 * original arguments. Matching ignores parameter types, so overloads are not told apart. A
 * bad-argument error or a missing method is only logged.
 */
package app.wifi.p2p;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.crash.Logger;

public class PeerAutoAcceptHandler implements InvocationHandler {
    public final Object target;

    public PeerAutoAcceptHandler(AutoAcceptManager listener, Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        String errorMsg = null;
        Method found = null;
        // forward the proxied call to the method of the same name
        for (Method m : AutoAcceptManager.AcceptListener.class.getMethods()) {
            if (m.getName().equals(method.getName())) {
                found = m;
                break;
            }
        }
        if (found != null) {
            try {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException,
                // which is not caught and reaches the proxy's caller; normal completion returns
                // null.
                found.invoke(this.target, args);
            } catch (IllegalArgumentException e) {
                errorMsg = e.getClass().getName();
            }
        } else {
            errorMsg = "No method found: " + method.getName();
        }
        if (errorMsg != null) {
            Logger.debug("PPPWifiDirectAutoAccept", errorMsg);
        }
        return null;
    }
}
