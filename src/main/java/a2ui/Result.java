/*
 * Holds either a value or an error string. Success means a non-null value, so success(null)
 * reports failure with a null error, and failure(null) carries "unknown".
 */
package a2ui;

public final class Result<T> {
    private final T value;
    private final String error;

    private Result(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> failure(String error) {
        return new Result<T>(null, error == null ? "unknown" : error);
    }

    public static <T> Result<T> success(T value) {
        return new Result<T>(value, null);
    }

    public String getError() {
        return error;
    }

    public T getValue() {
        return value;
    }

    public boolean isSuccess() {
        return value != null;
    }
}
