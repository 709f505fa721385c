package com.valbedor.common;

import java.lang.reflect.Proxy;
import java.util.Vector;

/** Test helper: calls on listener interfaces, recorded as "name arg ..." (a short[] as its first value). */
public class CallLog extends Vector<String> {

    @SuppressWarnings("unchecked")
    public <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            StringBuilder call = new StringBuilder(m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                call.append(' ').append(a instanceof short[] ? ((short[]) a)[0] : a);
            }
            add(call.toString());
            return null;
        });
    }

    public synchronized int count(String prefix) {
        return (int) stream().filter(c -> c.startsWith(prefix)).count();
    }
}
