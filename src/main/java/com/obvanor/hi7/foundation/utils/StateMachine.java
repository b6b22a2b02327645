/*
 * Keeps a map of named values and passes each batch of edits to a subclass, which may then move
 * the machine to a new numbered state. Callers build a batch with begin(), put and commit; commit
 * hands it to applyChanges, which diffs it against the stored values, builds JSON snapshots of all
 * values, the changes and the replaced values, and calls onCommit. changeState works only inside
 * onCommit, since the committing flag and snapshots exist only for that call, and it posts
 * listener notifications to the main thread through GlobalThreadQueue.
 */
package com.obvanor.hi7.foundation.utils;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateMachine {
    /**
     * Collects one batch in insertion order; a name put twice keeps its first position and its
     * last value.
     */
    public class StateMachineEditor {
        private LinkedHashMap<String, Object> values;

        private StateMachineEditor() {
            values = new LinkedHashMap<>();
        }

        public final void commit() {
            commit(StateMachine.NONE_REQUEST_STATE);
        }

        /**
         * The state is a request forwarded to onCommit; values below NONE_REQUEST_STATE are raised
         * to it.
         */
        public final void commit(int state) {
            applyChanges(state, values);
        }

        public final StateMachineEditor put(@NonNull String name, @NonNull Object value) {
            values.put(name, value);
            return this;
        }
    }

    public static final int NONE_REQUEST_STATE = -1;

    public interface OnStateChangedListener {
        @MainThread
        void OnStateChanged(@NonNull StateMachine sender, int newState, int oldState,
                            @NonNull JSONObject values, @NonNull JSONObject changes,
                            @NonNull JSONObject previousValues);
    }

    private String tag;
    private LinkedHashMap<String, Object> values;
    private OnStateChangedListener listener;
    private int state;
    private boolean committing;
    /**
     * Snapshots live only during onCommit; applyChanges nulls them afterwards, which is why
     * changeState copies them into locals before posting.
     */
    JSONObject allValues;
    JSONObject changedValues;
    JSONObject previousValues;

    public StateMachine(@Nullable OnStateChangedListener listener) {
        this(listener, null);
    }

    public StateMachine(@Nullable OnStateChangedListener listener, @Nullable String tag) {
        values = new LinkedHashMap<>();
        state = 0;
        committing = false;

        this.tag = tag;
        this.listener = listener;
    }

    /**
     * Shares its monitor with changeState; a changeState call from onCommit reenters it on the
     * same thread.
     */
    private synchronized void applyChanges(int state, LinkedHashMap<String, Object> commitValues) {
        changedValues = new JSONObject();
        previousValues = new JSONObject();

        for (Map.Entry<String, Object> entry : commitValues.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (values.containsKey(key)) {
                Object lastValue = values.get(key);

                boolean equals = false;
                // Same-class Comparables use compareTo, so BigDecimal 1.0 and 1.00 count as equal
                // and record no change; an exception there counts as a change. Other values use
                // equals, and a null stored value always counts as changed.
                if (value instanceof Comparable && lastValue != null && value.getClass() == lastValue.getClass()) {
                    try {
                        equals = ((Comparable) value).compareTo(lastValue) == 0;
                    } catch (Throwable e) {
                        equals = false;
                    }
                } else if (lastValue != null && value != null) {
                    equals = value.equals(lastValue);
                }

                if (!equals) {
                    try {
                        values.put(key, value);
                        changedValues.put(key, value);
                        previousValues.put(key, lastValue);
                    } catch (JSONException e) {
                    }
                }
            } else {
                // A name not seen before is stored and reported as changed, with no entry in
                // previousValues.
                try {
                    values.put(key, value);
                    changedValues.put(key, value);
                } catch (JSONException e) {
                }
            }
        }

        // Built after the merge, so it holds every stored value including this batch.
        allValues = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                allValues.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }

        if (state < NONE_REQUEST_STATE) {
            state = NONE_REQUEST_STATE;
        }

        // The flag and snapshots are cleared in finally so a throwing onCommit cannot leave
        // changeState enabled.
        try {
            committing = true;
            onCommit(state, allValues, changedValues, previousValues);
        } finally {
            committing = false;
            allValues = null;
            changedValues = null;
            previousValues = null;
        }
    }

    public final StateMachineEditor begin() {
        return new StateMachineEditor();
    }

    protected abstract void onCommit(int requestState, @NonNull JSONObject values,
                                     @NonNull JSONObject changes, @NonNull
                                             JSONObject previousValues);

    // Only takes effect while onCommit is running.
    protected final synchronized void changeState(final int newState) {
        // Negative states are refused, so NONE_REQUEST_STATE can never become the current state.
        if (newState < 0) {
            return;
        }

        if (!committing) {
            return;
        }

        final int oldState = state;
        state = newState;

        final JSONObject newValues = allValues;
        final JSONObject changedValues = this.changedValues;
        final JSONObject previousValues = this.previousValues;

        // Only real changes are reported; the post runs later on the main thread with the
        // snapshots captured here, and the listener is checked again since setListener may have
        // cleared it meanwhile.
        if (listener != null && oldState != newState) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.OnStateChanged(StateMachine.this, newState, oldState,
                                newValues, changedValues, previousValues);
                    }
                }
            });
        }
    }

    public final int getState() {
        return state;
    }

    @Nullable
    public final String getTag() {
        return tag;
    }

    public final StateMachine setListener(@Nullable OnStateChangedListener listener) {
        this.listener = listener;
        return this;
    }
}
