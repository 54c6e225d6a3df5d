/*
 * Receives an action code together with a string payload and a count.
 */
package adcache;

public interface AdActionCallback {
    void onAction(int action, String payload, int count);
}
