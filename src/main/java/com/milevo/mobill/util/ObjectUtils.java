package com.milevo.mobill.util;

import java.util.Collection;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * True for null, an empty string and an empty collection.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        return object instanceof Collection && ((Collection<?>) object).isEmpty();
    }
}
