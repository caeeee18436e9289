// Stand-in for the remote BPM engine: a refused operation (unknown id, wrong state); answered as retCode "500".
package ixrano.platform6.stubs.bpmengine.model;

public class EngineException extends RuntimeException {
    public EngineException(String message) {
        super(message);
    }
}
