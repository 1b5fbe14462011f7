package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec;

/**
 * Dieses Interface muss der Anwender implementieren, um die Rueckmeldungen des Algorithmus zu empfangen
 */
public interface TriggerReceiver {
    /**
     * Called on every registered receiver each time an algorithm fires a trigger.
     */
    public void triggerMe(String namespace, String triggername);
}
