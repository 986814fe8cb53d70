/*
 * Callbacks an operation reports through as it starts, updates, succeeds, fails or is cancelled.
 */
package com.brisania.temp;

public interface Feedback {

    void setIndeterminate(boolean b);

    void update(Object o);

    void success(CharSequence modifier);

    boolean isAvailable();

    void start(CharSequence modifier);

    void cancel(CharSequence modifier);

    void failed(CharSequence modifier);

}
