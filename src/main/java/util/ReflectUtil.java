package util;

import android.text.TextUtils;

import java.lang.reflect.Method;

import com.qiyukf.logmodule.Logger;

public class ReflectUtil {
    /**
     * Calls a public method by name. Every failure is swallowed and gives null, so null also means
     * the call failed.
     */
    public static Object invokeMethod(Object target, String methodName, Object[] params) {
        if (target == null || TextUtils.isEmpty(methodName))
            return null;

        Class<?> cls = target.getClass();
        try {
            Class<?>[] paramClasses = null;
            if (params != null) {
                paramClasses = new Class<?>[params.length];
                for (int i=0; i<params.length; i++) {
                    // Lookup uses the arguments' runtime classes, so an int parameter will not
                    // match an Integer argument, and a null element makes the call return null.
                    paramClasses[i] = params[i].getClass();
                }
            }
            Method method = cls.getMethod(methodName, paramClasses);
            method.setAccessible(true);
            return method.invoke(target, params);
        } catch (NoSuchMethodException e) {
            Logger.log("reflect", "method " + methodName + " not found in " + target.getClass().getName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
