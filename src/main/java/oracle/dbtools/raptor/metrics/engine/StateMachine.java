/*
 * Tracks one object's enum state: dispatch takes the action mapped to the current state, lets the
 * event return the next state, traces the transition if enabled, then stores it.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.EnumMap;

abstract class StateMachine<S extends Enum<S>, A> {

    private final EnumMap<S, A> actionsMap;
    private S state;

    StateMachine(EnumMap<S, A> actionsMap, S state) {
        this.actionsMap = actionsMap;
        this.state = state;
    }

    S getState() {
        return state;
    }

    abstract URI getId();

    abstract Engine getEngine();

    void dispatch(InputEventImplementation<S, A> event) {
        assert Engine.isMetricsThread();
        A action = actionsMap.get(state);
        S newState = event.callResponse(action);
        Engine engine = getEngine();
        if (engine.isTracingEnabled()) {
            engine.traceEvent(getId(), event.getName(), state.toString(), newState.toString());
        }
        // Assigned only after tracing, so the trace records the old state as the source of the
        // move.
        state = newState;
    }

}
