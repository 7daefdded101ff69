/*
 * Both methods hand over the model the event belongs to; for indexed events the index comes first.
 */
package unnamed;

/**
 * Receives the events of one truck's race model: onResult for event code 3, onIndexedResult for
 * the indexed codes of TaskQueue.runOperation.
 */
public interface ResultListener {
    void onResult(CarModel model);

    void onIndexedResult(int index, CarModel model);
}
