/*
 * Turns each call on a proxied interface into a Transaction, hands it to CallDispatcher and
 * returns its result.
 */
package app.event;

import com.qiyukf.desk.nimlib.invocation.Transaction;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态代理，处理调用的请求
 */
public class ProxyInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean returnVoid = (method.getReturnType().equals(void.class) || method.getReturnType().equals(Void.class));
        boolean returnValue = returnVoid ? false : true;
        // Sync when the method returns a value whose type cannot hold an AsyncMarker: an int
        // return type is sync, while AsyncMarker itself or Object counts as async.
        boolean forceValue = returnValue ? !method.getReturnType().isAssignableFrom(AsyncMarker.class) : false;

        Transaction request = new Transaction();
        request.setArgs(args).setMethod(method).setHasReturnValue(returnValue).setSync(forceValue);
        Object ret = CallDispatcher.dispatch(request);
        // 包装一下
        return forceValue ? DefaultReturnValues.valueOrDefault(method.getReturnType(), ret) : ret;
    }

    /**
     * 基本类型的默认值。返回基本类型的方法若得到null，代理调用会抛出NullPointerException
     */
    private static class DefaultReturnValues {
        private static final Map<Class, Object> defaults = new HashMap<>(7);

        static {
            defaults.put(int.class, 0);
            defaults.put(long.class, 0L);
            defaults.put(boolean.class, Boolean.FALSE);
            defaults.put(byte.class, (byte) 0);
            defaults.put(short.class, (short) 0);
            defaults.put(float.class, 0F);
            defaults.put(double.class, 0D);
            defaults.put(char.class, (char) 0);
        }

        /**
         * Boxed types such as Integer are not keys, so their null passes through unchanged;
         * non-null values are returned as given.
         */
        private static final Object valueOrDefault(Class type, Object value) {
            if (value == null && defaults.containsKey(type)) {
                value = defaults.get(type);
            }
            return value;
        }
    }
}
