/*
 * Defines the callback that receives a parsed activity result.
 */
package activity.result;

public interface ResultCallback {
    void onActivityResult(Object result);
}
