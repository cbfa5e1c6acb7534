// Stand-in for Google Play services' Task (play-services-tasks is not served): the result of an
// operation that has already ended, successfully, with a failure or cancelled. Listeners added
// to it run at once.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception exception;
    private final boolean canceled;

    private Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception, false);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (exception == null && !canceled) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        if (canceled) {
            listener.onCanceled();
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnCanceledListener {
        void onCanceled();
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }
}
