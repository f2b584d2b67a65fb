// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): the AIR host cannot
// run here. Wraps one ActionScript value. A String value converts to a number or boolean the way
// ActionScript coerces it; any other mismatch throws, as the runtime's type checks do.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalStateException("not a String: " + value);
    }

    public int getAsInt() {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            return Integer.parseInt(((String) value).trim());
        }
        throw new IllegalStateException("not an int: " + value);
    }

    public double getAsDouble() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            return Double.parseDouble(((String) value).trim());
        }
        throw new IllegalStateException("not a Number: " + value);
    }

    public boolean getAsBool() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.parseBoolean((String) value);
        }
        throw new IllegalStateException("not a Boolean: " + value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
