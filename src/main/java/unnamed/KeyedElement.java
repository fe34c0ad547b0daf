/*
 * Coroutine context type that reports a Key through getKey.
 */
package unnamed;

public interface KeyedElement extends CoroutineContext {

    Key getKey();

}
