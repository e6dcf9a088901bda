package oracle.dbtools.raptor.metrics.engine;

/**
 * The state of a source or job instance, as shown in diagnostics and the console.
 */
final class Automaton {

    private volatile String state;

    Automaton(String state) {
        this.state = state;
    }

    String getCurrentStateName() {
        return state;
    }

    void setState(String state) {
        this.state = state;
    }
}
